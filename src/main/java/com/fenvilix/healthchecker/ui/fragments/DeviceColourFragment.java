/*
 * Lists the device colour options stored in settings as a JSON string and saves the one the user
 * taps. When settings flag BMP as enabled the choice goes through the asset update call, otherwise
 * through a PUT of the colour on the device record; either way a success moves the player to the
 * next page and a failure shows an error alert. A progress overlay covers each request, and
 * unSelected() clears any overlay still shown when the page is left. If no options are stored, the
 * page navigates onward by itself.
 */
package com.fenvilix.healthchecker.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.utils.Alerts;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.webservices.core.dto.ModelColourOption;
import com.fenvilix.framework.webservices.core.dto.SubscriptionCodeGlobalDTO;
import com.fenvilix.framework.webservices.core.dto.device.DeviceDTO;
import com.fenvilix.framework.webservices.core.v5.device.UpdateDeviceService;
import com.fenvilix.framework.webservices.core.v5.subscription.SubscriptionCodeVerifyService;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.callbacks.ItemClickListener;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.ui.adapters.ColourRecyclerAdapter;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;
import com.fenvilix.healthchecker.utils.GsonUtils;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeviceColourFragment extends PlayerBaseFragment {

    private View view;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_device_colour_selector, container, false);
        final String deviceColourList = new SettingsAdapter(context).getDeviceColourList();
        final List<ModelColourOption> colourOptions = GsonUtils.stringToArrayList(deviceColourList, ModelColourOption[].class);

        // Skips the screen only when both hold: the raw string is empty or contains null or [],
        // and parsing gave no options. For example a stored [] parses to an empty list and skips,
        // while a list of two options where one field is null still contains null but parses to
        // two entries, so it is shown.
        if ((TextUtils.isEmpty(deviceColourList) || deviceColourList.contains("null") || deviceColourList.contains("[]"))
                && colourOptions.isEmpty()) {
            getPlayer().nav().backStack(false).goNext();

        }
        // Setup continues after the skip call, so the list is still built, with no rows when
        // nothing was parsed.
        RecyclerView colourRecyclerView = view.findViewById(R.id.colourRecyclerView);

        final ColourRecyclerAdapter colourRecyclerAdapter =
                getColourRecyclerAdapter(colourOptions);

        colourRecyclerView.setLayoutManager(
                new LinearLayoutManager(context));
        colourRecyclerView.setAdapter(
                colourRecyclerAdapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setArrowListeners();
    }

    public void setArrowListeners() {
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((v, keyCode, event) -> AccessibilityOverride.setAccessibilityKeyListeners(keyCode, event));
    }

    @NonNull
    private ColourRecyclerAdapter getColourRecyclerAdapter(List<ModelColourOption> colourOptions) {
        final ColourRecyclerAdapter colourRecyclerAdapter = new ColourRecyclerAdapter(context, colourOptions);

        colourRecyclerAdapter.setItemClickListener(new ItemClickListener() {

            @Override
            public void onItemClicked(int position) {
                // The adapter was built from this same list, so a row position indexes it
                // directly.
                final ModelColourOption modelColourOption = colourOptions.get(position);
                // The flag is read at click time, so a change in settings takes effect without
                // recreating the fragment.
                if (new SettingsAdapter(context).isBMPEnabled()) {
                    updateAsset(modelColourOption);
                } else {
                    updateDeviceColour(modelColourOption);
                }
            }

            @Override
            public void onChevronClicked(int position, String deviceColour) {
                // Not implemented, but required
            }
        });
        return colourRecyclerAdapter;
    }

    private void updateAsset(ModelColourOption modelColourOption) {
        ProgressBar.add(requireActivity());
        // The key is stored before the request is sent and stays stored if it fails; on success it
        // is also written to the diagnostics settings.
        new SettingsAdapter(context).setSelectedDeviceColour(modelColourOption.getKey());
        new SubscriptionCodeVerifyService(
                context).updateAssetId().
                enqueue(new Callback<SubscriptionCodeGlobalDTO>() {
                    @Override
                    public void onResponse(@NonNull Call<SubscriptionCodeGlobalDTO> call,
                                           @NonNull Response<SubscriptionCodeGlobalDTO> response) {
                        ProgressBar.remove();
                        if (response.isSuccessful()) {
                            // The response can arrive after the page was left or detached, so
                            // navigation and alerts happen only while it is still added and
                            // selected.
                            if (isSelected() && isAdded()) {
                                new DiagnosticsSettingsAdapter(context).setSelectedDeviceColour(modelColourOption.getKey());
                                getPlayer().nav().goNext();
                            }
                        } else if (isAdded() && isSelected()) {
                            ProgressBar.remove();
                            final String message = ErrorUtils.getFailureMessage(context, response);
                            Alerts.alertDialog(getActivity(), getPlayer(), context.getString(R.string.common__error), message);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<SubscriptionCodeGlobalDTO> call, @NonNull Throwable t) {
                        ProgressBar.remove();
                        if (isAdded() && isSelected()) {
                            final String message = ErrorUtils.getErrorMessage(context, t);
                            Alerts.alertDialog(getActivity(), getPlayer(), context.getString(R.string.common__error), message);
                        }
                    }
                });
    }

    private void updateDeviceColour(ModelColourOption modelColourOption) {
        // The tag code names the device record that the PUT updates; only the colour field of the
        // DTO is set.
        final String tagCode = Hub.getSettings(context).getTagCode();
        final DeviceDTO deviceDTO = new DeviceDTO();
        deviceDTO.setColour(modelColourOption.getKey());
        if (getActivity() != null) {
            ProgressBar.add(getActivity());
        }
        final UpdateDeviceService service = new UpdateDeviceService(context);
        service.put(tagCode, deviceDTO).enqueue(
                new Callback<Void>() {
                    @Override
                    public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) {
                        // Unlike updateAsset, the colour is saved locally only after the server
                        // accepted it. The success branch leaves the overlay up; unSelected()
                        // removes it once the page is left.
                        if (response.isSuccessful()) {
                            if (isSelected() && isAdded()) {
                                new SettingsAdapter(context).setSelectedDeviceColour(modelColourOption.getKey());
                                getPlayer().nav().goNext();
                            }
                        } else if (isAdded() && isSelected()) {
                            if (getActivity() != null) {
                                ProgressBar.remove();
                            }
                            final String message = ErrorUtils.getFailureMessage(context, response);
                            Alerts.alertDialog(getActivity(), getPlayer(), context.getString(R.string.common__error), message);
                        }
                    }

                    @Override
                    public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) {
                        // The overlay is removed before the added check, so it goes away even when
                        // no alert can be shown.
                        if (getActivity() != null) {
                            ProgressBar.remove();
                        }
                        if (isAdded() && isSelected()) {
                            final String message = ErrorUtils.getErrorMessage(context, t);
                            Alerts.alertDialog(getActivity(), getPlayer(), context.getString(R.string.common__error), message);
                        }
                    }

                }
        );
    }

    @Override
    public void unSelected() {
        super.unSelected();
        // Removes an overlay left by a pending or finished request so it does not stay over the
        // next page.
        if (getActivity() != null) {
            ProgressBar.remove();
        }
    }
}
