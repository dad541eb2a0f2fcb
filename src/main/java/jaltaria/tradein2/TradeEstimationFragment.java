package jaltaria.tradein2;

import com.fenvilix.healthchecker.ui.fragments.trade.EstimationFragment;

/**
 * Estimate step of the trade-in journey (TradeFlow's "EstimationScreen" part). The screen itself,
 * with its estimate request, background test chain and licence-key gate on Get Started, is
 * EstimationFragment; this is the name the live flow uses for it.
 */
public class TradeEstimationFragment extends EstimationFragment {
}
