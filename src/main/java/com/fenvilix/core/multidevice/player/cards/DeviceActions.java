/*
 * Builds a card with lock and unlock buttons for one device and sends the chosen command to the
 * device web service, reporting progress with snackbars. getCard stores the device in a field and
 * registers initCard. The click listeners from initCard read that field when a button is pressed
 * and call executeCommand with the device's tag code. executeCommand shows a sending message,
 * posts the command asynchronously through Retrofit, and then shows either a sent or a failed
 * message.
 */
package com.fenvilix.core.multidevice.player.cards;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.google.android.material.snackbar.Snackbar;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.core.R;
import com.fenvilix.features.core.database.model.Device;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.hub.types.Inset;
import com.fenvilix.framework.webservices.core.dto.CommandDTO;
import com.fenvilix.framework.webservices.core.v5.device.SendDeviceCommandService;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeviceActions {

    /**
     * Set by getCard and read only when a button is clicked. Calling getCard again on the same
     * instance with another device therefore also redirects the listeners of earlier cards.
     */
    public Device device;
    public static final String LOCK_COMMAND = "LOCK";
    public static final String UNLOCK_COMMAND = "UNLOCK";

    public ICardView getCard(Context context, Device device) {
        this.device = device;
        return new Card(context,
                R.layout.device_action_card)
                .aspect(ICardView.Aspect.None)
                .singleRow(true)
                .inset(Inset.getDefault(context))
                .theme(Theme.THEME_NONE)
                .addInit(initCard())
                ;
    }

    public final ICallback initCard() {
        return (itemView, index) -> {
            Button lock = itemView.findViewById(R.id.lock_button);
            // A layout without one of the buttons is tolerated; that action is then simply not
            // wired.
            if(lock!=null){
                lock.setOnClickListener((View.OnClickListener) view -> {
                    // The root view is passed so that executeCommand can find the window's
                    // android.R.id.content frame from it.
                    executeCommand(view.getRootView(), device.tagCode,LOCK_COMMAND);
                });
            }

            Button unlock = itemView.findViewById(R.id.unlock_button);
            if(unlock!=null){
                unlock.setOnClickListener((View.OnClickListener) view -> {
                    executeCommand(view.getRootView(), device.tagCode,UNLOCK_COMMAND);
                });
            }
        };
    }

    public final void executeCommand(View view, String deviceTag, String command) {
        // Only a weak reference is kept for the callbacks, so a screen closed before the reply
        // arrives can be released. Each callback checks the reference for null and then shows
        // nothing.
        WeakReference<View> viewWeakReference = new WeakReference<>(view);
        CommandDTO commandDTO = new CommandDTO();
        commandDTO.setCommand(command);
        SnackBarProvider.showSnackBar(view.findViewById(android.R.id.content),view.getContext().getString(R.string.common__command_sending));
        SendDeviceCommandService sendDeviceCommandService = new SendDeviceCommandService(view.getContext());
        Call<Void> voidCall = sendDeviceCommandService.post(deviceTag, commandDTO);
        voidCall.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Replies that arrive but are unsuccessful come to onResponse rather than
                // onFailure, so they need their own failure message with a close action.
                if(!response.isSuccessful()){
                    View reference = viewWeakReference.get();
                    if(reference != null){
                        Snackbar snackbar = SnackBarProvider.createSnackBar(reference.findViewById(android.R.id.content), reference.getContext().getString(R.string.common__command_failed),-2);
                        snackbar.setAction(reference.getContext().getText(R.string.common__close), v -> snackbar.dismiss()).show();
                    }
                    return;
                }
                View reference = viewWeakReference.get();
                if(reference != null){
                    SnackBarProvider.showSnackBar(reference.findViewById(android.R.id.content), reference.getContext().getString(R.string.common__command_sent));
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                View reference = viewWeakReference.get();
                if(reference != null){
                    Snackbar snackbar = SnackBarProvider.createSnackBar(reference.findViewById(android.R.id.content), reference.getContext().getString(R.string.common__command_failed),-2);
                    snackbar.setAction(reference.getContext().getText(R.string.common__close), v -> snackbar.dismiss()).show();
                }

            }
        });
    }
}
