/*
 * Appends trade-in rows after the rows from ConfigInfoFragment, reading stored outcomes for the
 * primary and secondary trade-in features. Without a primary outcome only the base rows appear.
 * Provider id and flow type rows are always added once a primary outcome exists. The online URL
 * and store locator each take the primary value first, then the secondary, and appear only when
 * non-empty.
 */
package com.fenvilix.core.multidevice.features.health.ui;

import android.text.TextUtils;

import com.fenvilix.core.R;
import com.fenvilix.core.multidevice.features.health.ConfigItemDto;
import com.fenvilix.features.metrics.database.dao.OutcomeDao;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.trade.outcome.TradeConstants;

/**
 * Displays trade specific device configuration information
 */
public class TradeConfigurationInfoFragment extends ConfigInfoFragment {
	@Override
	public void setListItems() {
		// Base rows are collected first, so trade rows always follow them.
		super.setListItems();

		OutcomeDao outcomeDao = new OutcomeDao(this.context);

		final Outcome primaryOutcome = outcomeDao.getItem(TradeConstants.TRADE_IN_FEATURE_PRIMARY);

		// A secondary outcome alone adds nothing; the primary outcome must exist.
		if (primaryOutcome == null) {
			return;
		}

		final Outcome secondaryOutcome = outcomeDao.getItem(TradeConstants.TRADE_IN_FEATURE_SECONDARY);
		final String onlineUrl;

		// Primary punch-out value first, then secondary, otherwise "". For example, an empty
		// primary value and a secondary value of "x" give "x". The casts expect strings, so a
		// stored value of another type would throw ClassCastException.
		if (!TextUtils.isEmpty((CharSequence)primaryOutcome.getValue(TradeConstants.TRADE_IN_PUNCH_OUT))) {
			onlineUrl = (String)primaryOutcome.getValue(TradeConstants.TRADE_IN_PUNCH_OUT);
		} else if (secondaryOutcome != null && !TextUtils.isEmpty((CharSequence)secondaryOutcome.getValue(TradeConstants.TRADE_IN_PUNCH_OUT))) {
			onlineUrl = (String)secondaryOutcome.getValue(TradeConstants.TRADE_IN_PUNCH_OUT);
		} else {
			onlineUrl = "";
		}

		/**
		 * Provider Id
		 */
		ConfigItemDto provider = new ConfigItemDto();
		final DiagnosticsSettingsAdapter settingsAdapter = new DiagnosticsSettingsAdapter(this.context);
		final String providerId = settingsAdapter.getTradeProviderId();

		provider.setTitle(this.context.getString(R.string.common__provider_id));
		provider.setValue(providerId);
		// Added even when the provider id is null or empty.
		items.add(provider);

		/**
		 * Flow Type
		 */
		if (secondaryOutcome != null) {
			ConfigItemDto flow = new ConfigItemDto();

			flow.setTitle(this.context.getString(R.string.common__config_flow_type_title));
			flow.setValue("DUAL");
			items.add(flow);
		} else {
			ConfigItemDto flow = new ConfigItemDto();

			flow.setTitle(this.context.getString(R.string.common__config_flow_type_title));
			flow.setValue((String)primaryOutcome.getValue(TradeConstants.TRADE_IN_FLOW_TYPE));
			items.add(flow);
		}

		/**
		 * Primary Trade Configuration
		 */
		if (true) {
			// Always added once a primary outcome exists, repeating the primary flow type under
			// the primary configuration title.
			ConfigItemDto configType = new ConfigItemDto();

			configType.setTitle(this.context.getString(R.string.common__primary_configuration));
			configType.setValue((String) primaryOutcome.getValue(TradeConstants.TRADE_IN_FLOW_TYPE));
			items.add(configType);
		}

		/**
		 * Secondary Trade Configuration
		 */
		if (secondaryOutcome != null) {
			ConfigItemDto configType = new ConfigItemDto();

			configType.setTitle(this.context.getString(R.string.common__secondary_configuration));
			configType.setValue((String) secondaryOutcome.getValue(TradeConstants.TRADE_IN_FLOW_TYPE));
			items.add(configType);
		}

		/**
		 * Configuration Online Outcome
		 */
		if (!TextUtils.isEmpty(onlineUrl)) {
			// Skipped when neither outcome held a punch-out value.
			ConfigItemDto onlineType = new ConfigItemDto();

			onlineType.setTitle(this.context.getString(R.string.common__online_url));
			onlineType.setValue(onlineUrl);
			items.add(onlineType);
		}

		/**
		 * Store Locator URL
		 */
		final String storeLocator;

		// The same primary-then-secondary fallback as the online URL, using the store locator key.
		if (!TextUtils.isEmpty((CharSequence)primaryOutcome.getValue(TradeConstants.TRADE_IN_STORE_LOCATOR))) {
			storeLocator = (String)primaryOutcome.getValue(TradeConstants.TRADE_IN_STORE_LOCATOR);
		} else if (secondaryOutcome != null && !TextUtils.isEmpty((CharSequence)secondaryOutcome.getValue(TradeConstants.TRADE_IN_STORE_LOCATOR))) {
			storeLocator = (String)secondaryOutcome.getValue(TradeConstants.TRADE_IN_STORE_LOCATOR);
		} else {
			storeLocator = "";
		}

		if (!TextUtils.isEmpty(storeLocator)) {
			// Added only for a non-empty store locator, under the store locator title.
			ConfigItemDto onlineType = new ConfigItemDto();

			onlineType.setTitle(this.context.getString(R.string.common__config_store_locator_url));
			onlineType.setValue(storeLocator);

			items.add(onlineType);
		}
	}
}
