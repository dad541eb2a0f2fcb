/*
 * Builds the registration-prompt upsell cards: a full card and a summary card, each with a button
 * that opens a registration dialog. Both click handlers put the ConfigFeature into a Bundle under
 * "CONFIG_FEATURE", and RegistrationDialogFragment reads it back in onCreateDialog. The dialog's
 * positive button passes that feature to UpsellCards.runFeatureAttributes. The negative button
 * logs an analytics event and dismisses. The handlers cast the card parent's context to
 * AppCompatActivity to reach its support fragment manager, so the card must sit inside one.
 */
package com.fenvilix.common.cards.upsell.cards;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.fenvilix.R;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.cards.upsell.IUpsellCard;
import com.fenvilix.common.cards.upsell.UpsellCards;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.UpsellType;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.common.utils.view.AutoResizeTextView;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.types.SummaryCard;
import com.fenvilix.framework.cardbuilder.types.SummaryCardState;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.hub.interfaces.ICardView;

import org.jetbrains.annotations.NotNull;

public class RegisterCard implements IUpsellCard {

    /**
     * Holds the simple name of UpsellCards, not of this class; both click handlers use it as the
     * fragment tag when showing the dialog.
     */
    public static final String tag = UpsellCards.class.getSimpleName();

    @Override
    public ICardView getCard(final Context context, final String title, final String explanation, final String icoName, final String icoFallback, final ConfigFeature feature) {
        // Read once per getCard call and captured by the init lambda, so a later change of upsell
        // type only affects cards built afterwards.
        boolean authUpsell = Hub.getSettings(context).getUpsellCardType().equals(UpsellType.AUTH);

        return new Card<>(context, R.layout.upsell_card)
                .theme(Theme.THEME_CARD_FRONT)
                .addInit((view, card) -> {
                    ((TextView) view.findViewById(R.id.title)).setText(title);
                    TextView subtitle = view.findViewById(R.id.subtitle);
                    // With the AUTH upsell type the subtitle shows the icoName argument; any other
                    // type shows the fixed registration explanation string.
                    if (authUpsell) {
                        subtitle.setText(icoName);
                    } else {
                        subtitle.setText(view.getContext().getString(R.string.common__upsell_reg_explanation));
                    }
                    ((AutoResizeTextView) view.findViewById(R.id.upsell_icon_text)).setIcoText(icoFallback);
                    ((Button) view.findViewById(R.id.upgradeButton)).setText(R.string.common__register);
                })
                .addClickEvent(R.id.upgradeButton, (view, card) -> {
                    // If the parent's context is not an AppCompatActivity, this cast throws
                    // ClassCastException and no dialog opens.
                    FragmentManager manager = ((AppCompatActivity)
                            card.getParent().getContext()).getSupportFragmentManager();
                    RegistrationDialogFragment dialog = new RegistrationDialogFragment();

                    Bundle args = new Bundle();
                    // Passing the feature through fragment arguments lets the fragment framework
                    // restore it when it recreates the dialog after a configuration change.
                    args.putSerializable("CONFIG_FEATURE", feature);
                    dialog.setArguments(args);
                    dialog.show(manager, tag);
                });
    }

    @Override
    public ICardView getSummaryCard(Context context,  final String icoName, final String title, final int color, final ConfigFeature feature) {
        // Starts from the bundled primary colour and switches to the remotely configured primary
        // colour only when FirebaseColor reports the theme as customisable.
        int notificationColor = context.getResources().getColor(R.color.primary_color);
        if(FirebaseColor.isCustomisable(context))
            notificationColor = FirebaseColor.configValues.getPrimaryColor();

        // The title shows icoName and the body shows title, mirroring the order the parameters
        // arrive in.
        return new SummaryCard(context)
                .title(icoName)
                .body(title)
                .summaryCardState(SummaryCardState.NOT_REGISTERED)
                .notifColor(notificationColor)
                .addClickEvent(R.id.card_button, (view, card) -> {
                    // Same launch sequence as the full card's button, so both entry points open an
                    // identical dialog for the same feature.
                    FragmentManager manager = ((AppCompatActivity)card.getParent().getContext()).getSupportFragmentManager();
                    RegistrationDialogFragment dialog = new RegistrationDialogFragment();

                    Bundle args = new Bundle();
                    args.putSerializable("CONFIG_FEATURE", feature);
                    dialog.setArguments(args);
                    dialog.show(manager, tag);
                });
    }

    /**
     * Kept public and static so the fragment manager can re-create it through its no-argument
     * constructor.
     */
    public static class RegistrationDialogFragment extends DialogFragment {
        public ConfigFeature feature;

        @Override
        public @NotNull Dialog onCreateDialog(Bundle savedInstanceState) {
            // The assert only runs when assertions are enabled; otherwise missing arguments cause
            // a NullPointerException on the next line.
            assert getArguments() != null;
            // Re-read on every dialog creation, so the field always matches the arguments set by
            // whichever button launched it.
            feature = (ConfigFeature) getArguments().get("CONFIG_FEATURE");

            // Keeps this fragment instance across configuration changes instead of destroying and
            // recreating it.
            setRetainInstance(true);

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            LayoutInflater inflater = LayoutInflater.from(getContext());

            // The parent is null because the AlertDialog, not a container, attaches the inflated
            // view.
            builder.setView(inflater.inflate(R.layout.security_reg_alertdialog, null));

            builder.setPositiveButton(requireContext().getString(R.string.common__reg_dialog_positive_btn), (dialog, id) -> {
                // The dialog closes automatically after the positive button runs, because
                // AlertDialog dismisses on button clicks.
                UpsellCards.runFeatureAttributes(feature, getContext());
            }).setNegativeButton(getContext().getString(R.string.common__reg_dialog_negative_btn), (dialog, id) -> {
                // Only the negative path is tracked in analytics.
                AnalyticsTracker.sendAnalyticsEvent(getContext(), AnalyticsTracker.EventAction.BUTTON_PRESS,"Not now clicked on Registration dialog");
                dialog.dismiss();
            });

            return builder.create();
        }
    }
}
