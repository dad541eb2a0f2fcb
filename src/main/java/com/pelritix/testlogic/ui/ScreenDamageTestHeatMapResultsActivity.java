/*
 * Shows the screen-damage test result as two images layered in one custom view, with a seek bar
 * that controls how much of the upper image is revealed. onCreate loads both images from stored
 * preview files into the view. Each seek-bar change is passed to the view as its clip level, and
 * the thumb image switches at the bar's midpoint. onResume sizes the bar once, from the screen
 * height, so it depends on onCreate having already found the bar.
 */
package com.pelritix.testlogic.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.pelritix.R;
import com.pelritix.mirrortestv2.apriltagmath.ScreenData;
import com.pelritix.providers.JsonUtil;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;

public class ScreenDamageTestHeatMapResultsActivity extends SDKContainerActivity {

    public ScreenDamageTestHeatMapView screenDamageTestHeatMapView;
    public SeekBar seekBar;
    public AppUtils appUtils;
    public ScreenData screenData;
    public Drawable seekBarTumbUp, seekBarTumbDown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heatmapresults);

        // display edge to edge when supported
        JsonUtil jsonObject = new JsonUtil();
        // Only when edge-to-edge is supported does the window draw behind the system bars, and
        // then the container is padded by their height instead.
        if (jsonObject.isEdgeToEdgeSupported(this)) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.relativeLayout_sdk_dragView_container), new OnApplyWindowInsetsListener() {
                @NonNull
                @Override
                public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                    Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    // Only the top and bottom are padded: the top by the status-bar height and the
                    // bottom by the navigation-bar height. Left and right padding are forced to
                    // zero.
                    v.setPadding(0, systemBars.top, 0, systemBars.bottom);
                    return insets;
                }
            });
        }
        seekBar = findViewById(R.id.seekBar1);
        appUtils = new AppUtils(this);
        screenDamageTestHeatMapView = findViewById(R.id.heatmapView);
        // Drawable.createFromPath returns null when a file is missing or cannot be decoded. The
        // view then skips the missing layer, or draws nothing if the first image is the one
        // missing.
        screenDamageTestHeatMapView.setInit(Drawable.createFromPath(AppUtils.getImagePreviewHeatmapPath(getApplicationContext())),
                Drawable.createFromPath(AppUtils.getImagePreviewEnhancePath(getApplicationContext())));
        seekBarTumbUp = getApplicationContext().getDrawable(R.drawable.heatmap_thumb_left);
        seekBarTumbDown = getApplicationContext().getDrawable(R.drawable.heatmap_thumb_right);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // The raw progress value is used directly as the view's clip level, with no
                // scaling.
                screenDamageTestHeatMapView.setProgress(progress);
                // With the default SeekBar max of 100, progress 49 shows the heatmap_thumb_right
                // image and progress 50 or more shows heatmap_thumb_left.
                if (progress < seekBar.getMax() / 2)
                    seekBar.setThumb(seekBarTumbDown);
                else
                    seekBar.setThumb(seekBarTumbUp);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check makes the sizing run only on the first resume. For example, a screen
        // height of 2000 px gives the bar a width of 1500 px.
        if (screenData == null) {
            screenData = new ScreenData(this);
            ViewGroup.LayoutParams layoutParams = seekBar.getLayoutParams();
            layoutParams.width = (int) (screenData.getScreenHeight() * 0.75);
            seekBar.setLayoutParams(layoutParams);
        }


    }

    private void log(String message) {
        Log.e("HeatMap", " ScreenDamageTestHeatMapResultsActivity: " + message);
    }

}
