/*
 * Shows a retail trade quote and sends its button to one of two plays. The find-a-store button, or
 * any button once a device identifier is saved, needs storage permission. If it is missing, the
 * permission is requested and the online trade-in web view opens from onRequestPermissionsResult
 * after a grant; if it is held, the view opens at once. Any other button with no saved identifier
 * starts the IMEI entry play instead. rootView carries the clicked view across the permission
 * request.
 */
package jaltaria.tradein2;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.snackbar.Snackbar;
import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.components.webview.WebViewFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.trade.ui.SingleQuoteFragmentBase;
import com.fenvilix.healthchecker.ui.plays.TradeFlow;

import java.util.Locale;
import java.util.Objects;

public class StoreQuoteFragment extends SingleQuoteFragmentBase {
    public final String tag = "StoreQuoteFragment";

    public View rootView;

    public StoreQuoteFragment() {
        super();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_store_quote;
    }

    @Override
    public String getFlowType() {
        // Flow type reported to SingleQuoteFragmentBase for this quote screen.
        return "RETAIL";
    }

    @Override
    public String getButtonText() {
        return context.getString(R.string.health_checker__find_a_store_title);
    }

    @Override
    public String getTradeIdFormat() {
        return context.getString(R.string.health_checker__voucher_id_android);
    }

    @Override
    public String getInstructionsText() {
        return context.getString(R.string.health_checker__complete_trade_process);
    }

    /**
     * Run the online trade in play.
     *
     * @param view - clicked view, may be null
     */
    private void openOnlineTradeIn(View view) {
        // Builds the query from the default locale and quote id. For example, with a locale of en
        // and GB and a quoteId of Q1, the result is the trade URL followed by
        // "?LocaleID=en_GB&TradeID=Q1". The language is lower-cased and the country is used as
        // returned.
        Locale locale = Locale.getDefault();
        String fullUrl = getTradeUrl(false) + "?LocaleID=" + locale.getLanguage().toLowerCase() +
                "_" + locale.getCountry() + "&TradeID=" + tradeInfo.quoteId;

        Log.d(tag, "fullURl: " + fullUrl);
        // A non-null view replaces the fragment's context field for good. A null view, as passed
        // after a permission result with no stored view, keeps the existing context.
        if (view != null) {
            context = view.getContext();
        }
        // Starts a single-part play whose WebViewFragment loads fullUrl, shows a close button in
        // the action bar and opens with no pager transition.
        PlayerActivity.run(context.getApplicationContext(), PlayBuilder.Builder()
                .addPart(PartBuilder.Builder()
                        .fragment(WebViewFragment.class, "HealthChecker/OnlineTradeIn")
                        .title(context.getString(R.string.health_checker__online_trade_title))
                        .param("URL", fullUrl)
                        .actionBarClose(true)
                        .transition(PagerTransition.None)
                        .build())
                .build());
    }

    @Override
    public void onButtonClick(View view) {
        // Stored so that the permission callback can open the trade-in with this same view. In the
        // test below, requireNonNull throws if no saved identifier is returned; an empty
        // identifier with another button falls through to the IMEI play.
        rootView = view;
        /* Find a store button, or a device identifier is already saved: open the online trade-in */
        if (view.getId() == R.id.findAStoreButton || !Objects.requireNonNull(DeviceUtils.getSavedDeviceIdentifier(context)).isEmpty()) {
            UserPermission permission = UserPermission.STORAGE;
            // The request is asynchronous; the answer arrives in onRequestPermissionsResult, which
            // then opens the trade-in.
            if (!PermissionHelper.hasPermission(context, permission)) {
                Log.d(tag, "Does not have Storage permission.");
                PermissionHelper.requestPermissions(getActivity(), new UserPermission[]{permission});
            } else {
                Log.d(tag, "Has Storage permission.");
                openOnlineTradeIn(view);
            }
        }
        /* Any other button and no IMEI/serial saved at this stage */
        else {
            /* Run the IMEI entry play */
            PlayerActivity.run(view.getContext().getApplicationContext(), new TradeFlow().getImeiPlay(context, getTradeUrl(false), tradeInfo.quoteId));
        }

    }


    @Override
    public void onResume() {
        super.onResume();

        Log.d(tag, "onResume()");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the storage entry is acted on, and the loop stops there. The grant is judged by
        // asking PermissionHelper again, not by reading grantResults.
        for (String p : permissions) {
            if (p.equalsIgnoreCase(UserPermission.STORAGE.getManifestPermission())) {
                /* Did we get the storage permission */
                if (PermissionHelper.hasPermission(context, UserPermission.STORAGE)) {
                    openOnlineTradeIn(rootView);
                } else {
                    /* Did not get permission. Show the always-denied snackbar if there is one */
                    Snackbar snackbar = PermissionHelper.permissionAlwaysDeniedSnackbar(getActivity(), UserPermission.STORAGE);
                    // The helper may return no snackbar, in which case a denial shows nothing.
                    if (snackbar != null)
                        snackbar.show();
                }
                break;
            }
        }
    }
}
