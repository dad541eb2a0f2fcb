/*
 * Asks whether the device is carrier locked, records the answer, and sends it to the device update
 * service before completing the player's current step. setupButtons wires a yes and a no button
 * plus continue; selectAnswer highlights the choice, stores "true" or "false" under the
 * CARRIER_LOCKED settings attribute and in carrierLocked, and enables continue. submitAnswer
 * combines that value with the carrier saved earlier under SELECTED_CARRIER into a DeviceDTO and
 * sends it with the tag code. The response handler removes the progress indicator and completes
 * the step.
 */
package jaltaria.tradein2;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.framework.webservices.core.dto.ModelDTO;
import com.fenvilix.framework.webservices.core.dto.device.DeviceAccessDTO;
import com.fenvilix.framework.webservices.core.dto.device.DeviceDTO;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.faultcheck.webservices.UpdateDeviceService;

import jaltaria.evaluation.DialogHelper;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("LogNotTimber")
public class CarrierLockedFragment extends PlayerBaseFragment implements IPlayFragment
{

    public View rootView;
    public AppCompatButton continueButton;
    /**
     * Index 0 is the yes button and index 1 the no button; the order only drives highlighting,
     * since the stored value comes from the button text.
     */
    public AppCompatButton[] answerButtons;

    /**
     * Holds "true" or "false" once an answer is chosen; null before any selection.
     */
    public String carrierLocked;

    @Override
    @Nullable
    public View onCreateView( final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_carrier_locked, container, false);

        // Must run after inflation because it looks up every view in rootView.
        setupButtons();

        return rootView;
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setupButtons()
    {
        continueButton = (rootView.findViewById(R.id.continue_button));
        continueButton.setOnClickListener(view -> submitAnswer());

        AppCompatButton button1 = (rootView.findViewById(R.id.button_yes));
        AppCompatButton button2 = (rootView.findViewById(R.id.button_no));

        answerButtons = new AppCompatButton[]{button1, button2};

        for (int i = 0; i < answerButtons.length; i ++)
        {
            // Copied into a final local so each lambda captures its own index, not the changing
            // loop variable.
            final int position = i;

            answerButtons[i].setOnClickListener(view -> selectAnswer(position));
        }
    }

    public final void selectAnswer(int position)
    {
        for (int i = 0; i < answerButtons.length; i ++)
        {
            if (i == position)
            {
                answerButtons[i].setSelected(true);
                SettingsAdapter settingsAdapter = new SettingsAdapter(context);
                // The value follows the label, not the position: a label of "Yes" in any case
                // gives true, and any other text gives false.
                if(answerButtons[i].getText().toString().equalsIgnoreCase("yes"))
                {
                    settingsAdapter.setAttribute("CARRIER_LOCKED", "true");
                    carrierLocked = "true";
                }
                else
                {
                    settingsAdapter.setAttribute("CARRIER_LOCKED", "false");
                    carrierLocked = "false";
                }
                // Only the chosen button gets the selected drawable and text color; the rest are
                // reset, so exactly one looks selected.
                answerButtons[i].setBackground(ContextCompat.getDrawable(context, R.drawable.selected_button));
                answerButtons[i].setTextColor(ContextCompat.getColor(context, R.color.answer_selected_text_color));
            }
            else
            {
                answerButtons[i].setSelected(false);
                answerButtons[i].setBackground(ContextCompat.getDrawable(context, R.drawable.button_border));
                answerButtons[i].setTextColor(ContextCompat.getColor(context, R.color.primary_color));
            }
        }

        // Continue is enabled once any answer is chosen, and FirebaseColor.detectButton is run on
        // it again after the state change.
        continueButton.setEnabled(true);
        FirebaseColor.detectButton(continueButton);

    }

    public final void submitAnswer()
    {
        // The indicator added here is removed in both callbacks below.
        ProgressBar.add(requireActivity());

        DeviceDTO dto = new DeviceDTO();
        ModelDTO modelDTO = new ModelDTO();
        SettingsAdapter adapter = new SettingsAdapter(context);
        // The carrier is read back from settings, where CarrierSelectionFragment stores it after
        // its own update call returns.
        modelDTO.setCarrier(adapter.getAttribute("SELECTED_CARRIER"));
        dto.setModel(modelDTO);
        dto.setCarrierLocked(carrierLocked);

        UpdateDeviceService updateDeviceService = new UpdateDeviceService(context);

        // Sent with the tag code from settings; the request runs asynchronously and the callbacks
        // handle the result.
        Call<DeviceAccessDTO> updateCall = updateDeviceService.put( new SettingsAdapter(context).getTagCode(), dto );

        updateCall.enqueue(new Callback<DeviceAccessDTO>()
        {
            @Override
            public void onFailure(@NotNull Call<DeviceAccessDTO> call, @NotNull Throwable t)
            {
                // On a network or conversion failure the step is not completed; the user stays
                // here and sees an error alert.
                ProgressBar.remove();
                DialogHelper.showAlert(getActivity(), "Error", ErrorUtils.getErrorMessage(context, t));
            }

            @Override
            public void onResponse(@NotNull Call<DeviceAccessDTO> call, @NotNull Response<DeviceAccessDTO> response)
            {
                ProgressBar.remove();
                // The step completes for any HTTP response, so an unsuccessful status still
                // advances the play and then shows the error alert.
                getPlayer().nav().backStack(false).complete();

                if (!response.isSuccessful())
                {
                    DialogHelper.showAlert(getActivity(), "Error", ErrorUtils.getFailureMessage(context, response));
                }
            }
        });

    }
}
