package com.fenvilix.features.engagement;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilix.R;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.features.engagement.database.dao.MessageDao;
import com.fenvilix.features.engagement.database.model.Message;
import com.fenvilix.framework.hub.dashboard.DashBoardPlayer;
import com.fenvilix.start.AppTestRunner;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Engagement: a stored message is a card on the dashboard; its Dismiss button deletes it.
 */
@RunWith(AppTestRunner.class)
public class EngagementCardTest {

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void aStoredMessageIsADashboardCardThatCanBeDismissed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new SettingsAdapter(app).setTagCode("TAG6");
        MessageDao messages = new MessageDao(app);
        Message message = new Message();
        message.type = Message.MESSAGE_TYPE_TRADE;
        message.action = "TradeIn";
        message.serverId = "88";
        message.title = "Trade in your phone";
        message.body = "Get up to 120 for this phone";
        message.datetime = new Date();
        message.id = messages.insert(message);

        DashBoardPlayer.run(app);
        Intent dashboard = shadowOf(app).getNextStartedActivity();
        Activity player = Robolectric.buildActivity(DashBoardPlayer.class, dashboard).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View body = withText(player.getWindow().getDecorView(), "Get up to 120 for this phone");
        assertNotNull(body);
        View card = (View) body.getParent().getParent();
        card.findViewById(R.id.dismiss_button).performClick();
        assertNull(messages.getMessage(message.id));
    }
}
