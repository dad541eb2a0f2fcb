package com.fenvilix.phonevalidation;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.phonevalidation.ui.PhoneNumEntryFragment;
import com.fenvilix.phonevalidation.ui.VerifyCodeFragment;
import com.fenvilix.start.Waits;

import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The phone validation screens as a user goes through them: the number, then on the code screen
 * first a wrong code, which is refused, then the code the server sent by SMS.
 */
public final class PhoneSteps {
    private PhoneSteps() {
    }

    public static void verify(PlayerActivity player, StubServer server, String number) throws InterruptedException {
        Waits.until("the phone number screen", () -> player.getFragment() instanceof PhoneNumEntryFragment);
        ((EditText) player.findViewById(R.id.phone_num_edittext)).setText(number);
        player.findViewById(R.id.next_button).performClick();

        Waits.until("the code screen", () -> player.getFragment() instanceof VerifyCodeFragment);
        String sent = server.lastPhoneCode(Hub.getSettings(player).getTagCode());
        StringBuilder wrong = new StringBuilder();
        for (char digit : sent.toCharArray())
            wrong.append((char) ('0' + (digit - '0' + 1) % 10));
        enterCode(player, wrong.toString());
        Waits.until("the wrong code refused", () -> message() != null);
        assertEquals(player.getString(R.string.common__code_invalid_error), message());
        ShadowDialog.getLatestDialog().dismiss();
        enterCode(player, sent);
    }

    private static void enterCode(PlayerActivity player, String code) {
        int[] boxes = {R.id.codeEditText1, R.id.codeEditText2, R.id.codeEditText3, R.id.codeEditText4, R.id.codeEditText5, R.id.codeEditText6};
        for (int i = 0; i < boxes.length; i++)
            ((EditText) player.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        player.findViewById(R.id.codeSubmitBtn).performClick();
    }

    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog != null && dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
        return message != null ? message.getText().toString() : null;
    }
}
