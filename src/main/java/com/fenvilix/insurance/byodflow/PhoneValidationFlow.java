/*
 * Drives the phone-validation insurance flow, picking a scene from the current checkpoint and
 * launching it. Each scene later hands control back by asking this flow for the scene of a
 * checkpoint. When the scene for a checkpoint builds no parts, the flow moves on to the next
 * checkpoint instead of showing an empty play. It also maps insurance status strings to result
 * scenes and names the scene used at initialisation.
 */
package com.fenvilix.insurance.byodflow;

import android.content.Context;

import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.insurance.InsuranceFlowParent;
import com.fenvilix.insurance.scenes.ErrorFragmentScene;
import com.fenvilix.insurance.scenes.FailedFragmentScene;
import com.fenvilix.insurance.scenes.InsuranceScene;
import com.fenvilix.insurance.scenes.InsuranceStatusNavigationScene;
import com.fenvilix.insurance.scenes.PendingFragmentScene;
import com.fenvilix.insurance.scenes.StatusCompleteFragmentScene;

public class PhoneValidationFlow extends InsuranceFlowParent {

	public PhoneValidationFlow(Context context) {
		super(context);
	}

	/**
	 * Builds a play for the saved checkpoint. For example, at NextSteps, if the insurance scene
	 * yields no parts, it calls run(WarrantyPurchaseScene) and returns that result. Start and
	 * PhoneValidation show the same validation scene, and any unlisted checkpoint sends the hub
	 * home and reports true.
	 */
	@Override
	public boolean run() {

		CheckPointState cps = getCheckPointState();
		PlayBuilder pb = PlayBuilder.Builder();

		switch(cps.checkPoint)
		{
			case Start:
				pb.play(PhoneValidationScene.get().getPlay(context));

				if (pb.hasParts() == false) {
					return run(CheckPoint.NextSteps);
				}
				break;
			case PhoneValidation:
				pb.play(PhoneValidationScene.get().getPlay(context));

				if (pb.hasParts() == false) {
					return run(CheckPoint.NextSteps);
				}
				break;
			case NextSteps:
				pb.play(InsuranceScene.get().getPlay(context));

				if (pb.hasParts() == false) {
					return run(CheckPoint.WarrantyPurchaseScene);
				}
				break;
			case Eligibility:
				pb.play(InsuranceStatusNavigationScene.get().getPlay(context));

				if (pb.hasParts() == false) {
					return run(CheckPoint.Home);
				}
				break;
			default:
				hub.goHome();
				return true;
		}

		// Only a play that has parts is launched, and true means a screen was shown.
		if (pb.hasParts()) {
			launch(context, pb.build());
			return true;
		}

		return false;
	}

	/**
	 * Matching is exact and case-sensitive, so "pending" falls through to the error scene.
	 * CANCELLED and FAILED share the failed scene, and a null status throws NullPointerException
	 * from the string switch.
	 */
	@Override
	public Play getPlayForStatus(Context context, String status) {
		
		switch(status) {
			case "CANCELLED":
			case "FAILED":
				return FailedFragmentScene.get().getPlay(context);
			case "PENDING":
				return PendingFragmentScene.get().getPlay(context);
			case "INSURED":
				return StatusCompleteFragmentScene.get().getPlay(context);
		}
		
		return ErrorFragmentScene.get().getPlay(context);
	}

	@Override
	public IPlay getPlayForInit() {
		return PhoneValidationScene.get();
	}

	@Override
	public String getSceneNameForInit() {
		return "PHONEVALIDATION_SCENE";
	}

	/**
	 * Returns a new flow bound to the given context on each call.
	 */
	public static PhoneValidationFlow get(Context context) { return new PhoneValidationFlow(context); }

}
