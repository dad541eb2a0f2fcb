/*
 * Registers the registration scenes under string keys, starts a RegistrationFlow at a checkpoint
 * picked from the first requested scene name, and offers a reminder card while the device is not
 * registered. initialise must run before launch, because launch uses the registrationFlow field
 * that initialise creates. The UPSELL key resolves to phone verification or policy verification
 * from RegSettings.usePhoneAsAuthCode, and launch applies the same rule by reading the setting
 * again. getSummaryCards needs no initialise call, since its button builds its own flow.
 */
package com.fenvilix.core.multidevice.features;

import android.content.Context;

import androidx.cardview.widget.CardView;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.core.R;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.core.multidevice.features.registration.plays.scenes.CreateAccountScene;
import com.fenvilix.core.multidevice.features.registration.plays.scenes.DeviceManagementScene;
import com.fenvilix.core.multidevice.features.registration.plays.scenes.FeatureScene;
import com.fenvilix.core.multidevice.features.registration.plays.scenes.LibraryCodeVerifyScene;
import com.fenvilix.core.multidevice.features.registration.plays.scenes.LogInScene;
import com.fenvilix.core.multidevice.features.registration.plays.scenes.PermissionsScene;
import com.fenvilix.core.multidevice.features.registration.plays.scenes.PhoneVerifyScene;
import com.fenvilix.core.multidevice.features.registration.plays.scenes.PolicyVerifyScene;
import com.fenvilix.core.multidevice.features.registration.plays.scenes.RegSuccessScene;
import com.fenvilix.core.multidevice.features.registration.plays.scenes.SplashScene;
import com.fenvilix.core.multidevice.features.registration.plays.scenes.StaffLoginScene;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.framework.cardbuilder.CardBuilder;
import com.fenvilix.framework.cardbuilder.types.SummaryCard;
import com.fenvilix.framework.cardbuilder.types.SummaryCardState;
import com.fenvilix.framework.hub.FeatureBase;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.interfaces.ICardView;

import java.util.List;

public class RegistrationFeature extends FeatureBase {
	public static final String ID = "Registration";

	public static final String SPLASH_SCENE = "SPLASH";
	public static final String CREATE_ACCOUNT_SCENE = "CREATEACCOUNT";
	public static final String PHONE_VERIFY_SCENE = "PHONEVERIFY";
	public static final String POLICY_VERIFY_SCENE = "POLICYVERIFY";
	public static final String LOGIN_SCENE = "LOGIN";
	public static final String DEVICE_MANAGEMENT_SCENE = "DEVICEMANAGEMENT";
	public static final String REGISTRATION_SUCCESS = "REGSUCCESS";
	public static final String GATEWAY_SCENE = "GATEWAY";
	public static final String STAFF_LOGIN_SCENE = "STAFFLOGIN";
	public static final String FEATURE_SCENE = "FEATUREINTROSCENE";
	public static final String PERMISSIONS_SCENE = "PERMISSIONSSCENE";
	public static final String UPSELL_SCENE = "UPSELLSCENE";
	public static final String CODE_VERIFY_SCENE = "CODEVERIFY";

	/**
	 * Null until initialise runs, so calling launch first throws a NullPointerException.
	 */
	public RegistrationFlow registrationFlow;

	public RegistrationFeature(Context context) {
		super(context);
	}

	@Override
	public String getFeatureId() {
		return ID;
	}

	@Override
	public String getPageTitle() {
		return ID;
	}

	@Override
	public void initialise() {
		this.registrationFlow = new RegistrationFlow(this.context);

		// Each key maps to the scene instance returned by that scene's get(), and several keys can
		// point at the same scene.
		setScene(SPLASH_SCENE, SplashScene.get());
		setScene(CREATE_ACCOUNT_SCENE, CreateAccountScene.get());
		setScene(PHONE_VERIFY_SCENE, PhoneVerifyScene.get());
		setScene(POLICY_VERIFY_SCENE, PolicyVerifyScene.get());
		setScene(LOGIN_SCENE, LogInScene.get());
		setScene(DEVICE_MANAGEMENT_SCENE, DeviceManagementScene.get());
		setScene(REGISTRATION_SUCCESS, RegSuccessScene.get());
		setScene(STAFF_LOGIN_SCENE, StaffLoginScene.get());
		setScene(FEATURE_SCENE, FeatureScene.get());
		setScene(PERMISSIONS_SCENE, PermissionsScene.get());
		setScene(CODE_VERIFY_SCENE, LibraryCodeVerifyScene.get());

		RegSettings settings = new RegSettings(context);
		// The setting is read once here, so this mapping keeps the choice made at initialise time,
		// while launch reads the setting again on each UPSELL request.
		setScene(UPSELL_SCENE, settings.usePhoneAsAuthCode() ? PhoneVerifyScene.get() : PolicyVerifyScene.get());
		// Both aliases contain "SignUp", so launch sends either name to the CreateAccount
		// checkpoint rather than looking it up as a plain scene.
		setScene("NoPinSignUp", CreateAccountScene.get());
		setScene("SignUp", CreateAccountScene.get());
	}

	@Override
	public void shutDown() {

	}

	@Override
	public boolean launch(String... scenes) {
		// Only scenes[0] is examined, and a null first entry throws. The "SignUp" test is a
		// case-sensitive substring match, so "NoPinSignUp" matches and "signup" does not, while
		// the later tests ignore case, so "phoneverify" matches PHONE_VERIFY_SCENE.
		if (scenes != null && scenes.length > 0) {
			if (scenes[0].contains("SignUp")) {
				this.registrationFlow.run(RegistrationFlow.CheckPoint.CreateAccount);
				return true;
			} else if (scenes[0].equalsIgnoreCase(PHONE_VERIFY_SCENE)) {
				this.registrationFlow.run(RegistrationFlow.CheckPoint.Verify);
				return true;
			} else if (scenes[0].equalsIgnoreCase(POLICY_VERIFY_SCENE)) {
				this.registrationFlow.run(RegistrationFlow.CheckPoint.VerifyPolicy);
				return true;
			} else if (scenes[0].equalsIgnoreCase(CODE_VERIFY_SCENE)) {
				this.registrationFlow.run(RegistrationFlow.CheckPoint.CodeVerify);
				return true;
			} else if (scenes[0].equalsIgnoreCase(UPSELL_SCENE)) {
				if (new RegSettings(this.context).usePhoneAsAuthCode()) {
					this.registrationFlow.run(RegistrationFlow.CheckPoint.Verify);
				} else {
					this.registrationFlow.run(RegistrationFlow.CheckPoint.VerifyPolicy);
				}
				return true;
			}
		}

		// Reached with no names or an unmatched one, for example LOGIN_SCENE, and the flow then
		// runs from its default start; launch reports true on every path.
		this.registrationFlow.run();

		return true;
	}

	@Override
	public List<ICardView> getSummaryCards() {
		ISettings settings = Hub.getSettings(this.context);

		// A registered device gets null rather than an empty list.
		if (settings.getRegistered()) {
			return null;
		}

		return new CardBuilder().add(new SummaryCard(this.context)
				.title(this.context.getString(R.string.registration__reg_reminder_title))
				.summaryCardState(SummaryCardState.NOT_REGISTERED)
				.body(this.context.getString(R.string.registration__reg_reminder_text))
				.buttonText(this.context.getString(R.string.common__reg_dialog_title))
				.addClickEvent(R.id.card_button, (view, card) -> {
					// The click handler builds a fresh flow from the context instead of using the
					// registrationFlow field.
					new RegistrationFlow(this.context).run(RegistrationFlow.CheckPoint.CreateAccount);
				})
				.addInit((view, card) -> {
					final CardView cardView = view.findViewById(R.id.card_view);
					// Compat padding is skipped when the inflated card has no view with this id.
					if (cardView != null) {
						cardView.setUseCompatPadding(true);
					}
				})
		).build();
	}
}
