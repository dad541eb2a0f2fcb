/*
 * Turns the stored device-guide URL template into a concrete URL and wraps it in a drawer item.
 * getFormattedUrl reads the template from DeviceGuideSettings and substitutes the current language
 * and device model. getDeviceGuide builds a DrawerItem whose command runs a single-part play in
 * PlayerActivity, showing WebViewFragment with that URL and a close button. The URL is computed
 * only when the item is clicked.
 */
package com.fenvilix.core.deviceguides;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.core.R;
import com.fenvilix.framework.hub.data.drawer.DrawerItem;
import com.fenvilix.framework.hub.interfaces.ICommand;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.components.webview.WebViewFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.PagerTransition;

import java.util.Locale;

public class DeviceGuideContent {
    public Context context;

    public DeviceGuideContent(Context context) {
        this.context = context;
    }

    /**
     * A null or empty template returns "". Otherwise every {language_code} becomes the default
     * locale's language and every {device_model} becomes the model with each whitespace character
     * turned into '+'. For example, "guides/{language_code}/{device_model}" with language "en" and
     * model "Pixel 7 Pro" becomes "guides/en/Pixel+7+Pro".
     */
    public String getFormattedUrl() {
        DeviceGuideSettings deviceGuideSettings = new DeviceGuideSettings(context);

        String url = deviceGuideSettings.getGuidesUrl();

        if (TextUtils.isEmpty( url )) {
            return "";
        }

        String languageCode = Locale.getDefault().getLanguage();
        // \s is replaced one character at a time, so two spaces in a row become "++".
        String device = DeviceUtils.getDeviceModel().replaceAll( "\\s", "+" );

        return url
                .replace( "{language_code}", languageCode )
                .replace( "{device_model}", device );
    }

    /**
     * A convenience overload that creates the DeviceGuideContent from the same context.
     */
    public static DrawerItem getDeviceGuide(Context context) {
        DeviceGuideContent deviceGuideContent = new DeviceGuideContent( context );
        return getDeviceGuide( deviceGuideContent, context );
    }

    public static DrawerItem getDeviceGuide(final DeviceGuideContent guideContent, Context context) {
        ICommand command = new ICommand() {
            @Override
            public void execute(Context context) {
                // getFormattedUrl runs here, on each click, so settings saved by
                // DeviceGuideConfigEvent after the item was built are still picked up. This
                // context is the one passed to execute, not the outer one.
                PlayerActivity.run( context, PlayBuilder.Builder()
                        .addPart(
                                PartBuilder
                                        .Builder()
                                        .fragment( WebViewFragment.class, "Device Guides" )
                                        .title( context.getString( R.string.common__device_guides_title ) )
                                        .param( "URL", guideContent.getFormattedUrl() )
                                        .actionBarClose( true )
                                        .transition( PagerTransition.None )
                                        .build()
                        ).build()
                );
            }
        };
        // The drawer title is resolved once, from the context given to getDeviceGuide.
        return DrawerItem.Builder
                .drawerItem( context.getString( R.string.common__device_guides_title ), R.drawable.ic_settings )
                .run( command );
    }
}
