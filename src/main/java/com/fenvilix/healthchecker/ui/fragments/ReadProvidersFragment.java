/*
 * Fetches the trade provider list for the stored tag code when this fragment becomes the selected
 * step, saves it in settings and moves the player on. selected() calls readProviders(), which
 * shows a progress bar and queues the web-service call. A successful response with status 200 goes
 * to parseResponse(), which fills in each provider's channel name, stores the list as JSON and
 * goes to the next step. Any other outcome removes the progress bar and shows an error dialog. The
 * isAdded()/getActivity() checks guard the UI work, because the callback can arrive after the
 * fragment has been detached.
 */
package com.fenvilix.healthchecker.ui.fragments;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.utils.Alerts;
import com.fenvilix.features.provider.ProviderList;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.webservices.core.dto.provider.ChannelDto;
import com.fenvilix.framework.webservices.core.dto.provider.ProviderDto;
import com.fenvilix.framework.webservices.core.v5.ProvidersWS;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReadProvidersFragment extends PlayerBaseFragment {

	private static final String TAG = "ReadProvidersFragment";

	private void parseResponse(@NonNull Response<List<ProviderDto>> response) {
		if (response.isSuccessful()) {
			List<ProviderDto> updatedProviders = new ArrayList<>();

			List<ProviderDto> tradeProviders = response.body();

			// With exactly one provider, its name is stored as the trade provider id unless the
			// show_single_country_and_provider flag is set. With none, or with two or more,
			// nothing is stored here.
			if(tradeProviders.size() == 1) {
				String providerName = tradeProviders.get(0).getName();
				Log.d(TAG, "providerName: " + providerName);

				if(!context.getResources().getBoolean(R.bool.show_single_country_and_provider)) {
					DiagnosticsSettingsAdapter adapter = new DiagnosticsSettingsAdapter(context);
					adapter.setTradeProviderId(providerName);
				}
			}

			for (ProviderDto provider: tradeProviders) {
				// Each provider's channel name comes from its first channel, so every provider in
				// the body is expected to have at least one channel.
				ChannelDto dto = provider.getChannels().get(0);
				provider.setChannelName(dto.getName());
				updatedProviders.add(provider);

			}
			Log.d(TAG, "Providers Web Service call success() size: " + updatedProviders.size());

			ISettings settings = Hub.getSettings(context);
			ProviderList providersList = new ProviderList();
			providersList.setData(updatedProviders);
			// The list is wrapped in a ProviderList and saved as one JSON string under the trade
			// providers setting.
			settings.setTradeProviders(new Gson().toJson(providersList, ProviderList.class));
			if (isAdded() && getActivity() != null) {
				ProgressBar.remove();
				getPlayer().nav().goNext();
			}
		} else {
			Log.e(TAG, "Providers Retrofit failure(): " + response);
			if (isAdded() && getActivity() != null) {
				ProgressBar.remove();
				Alerts.alertDialog(getActivity(), getPlayer(),
						context.getString(R.string.common__error),
						ErrorUtils.getFailureMessage(context, response));
			}
		}
	}

	private void readProviders() {
		ISettings settings = Hub.getSettings(context);
		String tag = settings.getTagCode();

		if (isAdded() && getActivity() != null) {
			ProgressBar.add(getActivity());
		}

		ProvidersWS providerDao = new ProvidersWS(context);

		// The callback runs asynchronously, and only a successful response with status 200 is
		// parsed. Both error paths remove the progress bar before they check attachment, so it is
		// cleared even when no dialog can be shown.
		providerDao.providers(tag).enqueue(new Callback<List<ProviderDto>>() {

					        @Override
					public void onResponse(@NonNull Call<List<ProviderDto>> call,
								@NonNull Response<List<ProviderDto>> response) {
						if (response.isSuccessful() && response.code() == 200) {
							parseResponse(response);
						} else {
							ProgressBar.remove();
							if (isAdded() && getActivity() != null) {
								Alerts.alertDialog(getActivity(), getPlayer(),
										context.getString(R.string.common__error),
										ErrorUtils.getFailureMessage(context, response));
							}
						}
					}

					@Override
					public void onFailure(@NonNull Call<List<ProviderDto>> call, @NonNull Throwable t) {
						ProgressBar.remove();
						if (isAdded() && getActivity() != null) {
							Alerts.alertDialog(getActivity(), getPlayer(),
									context.getString(R.string.common__error),
									ErrorUtils.getErrorMessage(context, t));
						}
					}
				}
		);
	}



	@Override
	public void selected() {
		super.selected();
		readProviders();
	}
}
