/*
 * Builds a Play that opens a URL in a single WebViewFragment part titled with the given name. The
 * URL and the EXTERNAL flag travel as part parameters, the part is kept off the back stack, and no
 * pager transition is used.
 */
package com.fenvilix.common;

import com.fenvilix.framework.player.components.webview.WebViewFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.PartListBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.PagerTransition;

@SuppressWarnings({ "unused" }) public class WebView {

    // Defaults external to false.
    public static Play getPlay(String name, String url) {
        return getPlay(name, url, false);
    }

    public static Play getPlay(String name, String url, boolean external) {
        return PlayBuilder.Builder().addParts(PartListBuilder
                .Builder()
                .add(PartBuilder.Builder()
                        .name("")
                        .fragment(WebViewFragment.class, "")
                        .title(name)
                        .param("URL", url)
                        .backStack(false)
                        .param("EXTERNAL", external)
                        .transition(PagerTransition.None)
                        .build())
                .build()).build();
    }

}
