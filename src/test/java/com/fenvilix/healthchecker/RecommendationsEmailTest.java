package com.fenvilix.healthchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvilix.features.Device;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.start.AppTestRunner;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;

import jaltaria.fragment.EmailConfirmationFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * Recommendations from a fault check's completion screen: the recommendations for the reported
 * fault, and their e-mail to an address the screen accepts, which the server keeps with the
 * report.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = Device.QueuedJobs.class)
public class RecommendationsEmailTest {

    @Test
    public void theRecommendationsOfAFaultCheckAreMailedToAValidAddress() throws Exception {
        try (FaultStart start = new FaultStart()) {
            PlayerActivity complete = start.submitted(start.filledForm(3));
            complete.findViewById(R.id.actionButton).performClick();
            PlayerActivity summary = start.next();
            // The list leads with the server's recommendation for the reported fault.
            RecyclerView list = summary.findViewById(R.id.recommendationsRecyclerView);
            FaultStart.waitFor("the list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6);
            list.measure(0, 0);
            list.layout(0, 0, 1080, 4000);
            assertNotNull(Device.findTextContaining(list.getChildAt(0), "Battery drains quickly"));
            summary.findViewById(R.id.recommendation_email_button).performClick();
            PlayerActivity mail = start.next();

            // An address the screen refuses is not sent; a valid one is, and the confirmation
            // follows.
            TextInputLayout address = mail.findViewById(R.id.emailTextInputLayout);
            EditText field = mail.findViewById(R.id.emailEditText);
            field.setText("someone at example");
            mail.findViewById(R.id.recommendation_send_email_button).performClick();
            assertEquals(start.app.getString(R.string.recommendations__invalid_email_address), address.getError().toString());

            field.setText(" someone@example.com ");
            mail.findViewById(R.id.recommendation_send_email_button).performClick();
            FaultStart.waitFor("the confirmation", () -> mail.getFragment() instanceof EmailConfirmationFragment);
            assertNotNull(mail.findViewById(R.id.emailConfirmationDescription_text));
            JsonArray events = start.uploads("faultReport").get(0).getAsJsonObject("Body").getAsJsonArray("Events");
            assertTrue(events.toString(), events.toString().contains("\"Mail\":\"someone@example.com\""));
        }
    }
}
