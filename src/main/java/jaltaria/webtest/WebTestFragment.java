/*
 * Shows a WebView that runs browser tests from a URL kept in string resources. onCreateView
 * configures the WebView and loads the page at once if camera permission is held. Otherwise it
 * requests camera, storage and phone-state permissions with code 101, and
 * onRequestPermissionsResult loads the page only when camera is granted.
 */
package jaltaria.webtest;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.components.webview.WebClient;
import com.fenvilix.healthchecker.R;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class WebTestFragment extends PlayerBaseFragment {

    public Context context;
    public WebView webView;

    public final void loadTestPage() {
        webView.loadUrl(getString(R.string.browser_tests_url));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.webview_tests_fragment,
                container, false);

        webView = v.findViewById(R.id.webview);

        context = getContext();

        // Lets pages in this WebView set and send third-party cookies.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        webView.setWebViewClient(new WebClient());

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Grants every resource a page asks for, such as camera or microphone, without
                // prompting; the app's own camera permission still gates the hardware.
                request.grant(request.getResources());
            }
        });

        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // Lets test media play without a tap.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.getSettings().setJavaScriptEnabled(true);
        // Null restores the WebView's default user agent, which is logged below.
        webView.getSettings().setUserAgentString(null);
        webView.getSettings().setDomStorageEnabled(true);
        // Together these lay the page out at its viewport width and zoom out to fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setClickable(true);

        webView.setPadding(0,0,0,0);

        Timber.d("setUA: " + webView.getSettings().getUserAgentString());

        // Camera permission already granted, load the test page.
        if (hasCameraPermission(context)) {
            loadTestPage();
        }

        // Camera permission has not been granted yet, request it.
        else {
            requestCameraPermissions(getActivity());
        }

        return v;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 101 is the request code used in requestCameraPermissions.
        if (requestCode == 101) {
            boolean granted = false;
            // Only the camera result decides; denied storage or phone permissions do not block
            // loading, and empty arrays from a cancelled request leave granted false.
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (Manifest.permission.CAMERA.equals(permissions[i])) {
                    granted = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
                }
            }

            if (granted) {
                loadTestPage();
            }
        }
    }

    public static boolean hasCameraPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestCameraPermissions(Activity activity) {
        // Camera, external storage and phone state are requested in one dialog under code 101.
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.READ_PHONE_STATE);

        ActivityCompat.requestPermissions(activity, permissions.toArray(new
                String[permissions.size()]), 101);
    }
}
