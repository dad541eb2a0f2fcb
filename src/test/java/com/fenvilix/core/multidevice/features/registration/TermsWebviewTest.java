package com.fenvilix.core.multidevice.features.registration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;

import com.fenvilix.diagnostics.features.registration.fragments.TermsWebviewFragment;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The licence agreement shown before registration: a page short enough to fit on the screen,
 * which the user cannot scroll, still lets the user continue once it has loaded.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = TermsWebviewTest.ShortPage.class)
public class TermsWebviewTest {

    /** A loaded page of some content that fits in the view (Robolectric's WebView has none). */
    @Implements(WebView.class)
    public static class ShortPage extends ShadowWebView {
        @Implementation
        protected int getContentHeight() {
            return 200;
        }
    }

    @Test
    public void aShortAgreementCanBeAccepted() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PlayerActivity.run(app, new PlayBuilder()
                .addPart(PartBuilder.Builder().fragment(TermsWebviewFragment.class, "TermsWebView").param("URL", "https://example.com/eula").build())
                .build());
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        Waits.until("the agreement", () -> player.getFragment() instanceof TermsWebviewFragment);
        TermsWebviewFragment terms = (TermsWebviewFragment) player.getFragment();

        // the page loads, all of it in view
        shadowOf(terms.mWebView).performSuccessfulPageLoadClientCallbacks();
        terms.mWebView.loadUrl("https://example.com/eula");
        shadowOf(player.getMainLooper()).idle();
        assertTrue(terms.continueButton.isEnabled());
    }
}
