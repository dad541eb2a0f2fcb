/*
 * Shows one point of a recommendation, chosen by the fragment arguments: the recommendation under
 * ARG_RECOMMENDATION, the point's string key under ARG_POINT_KEY and its position under
 * ARG_POINT_INDEX. onCreateView sets the header from the recommendation, takes the summary from
 * the string resource named by the key when one exists and otherwise from the point at that index,
 * and picks the icon from the key through getRecommendationIcon. When the recommendation has more
 * than one point, showProTipNumber labels the screen with the point's one-based number.
 */
package jaltaria.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;

import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.recommendations.model.RecommendationInterface;
import com.fenvilix.healthchecker.recommendations.webservices.dto.RecommendationPointDTO;

//default, no extra info
public class RecommendationDetailFragment extends PlayerBaseFragment {
    /**
     * Java asserts run only when enabled at runtime, and while this flag is true every assert
     * condition below holds, so none of them can fail.
     */
    private static final boolean assertionsOff = true; //switch to false to turn on assertion
    public static final String ARG_RECOMMENDATION = "RECOMMENDATION_PARAM";
    public static final String ARG_POINT_KEY = "point_key";
    public static final String ARG_POINT_INDEX = "point_index";
    public TextView proTipNumberText;

    public RecommendationDetailFragment() {

    }

    /**
     * Matches the key case-insensitively against whole key names, so
     * restart_phone_remove_headphone gets the headphone icon rather than the restart one;
     * restart_phone and battery_power_off_on share ic_restart, and any unlisted key falls through
     * to ic_generic_positive. A null key throws NullPointerException at the first comparison.
     */
    public final Drawable getRecommendationIcon(Context context, String keyString) {
        Drawable drawable = null;
        if (keyString.equalsIgnoreCase("recommendations__check_airplane_mode")) {
            drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_connectivity, null);
        } else if (keyString.equalsIgnoreCase("recommendations__check_wifi_enabled")) {
            drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_usdk_animation_wifi, null);
        } else if (keyString.equalsIgnoreCase("recommendations__check_mobile_data")) {
            drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_mobile_data, null);

        } else if (keyString.equalsIgnoreCase("recommendations__check_mobile_data_limit")) {
            drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_data_limit, null);

        } else if (keyString.equalsIgnoreCase("recommendations__restart_phone") || keyString.equalsIgnoreCase("recommendations__battery_power_off_on")) {
            drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_restart, null);

        } else if (keyString.equalsIgnoreCase("recommendations__backup_factory_reset")) {
            drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_backup_factory_reset, null);

        } else if (keyString.equalsIgnoreCase("recommendations__close_unused_apps")) {
            drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_close_unused_apps, null);

        } else if (keyString.equalsIgnoreCase("recommendations__update_apps")) {
            drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_up_to_date_apps, null);

        } else if (keyString.equalsIgnoreCase("recommendations__update_os")) {
            drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_os_version, null);

        } else if (keyString.equalsIgnoreCase("recommendations__use_approved_charger")) {
            drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_approved_charger, null);

        } else if (keyString.equalsIgnoreCase("recommendations__drain_battery")) {
            drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_draining_battery, null);

        } else if (keyString.equalsIgnoreCase("recommendations__do_not_leave_plugged_in")) {
            drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_prolonged_charging, null);

        } else if (keyString.equalsIgnoreCase("recommendations__update_camera_app")) {
            drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_camera_app, null);

        } else if (keyString.equalsIgnoreCase("recommendations__check_volume")) {
            drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_volume_modify, null);

        } else if (keyString.equalsIgnoreCase("recommendations__disable_vibrate")) {
            drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_vibrate, null);

        } else if (keyString.equalsIgnoreCase("recommendations__dim_screen")) {
            drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_screen_brightness, null);

        } else if (keyString.equalsIgnoreCase("recommendations__restart_phone_remove_headphone")) {
            drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_headphone_jack, null);

        } else if (keyString.equalsIgnoreCase("recommendations__use_case")) {
            drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_phone_case, null);

        } else if (keyString.equalsIgnoreCase("recommendations__do_not_put_in_pocket")) {
            drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_smartphone_in_pocket, null);

        } else if (keyString.equalsIgnoreCase("recommendations__remove_recent_apps")) {
            drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_remove_apps, null);

        } else if (keyString.equalsIgnoreCase("recommendations__clean_port")) {
            drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_port_toothpick, null);

        } else if (keyString.equalsIgnoreCase("recommendations__clean_screen_with_cloth")) {
            drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_mirror_test_screen_clean_tip_animation_bms, null);

        } else if (keyString.equalsIgnoreCase("recommendations__use_screen_protector")) {
            drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_mirror_test_protector_animation_bms, null);

        } else {
            drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_generic_positive, null);
        }
        return drawable;
    }

    /**
     * Resolves a string resource by name in the app's own package; getIdentifier returns 0 when no
     * string of that name exists, which onCreateView uses to choose between the resource and the
     * point's own text.
     */
    public final int getStringResourceId(Context context, String keyString) {
        final String packageName = context.getPackageName();
        Resources resources = context.getResources();
        return resources.getIdentifier(keyString, "string", packageName);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View mContentView = inflater.inflate(R.layout.fragment_device_recommendation_detail_no_extra_info, container, false);
        TextView header = mContentView.findViewById(R.id.recommendation_header);
        TextView summary = mContentView.findViewById(R.id.recommendation_summary);
        AppCompatImageView icon = mContentView.findViewById(R.id.recommendationImageSummaryImageView);
        // Kept in a field, not a local, because showProTipNumber writes to it; it must be found
        // before that call.
        proTipNumberText = mContentView.findViewById(R.id.proTipNumberTextView);

        Bundle args = getArguments();
        assert (assertionsOff || args != null);
        // With no arguments, args is null and this line throws NullPointerException. Values are
        // read with Bundle.get and cast, so the recommendation must be stored as a
        // RecommendationInterface and ARG_POINT_INDEX as an Integer, or the casts throw
        // ClassCastException.
        RecommendationInterface rec = (RecommendationInterface) args.get(ARG_RECOMMENDATION);
        assert (assertionsOff || rec != null);

        header.setText(rec.getHeader(context));
        String key = (String) args.get(ARG_POINT_KEY);
        if (getStringResourceId(context, key) != 0) {
            summary.setText(getStringResourceId(context, key));
        } else {
            // Fallback when the key names no string: the point at ARG_POINT_INDEX must exist in
            // getPoints, so index 2 needs at least three points, and it must be a
            // RecommendationPointDTO.
            summary.setText(((RecommendationPointDTO) rec.getPoints(context).get((int) args.get(ARG_POINT_INDEX))).getPointText(context));
        }
        assert (assertionsOff || key != null);
        // The icon comes from the key alone, not from the recommendation, so points of one
        // recommendation can show different icons.
        icon.setImageDrawable(getRecommendationIcon(context, key));

        // A single point, an empty list or a null list hides the number.
        if (rec.getPoints(context) != null && rec.getPoints(context).size() > 1) {
            proTipNumberText.setVisibility(View.VISIBLE);
            showProTipNumber((int) args.get(ARG_POINT_INDEX));
        } else {
            proTipNumberText.setVisibility(View.GONE);
        }
        return mContentView;
    }

    @SuppressLint("SetTextI18n")
    public final void showProTipNumber(int position) {
        // Shows the position one-based, so index 0 reads as the pro-tip label followed by " 1".
        proTipNumberText.setText(context.getResources().getString(R.string.recommendations__pro_tip_number) + " " + (position + 1));
    }
}
