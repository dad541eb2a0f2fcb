/*
 * Supplies the upsell cards that offer a feature upgrade, switching from an upsell view to an auth
 * view when the registration flow does not proceed. Both cards keep an UpsellState under the key
 * "UPSELL_" plus the feature, and each is enabled only while that state's cardView is UPSELL_VIEW.
 * On a button press the registration flow runs at the Upsell checkpoint. When run returns false,
 * the state is moved to AUTH_VIEW and saved, and an IRedrawEvent is raised through the hub. The
 * summary card adds a mandatory-registration branch and also needs the feature to be AVAILABLE and
 * the user to be registered.
 */
package com.fenvilix.core.multidevice.features.upsell;

import android.content.Context;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.fenvilix.common.cards.upsell.IUpsellCard;
import com.fenvilix.common.cards.upsell.UpsellState;
import com.fenvilix.common.cards.upsell.utils.UpsellRegisterUtils;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.common.utils.view.AutoResizeTextView;
import com.fenvilix.core.R;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.types.SummaryCard;
import com.fenvilix.framework.cardbuilder.types.SummaryCardState;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IRedrawEvent;
import com.fenvilix.framework.hub.interfaces.ICardView;

/**
 * Retrieve the upsell card view
 */
public class UpsellCard implements IUpsellCard {

    @Override
    public ICardView getCard(Context context, String title, String subtitle, String moreDetailsUrl, String moreDetails, ConfigFeature feature) {
        return new Card<>(context, R.layout.upsell_card)
                .theme(Theme.THEME_NONE)
                .state(UpsellState.class, "UPSELL_" + feature, new UpsellState())
                .enabled(card -> ((UpsellState) card.getState()).cardView == UpsellState.CardView.UPSELL_VIEW)
                .addInit((view, card) -> {
                    TextView titleTxt = view.findViewById(R.id.title);
                    titleTxt.setText(title);
                    TextView subtitleTxt = view.findViewById(R.id.subtitle);
                    // The subtitle always comes from the upsell explanation string resource.
                    subtitleTxt.setText(view.getContext().getString(R.string.common__upsell_explanation));
                    AutoResizeTextView icoTextRTV = view.findViewById(R.id.upsell_icon_text);
                    icoTextRTV.setIcoText(moreDetails);
                })
                .addClickEvent(R.id.upgradeButton, (view, card) -> {
                    // Only a false result from run changes anything; a true result leaves the card
                    // state as it is.
                    if (!RegistrationFlow.get(view.getContext()).run(RegistrationFlow.CheckPoint.Upsell)) {
                        UpsellState upsellState = (UpsellState) card.getState();
                        upsellState.cardView = UpsellState.CardView.AUTH_VIEW;
                        // The changed state is saved with setState before the event is raised, so
                        // the stored state already holds AUTH_VIEW when the redraw is requested.
                        card.setState(upsellState);
                        Hub.getInstance(card.view().getContext()).events().raiseEvent(IRedrawEvent.class);
                    }
                });
    }

    @Override
    public ICardView getSummaryCard(Context context, String title, String description, int notifColor, ConfigFeature feature) {
        return new SummaryCard(context)
                .title(title)
                .body(context.getString(R.string.common__upsell_auth_explanation))
                .titleColor(R.color.white)
                .buttonText(context.getString(R.string.common__reg_dialog_title))
                .summaryCardState(SummaryCardState.NOT_CONFIGURED)
                .state(UpsellState.class, "UPSELL_" + feature, new UpsellState())
                .addClickEvent(R.id.card_button, (view, card) -> {
                    // Settings are read through RegSettings on the application context at click
                    // time, so they reflect the values current at that moment.
                    SettingsAdapter settings = new RegSettings(context.getApplicationContext());
                    // Both conditions must hold, sign-up not allowed and the auth field hidden;
                    // UpsellRegisterUtils then chooses the next step, and the flow is not run
                    // here.
                    if (!settings.isSignUpAllowed() && settings.hideAuthField()) {
                        //Registration needed and is mandatory
                        UpsellRegisterUtils.launchRegOrUpsell(card, feature);
                    } else {
                        if (!RegistrationFlow.get(context.getApplicationContext()).run(RegistrationFlow.CheckPoint.Upsell)) {
                            // After a false run, the flow state is set to the Home checkpoint
                            // before deciding whether to show the auth view.
                            RegistrationFlow.get(context.getApplicationContext()).setState(RegistrationFlow.CheckPoint.Home);
                            // With phone-as-auth-code and phone validation both on, the state
                            // stays UPSELL_VIEW and no redraw event is raised.
                            if (settings.usePhoneAsAuthCode() && settings.isPhoneValidationOn()) {
                                //the auth code is already provided by the phone, so the auth view is not shown

                            } else {
                                UpsellState upsellState = (UpsellState) card.getState();
                                // Unlike getCard, this path checks the state for null before
                                // switching it to AUTH_VIEW.
                                if (upsellState != null) {
                                    upsellState.cardView = UpsellState.CardView.AUTH_VIEW;
                                    card.setState(upsellState);
                                    Hub.getInstance(card.view().getContext()).events().raiseEvent(IRedrawEvent.class);
                                }
                            }
                        }
                    }
                })
                .enabled(card -> ((UpsellState) card.getState()).cardView == UpsellState.CardView.UPSELL_VIEW
                        && Hub.getSettings(context).getFeatureState(feature) == ConfigFeatureState.AVAILABLE
                        && Hub.getSettings(context).getRegistered())
                .addInit((view, card) -> {
                    // Compat padding is applied only when the layout contains card_view.
                    CardView cardView = view.findViewById(R.id.card_view);
                    if (cardView != null)
                        cardView.setUseCompatPadding(true);
                });
    }
}
