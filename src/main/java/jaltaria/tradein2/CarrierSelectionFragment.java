/*
 * Lets the user pick the device's carrier from eight fixed buttons, preselecting any whose label
 * matches the network operator name from DeviceUtils, then sends the choice to the device update
 * service. setupButtons builds parallel arrays of buttons and carrier names, selectCarrier
 * highlights one and records its name in selectedCarrier, and submitCarrier puts that name into a
 * DeviceDTO. When any response arrives, the name is saved under the SELECTED_CARRIER settings
 * attribute, which CarrierLockedFragment later reads, and the player step is completed.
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
import com.fenvilix.common.utils.DeviceUtils;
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
public class CarrierSelectionFragment extends PlayerBaseFragment implements IPlayFragment
{
    public View rootView;
    public AppCompatButton continueButton;

    /**
     * Same order as carrierNames: index i of one belongs with index i of the other.
     */
    public AppCompatButton[] carrierButtons;

    /**
     * Null until a button is selected, by a tap or by the preselection in setupButtons.
     */
    public String selectedCarrier;
    /**
     * The value sent to the server comes from here, not from the button label, so a label may
     * differ from the name stored for it.
     */
    public String[] carrierNames;

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_carrier_selection, container, false);

        setupButtons();

        return rootView;
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setupButtons()
    {
        continueButton = rootView.findViewById(R.id.continue_button);
        continueButton.setOnClickListener(view -> submitCarrier());

        // Eight names for eight buttons; selectCarrier indexes this array by button position, so
        // both arrays must keep the same length and order.
        carrierNames = new String[]{"docomo", "au", "UQ mobile", "SoftBank", "Y!mobile", "Rakuten Mobile", "unknown", "Wi-Fi Only"};

        AppCompatButton carrier1 = rootView.findViewById(R.id.carrier_one);
        AppCompatButton carrier2 = rootView.findViewById(R.id.carrier_two);
        AppCompatButton carrier3 = rootView.findViewById(R.id.carrier_three);
        AppCompatButton carrier4 = rootView.findViewById(R.id.carrier_four);
        AppCompatButton carrier5 = rootView.findViewById(R.id.carrier_five);
        AppCompatButton carrier6 = rootView.findViewById(R.id.carrier_six);
        AppCompatButton carrier7 = rootView.findViewById(R.id.carrier_seven);
        AppCompatButton carrier8 = rootView.findViewById(R.id.carrier_eight);

        carrierButtons = new AppCompatButton[]{carrier1, carrier2, carrier3, carrier4, carrier5, carrier6, carrier7, carrier8};

        // Disabled at first; selectCarrier re-enables it, possibly already inside the loop below
        // when preselection matches.
        continueButton.setEnabled(false);
        FirebaseColor.detectButton(continueButton);

        for (int i = 0; i < carrierButtons.length; i ++)
        {
            final int position = i;

            // The operator name is compared with the button label, ignoring case, not with
            // carrierNames; each match is selected in turn, so with several matches the last one
            // stays selected. Any exception here is printed and skipped, so the button still gets
            // its listener below.
            try
            {
                // Preselect the button matching the device's current network operator
                if(DeviceUtils.getNetworkOperator(context).equalsIgnoreCase(carrierButtons[i].getText().toString()))
                    selectCarrier(i);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Captures position, the per-iteration copy of i.
            carrierButtons[i].setOnClickListener(view -> selectCarrier(position));
        }
    }

    public final void selectCarrier(int position)
    {
        for (int i = 0; i < carrierButtons.length; i ++)
        {
            if (i == position)
            {
                carrierButtons[i].setSelected(true);
                // Records the name at the same index; the label text is not used.
                selectedCarrier = carrierNames[i];
                carrierButtons[i].setBackground(ContextCompat.getDrawable(context, R.drawable.selected_button));
                carrierButtons[i].setTextColor(ContextCompat.getColor(context, R.color.answer_selected_text_color));
            }
            else
            {
                carrierButtons[i].setSelected(false);
                carrierButtons[i].setBackground(ContextCompat.getDrawable(context, R.drawable.button_border));
                carrierButtons[i].setTextColor(ContextCompat.getColor(context, R.color.primary_color));
            }
        }

        // Once any carrier is chosen, continue stays enabled, since there is no way to deselect.
        continueButton.setEnabled(true);
        FirebaseColor.detectButton(continueButton);
    }

    public final void submitCarrier()
    {
        // Removed in both callbacks below.
        ProgressBar.add(requireActivity());

        DeviceDTO dto = new DeviceDTO();
        ModelDTO modelDTO = new ModelDTO();
        // Only the carrier is set on the model; other device fields stay as a new DeviceDTO has
        // them.
        modelDTO.setCarrier(selectedCarrier);
        dto.setModel(modelDTO);

        UpdateDeviceService updateDeviceService = new UpdateDeviceService(context);

        Call<DeviceAccessDTO> updateCall = updateDeviceService.put( new SettingsAdapter(context).getTagCode(), dto );

        updateCall.enqueue(new Callback<DeviceAccessDTO>()
        {
            @Override
            public void onFailure(@NotNull Call<DeviceAccessDTO> call, @NotNull Throwable t)
            {
                ProgressBar.remove();
                // On failure nothing is saved to settings and the step does not complete.
                DialogHelper.showAlert(getActivity(), "Error", ErrorUtils.getErrorMessage(context, t));
            }

            @Override
            public void onResponse(@NotNull Call<DeviceAccessDTO> call, @NotNull Response<DeviceAccessDTO> response)
            {
                ProgressBar.remove();
                SettingsAdapter adapter = new SettingsAdapter(context);
                // Saved before completing, so the next step can read SELECTED_CARRIER; this also
                // happens when the status is unsuccessful.
                adapter.setAttribute("SELECTED_CARRIER", selectedCarrier);
                // For an unsuccessful status, the step still completes and the error alert
                // follows.
                getPlayer().nav().backStack(false).complete();

                if (!response.isSuccessful())
                {
                    DialogHelper.showAlert(getActivity(), "Error", ErrorUtils.getFailureMessage(context, response));
                }
            }
        });
    }
}
