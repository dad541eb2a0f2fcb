/*
 * Shows a recommendation in full from the single argument ARG_RECOMMENDATION: its header,
 * extra-info text and image, its first point as a tip, and an icon for its result. Unlike the
 * per-point detail screen it takes no point key or index and ignores every point after the first.
 */
package jaltaria.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.recommendations.model.RecommendationInterface;
import com.fenvilix.healthchecker.recommendations.webservices.dto.RecommendationPointDTO;

public class RecommendationDetailWithExtraInfoFragment extends PlayerBaseFragment {
    private static final boolean assertionsOff = true; //switch to false to turn on assertion
    public static final String ARG_RECOMMENDATION = "RECOMMENDATION_PARAM";

    public RecommendationDetailWithExtraInfoFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View mContentView = inflater.inflate(R.layout.fragment_device_recommendation_detail_with_extra_info, container, false);
        TextView header = mContentView.findViewById(R.id.recommendation_header);
        TextView summary = mContentView.findViewById(R.id.recommendation_summary);
        AppCompatImageView icon = mContentView.findViewById(R.id.recommendationSummaryImageView);
        AppCompatImageView summaryImage = mContentView.findViewById(R.id.recommendationImageSummaryImageView);
        TextView tip = mContentView.findViewById(R.id.textViewSingleTip);
        Bundle args = getArguments();
        assert (assertionsOff || args != null);

        // With no arguments args is null and this throws NullPointerException, since the assert
        // never fails while assertionsOff is true.
        RecommendationInterface rec = (RecommendationInterface) args.get(ARG_RECOMMENDATION);
        assert (assertionsOff || rec != null);
        header.setText(rec.getHeader(context));
        summary.setText(rec.getExtraInfo(context));
        summaryImage.setImageDrawable(rec.getImage(context));
        // An empty points list leaves the tip blank rather than reading index 0; only the first
        // point's text is ever shown.
        if (!rec.getPoints(context).isEmpty()) {
            tip.setText(((RecommendationPointDTO) rec.getPoints(context).get(0)).getPointText(context));
        } else {
            tip.setText("");
        }

        // PASSED and FAILED get the tick and the cross; INFORMATION, INDETERMINATE and any other
        // result fall to the indeterminate icon.
        switch (rec.getResult(context)) {
            case PASSED:
                icon.setImageResource(com.fenvilix.R.drawable.ic_tick_green_fill);
                break;
            case FAILED:
                icon.setImageResource(com.fenvilix.R.drawable.ic_x_red_fill);
                break;
            default:
                icon.setImageResource(com.fenvilix.R.drawable.ic_indeterminate_fill);
                break;
        }
        return mContentView;
    }
}
