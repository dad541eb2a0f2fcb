/*
 * Shows the ineligible trade-in estimate message with an exit button that shuts the player down.
 * The markdown message is converted to HTML using a text colour taken from a colour resource, or
 * from the FirebaseColor secondary colour when FirebaseColor reports customisation. On selection
 * it reports the INELIGIBLE_ESTIMATE analytics event and records it in DiagnosticsSettingsAdapter.
 * Later selections skip the report while that stored state is unchanged.
 */
package com.fenvilix.healthchecker.ui.fragments.trade;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.utils.MarkdownParser;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.AnalyticsReporter;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;

public class IneligibleEstimateFragment extends PlayerBaseFragment
{
    /**
     * Root view from onCreateView, used by setArrowListeners.
     */
    private View view;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.estimation_ineligible_fragment, container, false);
        android.widget.Button exitButton = view.findViewById(R.id.tradein_exit_button);
        if (exitButton != null)
        {
            exitButton.setOnClickListener((v) ->
            {
                getPlayer().nav().shutDown();
            });
        }


        // Default colour; it is replaced below only when customisation is reported.
        int textColor = ContextCompat.getColor(this.context, R.color.styled_status_text_color);
        if(FirebaseColor.isCustomisable(this.context))
        {
            textColor = FirebaseColor.configValues.getSecondaryColor();
        }

        TextView txtEstimate = view.findViewById(R.id.tradein_ineligible_text);

        MarkdownParser markdownParser = new MarkdownParser();
        // Unlike the expired-quote screen, this passes the chosen text colour into the markdown
        // conversion.
        String markText = markdownParser.getHTMLFromMarkdown(context.getString(R.string.health_checker__tradein_ineligible), textColor);

        Spanned htmlText = Html.fromHtml(markText);
        txtEstimate.setText(htmlText);

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        setArrowListeners();
    }

    @Override
    public void selected()
    {
        super.selected();
        DiagnosticsSettingsAdapter diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(context);
        // Reports when no state is stored or the stored value differs, ignoring case, from
        // INELIGIBLE_ESTIMATE's string form. A stored match skips the report; an empty value or
        // another event's string sends it.
        if (TextUtils.isEmpty(diagnosticsSettingsAdapter.getEstimateAnalyticsState()) || !diagnosticsSettingsAdapter.getEstimateAnalyticsState().equalsIgnoreCase(HealthAnalyticsEvent.INELIGIBLE_ESTIMATE.toString()))
        {
            Log.d("IneligibleEstimateFrag", "Analytics sent for Ineligible Estimate");
            AnalyticsReporter.report(context, HealthAnalyticsEvent.INELIGIBLE_ESTIMATE);
            // Saving the state after reporting is what keeps the next selection from sending the
            // event again.
            diagnosticsSettingsAdapter.setEstimateAnalyticsState(HealthAnalyticsEvent.INELIGIBLE_ESTIMATE.toString());
        }
    }

    /**
     * Unlike ExpiredQuoteFragment, selected does not call this; it runs only from onResume.
     */
    public void setArrowListeners()
    {

        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((v, keyCode, event) -> AccessibilityOverride.setAccessibilityKeyListeners(keyCode, event));

    }

}
