/*
 * Assembles an intro flow into a Play. Callers chain setters that store parts, colours,
 * permissions, screen name, title and an indicator extension on public fields, then call build.
 * build reads those fields only at that moment, so every setter must run before it. build copies
 * the title onto each part and, when permissions are set, appends a permission primer part. It
 * then hands everything to a PlayBuilder together with the indicator extension, which defaults to
 * IntroPlugin, and the optional completion event.
 */
package com.fenvilix.framework.intro;

import android.content.Context;

import com.fenvilix.R;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.utils.MarkdownParser;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.extensions.controls.IndicatorPlugin;

import java.util.ArrayList;
import java.util.List;

public class Intro
{
    public static final String INTRO_ANALYTICS_TAG = "Intro";

    /**
     * Parts in the order add was called; build keeps this order and places any permission part
     * after them.
     */
    public List<Part> parts = new ArrayList<>();
    /**
     * Colour resource id, not a colour value; build passes it to PlayBuilder.actionBarColorRes
     * after addPermissionPlay has set its own action bar colour.
     */
    public int actionBarColor = R.color.transparent;
    public Context appContext;
    public UserPermission[] permissions;
    public String screenName;
    public String title;
    /**
     * Set to IntroPlugin by the constructor, so a Play gets the continue/permission button unless
     * indicator swaps in another class such as IntroSkipPlugin.
     */
    public Class<? extends IndicatorPlugin> indicatorPluginClass;

    public Intro(Context context)
    {
        // Only the application context is stored, so the builder holds no Activity;
        // addPermissionPlay later uses it for strings and app settings.
        this.appContext = context.getApplicationContext();
        this.indicatorPluginClass = IntroPlugin.class;
    }

    public static Intro Builder(Context context)
    {
        return new Intro(context);
    }

    public static String getRemoteContent(String remoteContentURL)
    {
        // Only the start of the lowercased value is tested, so "HTTP..." also matches, while plain
        // text such as "Welcome" comes back unchanged; a null argument throws on toLowerCase.
        if( !remoteContentURL.toLowerCase().startsWith("http") )
        {
            return remoteContentURL;
        }

        // The result contains "<script", which makes IntroCard's body card render it in a
        // JavaScript-enabled WebView instead of a TextView.
        return scriptIframeString.replace("$URL", remoteContentURL);
    }

    /**
     * Template for a URL body: the iframe starts at full width and 200px high, and on load
     * autoResize sets it to the framed page's scroll width and height; "$URL" is the only
     * placeholder replaced.
     */
    private final static String scriptIframeString = "<script language=\"JavaScript\">\n" +
    "function autoResize(id){\n" +
    "    var newheight;\n" +
    "    var newwidth;\n" +
    "\n" +
    "    if(document.getElementById){\n" +
    "        newheight = document.getElementById(id).contentWindow.document .body.scrollHeight;\n" +
    "        newwidth = document.getElementById(id).contentWindow.document .body.scrollWidth;\n" +
    "    }\n" +
    "\n" +
    "    document.getElementById(id).height = (newheight) + \"px\";\n" +
    "    document.getElementById(id).width = (newwidth) + \"px\";\n" +
    "}\n" +
    "</script>\n" +
    "\n" +
    "<iframe src=\"$URL\" width=\"100%\" height=\"200px\" id=\"iframe1\" marginheight=\"0\" frameborder=\"0\" onLoad=\"autoResize('iframe1');\"></iframe>";


    public Intro actionBarColorRes(int actionBarColor)
    {
        this.actionBarColor = actionBarColor;
        return this;
    }

    public Intro add(Part part)
    {
        // A null part is dropped quietly, so callers can pass an optional part without checking
        // it.
        if (part != null)
            this.parts.add(part);
        return this;
    }

    public Play build()
    {
        // Same as build(Class) with no completion event class.
        return this.build(null);
    }

    public Intro indicator(Class<? extends IndicatorPlugin> indicatorClass)
    {
        this.indicatorPluginClass = indicatorClass;
        return this;
    }

    public Intro permissions(UserPermission[] userPermissions)
    {
        this.permissions = userPermissions;
        return this;
    }

    public Intro screenName(String screenName)
    {
        this.screenName = screenName;
        return this;
    }

    public Intro title(String title)
    {
        this.title = title;
        return this;
    }

    public Play build(Class<? extends ICompleteEvent> complete)
    {
        PlayBuilder playBuilder = new PlayBuilder();

        for( int i = 0; i < parts.size(); i++ )
        {
            Part part = parts.get(i);
            // Every part gets this builder's title, even when title was never set; the returned
            // Part is what gets added.
            part = part.title(title);

            playBuilder.addPart(part);
        }

        // A null array skips the permission part; an empty array reaches addPermissionPlay, which
        // then adds nothing.
        if (permissions != null) {
            addPermissionPlay(appContext, playBuilder, permissions);
        }

        // offScreenPages receives only the caller's part count; for example, three parts plus a
        // permission part still pass 3.
        return playBuilder.screenName(screenName)
                .offScreenPages(parts.size())
                .actionBarColorRes(actionBarColor)
                .iconColorRes(R.color.black)
                .addExtension(indicatorPluginClass)
                .addEvent(complete)
                .build();
    }

    // region Intro Permissions Page

    /**
     * Intro Permissions factory
     *
     * @param permissions an array of permissions to request
     */
    public void addPermissionPlay(Context context, PlayBuilder playBuilder, final UserPermission[] permissions)
    {
        // Besides adding the primer card, this sets the PlayBuilder title to the app name and
        // passes the permissions to addPermissions, which the indicator plugin later reads back
        // from the player config.
        if (permissions != null && permissions.length > 0)
        {
            playBuilder
                    .title(new SettingsAdapter(context).getAppName())
                    .actionBarColorRes(R.color.action_bar_background)
                    .addPart(IntroCard.Builder(context)
                            .screenName("Permissions")
                            .mainTextColor(R.color.permission_header_text)
                            .bodyTextColor(R.color.permission_body_text)
                            .backgroundColor(android.R.color.white)
                            .introCardTitle(context.getString(R.string.common__permission_title))
                            .image(R.drawable.permission_primer_dialog)
                            .imageHeightDp(150)
                            .introCardHeaderText(context.getString(R.string.common__permission_subtitle))
                            .body(new MarkdownParser().getHTMLFromMarkdown(context.getString(R.string.common__permission_change_settings_message)))
                            .build())
                    .addPermissions(permissions);
        }
    }
    // endregion
}
