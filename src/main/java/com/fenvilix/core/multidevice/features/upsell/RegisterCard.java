/*
 * Supplies the upsell cards that push an unregistered user toward registration. getCard builds a
 * full card whose Register button opens RegistrationDialogFragment, passing the ConfigFeature
 * through the fragment arguments under the "CONFIG_FEATURE" key. The dialog's positive button logs
 * an analytics event and runs the registration flow at the CreateAccount checkpoint; its negative
 * button logs an event and dismisses. getSummaryCard skips the dialog: its button starts a new
 * RegistrationFlow at CreateAccount directly, and the card is enabled only while hub settings
 * report the user as not registered.
 */
package com.fenvilix.core.multidevice.features.upsell;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.fenvilix.common.cards.upsell.IUpsellCard;
import com.fenvilix.common.cards.upsell.UpsellCards;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.common.utils.view.AutoResizeTextView;
import com.fenvilix.core.R;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.types.SummaryCard;
import com.fenvilix.framework.cardbuilder.types.SummaryCardState;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.hub.interfaces.ICardView;

import org.jetbrains.annotations.NotNull;

/**
 * Retrieve the upsell card view
 */
public class RegisterCard implements IUpsellCard {
    /**
     * The tag is the simple class name of UpsellCards, not of this class, and show registers the
     * dialog under it in the fragment manager.
     */
    public static final String DIALOG_TAG = UpsellCards.class.getSimpleName();

    @Override
    public ICardView getCard(Context context, String title, String subtitle, String moreDetailsUrl, String moreDetails, ConfigFeature feature) {
        return new Card<>(context, R.layout.upsell_card)
                .theme(Theme.THEME_NONE)
                .addInit((view, card) -> {
                    TextView titleTxt = view.findViewById(R.id.title);
                    titleTxt.setText(title);
                    TextView subtitleTxt = view.findViewById(R.id.subtitle);
                    // The subtitle text always comes from the registration explanation string
                    // resource, and the button label is set to the Register string.
                    subtitleTxt.setText(view.getContext().getString(R.string.common__upsell_reg_explanation));
                    AutoResizeTextView icoTextRTV = view.findViewById(R.id.upsell_icon_text);
                    icoTextRTV.setIcoText(moreDetails);

                    Button button = view.findViewById(R.id.upgradeButton);
                    button.setText(R.string.common__register);
                })
                .addClickEvent(R.id.upgradeButton, (view, card) -> {
                    // The card's parent context is cast to AppCompatActivity to reach its support
                    // fragment manager, so any other context type makes this cast throw
                    // ClassCastException.
                    FragmentManager supportFragmentManager = ((AppCompatActivity) card.getParent().getContext()).getSupportFragmentManager();
                    RegistrationDialogFragment regDialog = new RegistrationDialogFragment();
                    Bundle bundle = new Bundle();
                    // This key must match the one read back in onCreateDialog.
                    bundle.putSerializable("CONFIG_FEATURE", feature);
                    regDialog.setArguments(bundle);
                    regDialog.show(supportFragmentManager, DIALOG_TAG);
                });
    }

    @Override
    public ICardView getSummaryCard(Context context, String title, String body, int card_drawable, ConfigFeature feature) {
        return new SummaryCard(context)
                .title(title)
                .notifColor(R.color.primary_color)
                .summaryCardState(SummaryCardState.NOT_REGISTERED)
                .body(body)
                .buttonText(context.getString(R.string.common__reg_dialog_title))
                .enabled(card -> !Hub.getSettings(context).getRegistered())
                .addClickEvent(R.id.card_button, (view, card) -> new RegistrationFlow(context)
                        .run(RegistrationFlow.CheckPoint.CreateAccount))
                .addInit((view, card) -> {
                    // findViewById can return null here, so compat padding is set only when the
                    // layout has card_view.
                    CardView cardView = view.findViewById(R.id.card_view);
                    if (cardView != null)
                        cardView.setUseCompatPadding(true);
                })
                .widthPercentage(80);
    }

    /**
     * Registration fragment dialog
     */
    public static class RegistrationDialogFragment extends DialogFragment {

        /**
         * Filled from the fragment arguments each time the dialog is created.
         */
        public ConfigFeature configFeature;

        @NotNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // getArguments is used without a null check, which works when the dialog comes from
            // getCard because that sets the bundle before show; setRetainInstance(true) keeps this
            // fragment instance across configuration changes.
            configFeature = (ConfigFeature) getArguments().get("CONFIG_FEATURE");
            setRetainInstance(true);
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // The layout is inflated without a parent because the AlertDialog.Builder attaches it
            // through setView.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.security_reg_alertdialog, null);

            builder.setView(view)
                    .setPositiveButton(getContext().getString(R.string.common__reg_dialog_positive_btn), (dialog, id) -> {
                        AnalyticsTracker.sendAnalyticsEvent(getContext(),
                                AnalyticsTracker.EventAction.BUTTON_PRESS,
                                "Registration launched from card");
                        RegistrationFlow.get(getContext()).run(RegistrationFlow.CheckPoint.CreateAccount);
                    })
                    .setNegativeButton(getContext().getString(R.string.common__reg_dialog_negative_btn), (dialog, id) -> {
                        AnalyticsTracker.sendAnalyticsEvent(getContext(),
                                AnalyticsTracker.EventAction.BUTTON_PRESS,
                                "Not now clicked on Registration dialog");
                        dialog.dismiss();
                    });
            return builder.create();
        }
    }
}
