package com.fenvilix.healthchecker.ui.fragments.trade.verify;

import jaltaria.tradein2.VerifyExternalIdFragment;

/**
 * Customer verification the older quote screens open for the "entel" brand: the customer's DNI
 * or RUT is checked with the verify-customer service and the outcome kept as the trade flag
 * IS_EXTERNAL_ID_VERIFIED. The screen is {@link VerifyExternalIdFragment}.
 */
public class VerifyCustomerFragment extends VerifyExternalIdFragment {
}
