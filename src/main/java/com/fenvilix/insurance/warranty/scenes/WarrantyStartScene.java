/*
 * Assembles the activation sequence that WarrantyFlow plays at its Start checkpoint and also
 * returns from getPlayForInit. getPlay adds eight parts in a fixed order: activation code, proof
 * of purchase, receipt capture, device choice, device confirmation, confirmation screen, contact
 * details and address. Five of them come from helper methods that each build one Part. The three
 * inline parts share portrait orientation, no pager transition and disabled back navigation.
 */
package com.fenvilix.insurance.warranty.scenes;

import android.content.Context;

import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.insurance.R;
import com.fenvilix.insurance.confirmflow.views.ChooseDeviceFragment;
import com.fenvilix.insurance.confirmflow.views.ConfirmDeviceFragment;
import com.fenvilix.insurance.confirmflow.views.ConfirmScreenFragment;
import com.fenvilix.insurance.warranty.views.CaptureReceiptFragment;
import com.fenvilix.insurance.warranty.views.WarrantyActivationCodeFragment;
import com.fenvilix.insurance.warranty.views.WarrantyContactAddressFragment;
import com.fenvilix.insurance.warranty.views.WarrantyContactDetailsFragment;
import com.fenvilix.insurance.warranty.views.WarrantyProofPurchaseFragment;

public class WarrantyStartScene implements IPlay {

    @Override
    public Play getPlay(Context context) {

        PlayBuilder builder = new PlayBuilder();

        // This is the first part of the play, with back stack and action-bar back off. The
        // proof-of-purchase and receipt parts that follow turn both of them on.
        PartBuilder warrantyActivationPart = PartBuilder.Builder().fragment(WarrantyActivationCodeFragment.class, "WARRANTY_ACTIVATION_CODE")
                .orientation(Orientation.Portrait).transition(PagerTransition.None).title(context.getString(R.string.common__app_name_title))
                .actionBarBack(false).backStack(false);
        builder.addPart(warrantyActivationPart.build());
        // Parts are added in sequence, with the device parts after receipt capture and before the
        // confirmation screen. Reordering these calls reorders the play.
        builder.addPart(getProofPurchasePart(context));
        builder.addPart(getCaptureReceiptPart(context));
        builder.addPart(getChooseDevicePart(context));
        builder.addPart(getConfirmDevicePart(context));
        builder.addPart(getConfirmScreenPart(context));
        builder.addPart(PartBuilder.Builder().fragment(WarrantyContactDetailsFragment.class, "WARRANTY_CONTACT_DETAILS")
                .orientation(Orientation.Portrait).transition(PagerTransition.None).title(context.getString(R.string.common__app_name_title))
                .actionBarBack(false).backStack(false).build());

        builder.addPart(PartBuilder.Builder().fragment(WarrantyContactAddressFragment.class, "WARRANTY_ADDRESS_DETAILS")
                .orientation(Orientation.Portrait).transition(PagerTransition.None).title(context.getString(R.string.common__app_name_title))
                .actionBarBack(false).backStack(false).build());

        return builder.build();
    }

    /**
     * Both the tag and the name are "ChooseDevice". Back stack and action-bar back are off here,
     * unlike the two receipt-related parts just before it.
     */
    public Part getChooseDevicePart(Context context) {

        PartBuilder builder = PartBuilder.Builder();

        builder.fragment(ChooseDeviceFragment.class, "ChooseDevice");
        builder.orientation(Orientation.Portrait);
        builder.name("ChooseDevice");
        builder.title(context.getString(R.string.common__app_name_title));
        builder.actionBarBack(false);
        builder.backStack(false);

        return builder.build();

    }

    /**
     * Same shape as getChooseDevicePart, with tag and name "ConfirmDevice" and back navigation
     * off.
     */
    public Part getConfirmDevicePart(Context context) {

        PartBuilder builder = PartBuilder.Builder();

        builder.fragment(ConfirmDeviceFragment.class, "ConfirmDevice");
        builder.orientation(Orientation.Portrait);
        builder.name("ConfirmDevice");
        builder.title(context.getString(R.string.common__app_name_title));
        builder.actionBarBack(false);
        builder.backStack(false);

        return builder.build();

    }

    /**
     * Turns the back stack and action-bar back on again; it is the only part after receipt capture
     * that does so.
     */
    public Part getConfirmScreenPart(Context context) {

        PartBuilder builder = PartBuilder.Builder();

        builder.fragment(ConfirmScreenFragment.class, "ConfirmScreen");
        builder.orientation(Orientation.Portrait);
        builder.name("ConfirmScreen");
        builder.title(context.getString(R.string.common__app_name_title));
        builder.actionBarBack(true);
        builder.backStack(true);

        return builder.build();

    }

    /**
     * Back navigation is enabled here and in getCaptureReceiptPart, the two parts that directly
     * follow the activation code.
     */
    public Part getProofPurchasePart(Context context) {

        PartBuilder builder = PartBuilder.Builder();

        builder.fragment(WarrantyProofPurchaseFragment.class, "ProofPurchase");
        builder.orientation(Orientation.Portrait);
        builder.name("ProofPurchase");
        builder.title(context.getString(R.string.common__app_name_title));
        builder.actionBarBack(true);
        builder.backStack(true);

        return builder.build();

    }

    /**
     * Unlike the other helpers, this sets no name, only the tag "CaptureReceipt".
     * CaptureReceiptScene builds its own part for this fragment under "Capture Receipt", with back
     * settings left at their defaults.
     */
    public Part getCaptureReceiptPart(Context context) {

        PartBuilder builder = PartBuilder.Builder();

        builder.fragment(CaptureReceiptFragment.class, "CaptureReceipt");
        builder.orientation(Orientation.Portrait);
        builder.title(context.getString(R.string.common__app_name_title));
        builder.actionBarBack(true);
        builder.backStack(true);

        return builder.build();

    }

    /**
     * IPlay Interface
     **/
    public static IPlay get() {
        return new WarrantyStartScene();
    }

}
