/*
 * Builds the battery analyzer summary card from flags and counts stored in BatteryPrefs. It
 * returns null when the feature is not enabled or the analyzer has not been started. Once the
 * analyzer is started, the body moves through up to three states: charging guidance, a health
 * verdict when complete, and a readings count while readings are running. Each later state
 * overwrites the earlier one. Clicking the card records the analyzer as the current feature and
 * launches the analyzer play.
 */
package jaltaria.tradein;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.pelritix.common.BatteryInfo;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.framework.cardbuilder.types.SummaryCard;
import com.fenvilix.framework.cardbuilder.types.SummaryCardState;
import com.fenvilix.framework.date.DateUtils;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.batteryanalyzer.BatteryAnalyzerFlow;

import jaltaria.battery.BatteryPrefs;

import org.json.JSONObject;

public class BatteryAnalyzerSummaryCard
{
    /**
     * Reads preferences, and possibly battery info, on every call. It returns either a fully
     * configured card or null.
     */
    @SuppressLint("StringFormatInvalid")
    public static ICardView getCard(final Context context)
    {
        String button = context.getString(R.string.common__get_started);
        String body = "";

        if (Hub.getSettings(context).getFeatureState(ConfigFeature.BatteryAnalyzer) != ConfigFeatureState.ENABLED)
        {
            return null;
        }

        String ctxBody = "";
        // -1 is what reaches readingProgress whenever no readings count is computed below.
        int percentageComplete =  -1;
        boolean isBaStarted  =  BatteryPrefs.getBoolPref(context,"isBaStarted");
        boolean isReadingStarted  =  BatteryPrefs.getBoolPref(context,"isReadingStarted");
        boolean isBaComplete  =  BatteryPrefs.getBoolPref(context,"isBaComplete");
        boolean lBatteryHealth  =  BatteryPrefs.getBoolPref(context,"battery_health_status");
        // The stored "difference_threshold" value is put into the charging message. For example,
        // 20 gives "Charge your device by 20% ...".
        int chargePercent  =  BatteryPrefs.getIntPref(context,"difference_threshold");

        String cardTitle = "";
        // cardTitle is set only in this branch, so the check at the end effectively asks whether
        // the analyzer was started. An unstarted analyzer produces no card.
        if (isBaStarted)
        {
            cardTitle = context.getString(R.string.health_checker__battery_analyzer_card_title);

            button = context.getString(R.string.common__continue);
            body = "Charge your device by "+chargePercent+ "% to get closer to discovering your battery health status";


            // On completion, the body becomes a verdict taken from "battery_health_status". A date
            // line is added only when the stored wear result has Reason equal to 9251 and also has
            // Battery_Health.
            if (isBaComplete)
            {
                try
                {
                    BatteryInfo batteryInfo = BatteryInfo.getInstance();
                    JSONObject totalInfo = batteryInfo.getBatteryInformation(context);
                    if (totalInfo.has("BatteryWear_Result"))
                    {
                        JSONObject batteryWearResult = totalInfo.getJSONObject("BatteryWear_Result");
                        if (batteryWearResult.has("Reason") && batteryWearResult.getInt("Reason") == 9251 && batteryWearResult.has("Battery_Health"))
                        {
                            String resultTime = batteryWearResult.getString("Date_time");
                            // Date_time is parsed as seconds and multiplied by 1000 to get
                            // milliseconds before formatting. For example, "1700000000" becomes
                            // 1700000000000. A non-numeric value throws and is caught below,
                            // leaving ctxBody empty.
                            resultTime = DateUtils.formatDate(Long.parseLong(resultTime) * 1000);
                            ctxBody = "(calculated on " + resultTime + ")";
                        }
                    }
                }
                catch (Exception ignored)
                {
                    ignored.printStackTrace();
                }

                String str ="Your Battery Health Status is bad";

                if(lBatteryHealth)
                {
                    str ="Your Battery Health Status looks good";
                }
                body = str;
                button = "View health status";
            }


            // This is checked after completion, so if both flags are set the readings text
            // replaces the verdict body. The button keeps the "View health status" text in that
            // case.
            if (isReadingStarted)
            {
                try
                {
                    BatteryInfo batteryInfo = BatteryInfo.getInstance();
                    int remainder = batteryInfo.getRemainingChargeCount(context);
                    int readingsToTake =  BatteryPrefs.getIntPref(context,"session_count");

                    // With 10 sessions and 7 remaining, 3 are done and the card shows "Readings:"
                    // with "3/10" and progress 3. When the two counts are equal, nothing is
                    // replaced and progress stays -1.
                    if(readingsToTake != remainder)
                    {
                        percentageComplete = readingsToTake - remainder;
                        body = "Readings:";
                        ctxBody = percentageComplete + "/"+readingsToTake;
                    }

                }
                catch (Exception p){
                    p.printStackTrace();
                }

            }
        }


        if (!TextUtils.isEmpty(cardTitle))
        {
            return new SummaryCard(context,com.fenvilix.R.layout.progress_summary_card_layout)
                .title(context.getString(R.string.health_checker__battery_analyzer_card_title))
                .body(body)
                .readingProgress(percentageComplete)
                .ctxBody(ctxBody)
                .notifColor(com.fenvilix.R.color.primary_color)
                .summaryCardState(SummaryCardState.SETUPCOMPLETE)
                .titleColor(com.fenvilix.R.color.activity_card_title_color)
                .buttonText(button)
                .addClickEvent(com.fenvilix.R.id.card_button, (_view, _cardView) -> {
                    // The current feature is recorded before the play launches.
                    SettingsAdapter diagSettings = new SettingsAdapter(context);
                    diagSettings.setCurrentFeature(context.getString(R.string.health_checker__battery_analyzer_card_title));

                    PlayerActivity.run(context, new PlayBuilder().play(new BatteryAnalyzerFlow().getPlay(context)).build());
                });
        }
        return null;
    }
}
