package com.fenvilix.framework.imeigathering;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenvilix.R;

/**
 * Bottom-anchored overlay window showing the current recording action and a close control. The
 * constructor only builds the view; open() and close() add it to and remove it from the window
 * manager.
 */
public class DrawWindow{

    public final Context context;
    public final View overlayView;
    public final  TextView titleView;
    public final TextView closeView;
    public final View statusView;
    public final WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public DrawWindow(Context context) {
        this.context=context;


        // TYPE_APPLICATION_OVERLAY exists only from API 26, and it needs the draw-over-other-apps
        // permission to be granted before open() is called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams= new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, 8, PixelFormat.TRANSLUCENT);
        } else {
            layoutParams= new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE, 8, PixelFormat.TRANSLUCENT);
        }

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the window manager supplies the layout params when the view
        // is added in open().
        overlayView = inflater.inflate(R.layout.recordingoverlay, null);

        titleView= overlayView.findViewById(R.id.titleText);
        closeView=overlayView.findViewById(R.id.window_close);
        statusView=overlayView.findViewById(R.id.recordingStatusView);

        overlayView.findViewById(R.id.window_close).setOnClickListener(view -> {

            try {
                // Only these two action values react to the close control; any other value leaves
                // the overlay as it is.
                if(ScreenRecordingActivity.getAction(context)==1){
                    ScreenRecordingActivity.stopAllRecording(context);
                }else if(ScreenRecordingActivity.getAction(context)==4){
                    Intent screenRecordingActiviy = new Intent(context, ScreenRecordingActivity.class);
                    // Required when starting an activity from a non-Activity context, such as the
                    // service that creates this overlay.
                    screenRecordingActiviy.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(screenRecordingActiviy);
                    close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        layoutParams.gravity = Gravity.BOTTOM;
        windowManager= (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);


    }

    public void actionChanged(String action) {
        // Touches views, so call it on the main thread.
        statusView.setBackgroundColor(context.getResources().getColor(R.color.main_body_text_color));
        titleView.setText(action);
        closeView.setText(context.getResources().getString(R.string.common__imei_back));

    }

    public void close() {
        try {
            // removeView throws for a view that is not attached, so removal is only attempted
            // while the view is shown; any failure is only logged.
            if (overlayView != null && overlayView.isShown()) {
                WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                mWindowManager.removeView(overlayView);
                overlayView.invalidate();
                if (overlayView.getParent() != null) {
                    ((ViewGroup) overlayView.getParent()).removeAllViews();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void open() {

        try {
            // check if the view is already
            // inflated or present in the window
            if (overlayView.getWindowToken() == null) {
                // Adding a view that already has a window or a parent throws, so repeated open()
                // calls do nothing.
                if (overlayView.getParent() == null) {
                    windowManager.addView(overlayView, layoutParams);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
