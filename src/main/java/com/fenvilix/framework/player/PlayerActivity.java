/*
 * Runs a Play as a paged screen flow: a stack of Instance objects holds the plays, and the top
 * one, current, feeds a CustomViewPager that shows its parts. onCreate either restores the stack
 * and scratch pad from the saved bundle and calls start(), or checks the launch intent and passes
 * its Play to nav().launch. start() merges config params into the shared ScratchPad, builds events
 * and the pager, attaches extensions, draws the action bar and selects current.position. After
 * that, page changes write current.position and call refresh(). Back presses, menu items,
 * permission results and activity results reach the extension hooks first and then the current
 * fragment. A license pin is also looked for in the launch link, a dynamic link or the clipboard.
 */
package com.fenvilix.framework.player;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.CustomViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.MenuItemCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.installations.FirebaseInstallations;
import com.fenvilix.R;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.ping.PingReceiver;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.utils.LocaleHelper;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.common.utils.view.BezierView;
import com.fenvilix.common.utils.view.FontUtils;
import com.fenvilix.framework.analytics.Analytics;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.player.data.Config;
import com.fenvilix.framework.player.data.MenuEntry;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayStats;
import com.fenvilix.framework.player.data.ScratchPad;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.events.ICloseEvent;
import com.fenvilix.framework.player.extensions.ExtensionManager;
import com.fenvilix.framework.player.interfaces.INav;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.mikepenz.iconics.IconicsDrawable;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Stack;

import org.jetbrains.annotations.NotNull;

// PlayerActivity is a base activity for playing parts. It can be launched with
// any Play instance with PlayerActivity.run.
//
@SuppressLint("LogNotTimber")
public class PlayerActivity extends AppCompatActivity implements IPlayer {

    /**
     * The Instance the screen is built from. Its position, backstack, part and config are read
     * throughout. getFragment, onResume, onPrepareOptionsMenu and unselected check it for null
     * before using it. Most other methods assume it is already set.
     */
    protected Instance current;
    /**
     * Replaced by a fresh Events object on every addEvents call, which happens once per initPager.
     * getEvents returns null until the first start.
     */
    Events events;
    CustomViewPager pager;
    /**
     * Saved whole in onSaveInstanceState and read back in onCreate. Its top element becomes
     * current on restore. start() calls extensionManager.onResume only when it holds more than one
     * instance.
     */
    protected Stack<Instance> stack;
    public final static String PLAYER_STACK = "PLAYER_STACK";
    public final static String PLAYER_PLAY = "PLAYER_PLAY";
    /**
     * Package-private bundle key. onSaveInstanceState writes the scratch pad under it and onCreate
     * reads it back.
     */
    final static String PLAYER_SCRATCH_PAD = "PLAYER_SCRATCH_PAD";
    ExtensionManager extensionManager;
    /**
     * Created empty on a valid launch and restored from the bundle after re-creation. start()
     * copies every config param into it, and a param overwrites any entry with the same key.
     */
    private ScratchPad scratchPad;
    private INav navigation;
    /**
     * Set only by setupPingReceiver. onDestroy unregisters it only when it is non-null, because
     * the restore path in onCreate returns before registering any receiver.
     */
    private PingReceiver pingReceiver;
    /**
     * Created by initPager. start() posts a call to it, so initPager must have run before that
     * call executes.
     */
    private PageChangeListener pageChangeListener;
    private static final String TAG = "PlayerActivity";

    /**
     * Pads the main content by the system bar and display cutout insets.
     */
    private void applyDisplayCutouts() {
        // Pads only the left and right edges; top and bottom stay at 0. For example, a cutout 80px
        // wide on the left in landscape gives a left padding of 80. Returning CONSUMED stops these
        // insets from being passed on to child views.
        ViewCompat.setOnApplyWindowInsetsListener(
                findViewById(R.id.main_content),
                (v, insets) -> {
                    Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                    v.setPadding(systemInsets.left, 0, systemInsets.right, 0);
                    return WindowInsetsCompat.CONSUMED;
                });
    }

    /**
     * Entry point to run the player with a play instance. If you want
     * to subclass the player activity and supply it's own intent then
     * call this method.
     *
     * @param target The player activity type.
     */
    public static void run(Class<? extends PlayerActivity> target, Context context, Play play)
    {
        // A null play or a play with no parts returns silently, and the caller gets no signal that
        // nothing started.
        if (play == null || play.getParts().isEmpty()) return;

        Intent intent = new Intent(context, target);
        intent.putExtra(PLAYER_PLAY, play);
        // FLAG_ACTIVITY_NEW_TASK lets callers pass a non-activity context such as the application
        // context; without it, startActivity from such a context throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Subclasses can override this to supply another layout. onCreate and setActionBar look up ids
     * such as pager, toolbar, main_content, appbar, actionBarIcon and actionBarTitleView in it.
     */
    public int getLayout() {
        return R.layout.activity_player;
    }

    public static void run(Context context, Play play)
    {
        // Same as the three-argument run with PlayerActivity itself as the target class.
        run(PlayerActivity.class, context, play);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Only on API 25 and below, the locale language is forced to "es" while the default
        // country is kept, so en_US becomes es_US. Newer versions pass the configuration through
        // unchanged.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            String country = Locale.getDefault().getCountry();
            Locale locale = new Locale("es", country);
            overrideConfiguration.setLocale(locale);
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    /**
     * Calls Activity.finish directly. This skips the overridden finish(), which only forwards to
     * nav().complete().
     */
    public void activityFinish() {
        super.finish();
    }

        /* Lifecycle */

    @Override
    public AppCompatActivity getActivity() { return this; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this comes first.
        supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY);
        LocaleHelper.setLocale(this);
        EdgeToEdge.enable(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On API 29 and above this turns off the system contrast scrim behind the navigation
            // bar, so the edge-to-edge content shows through.
            getWindow().setNavigationBarContrastEnforced(
                    false);
        }

        super.onCreate(savedInstanceState);

        setContentView(getLayout());

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);

        extensionManager = ExtensionManager.create(getSupportFragmentManager());

        navigation = new PlayerNavigator(this);

        pager = findViewById(R.id.pager);

        setSupportActionBar(findViewById(R.id.toolbar));

        applyDisplayCutouts();

        // Restore path: the stack and scratch pad come from onSaveInstanceState, and setup then
        // ends here. The ping receiver, dynamic link and installation ID steps below are skipped
        // on this path.
        if (savedInstanceState != null) {
            SerializableHolder holder = (SerializableHolder) savedInstanceState.get(PLAYER_STACK);

            // A saved bundle without the holder key fails hard, because there is no play to
            // rebuild from.
            if (holder == null)
                throw new RuntimeException("Stack not found");

            stack = (Stack<Instance>) holder.getObject();

            scratchPad = (ScratchPad)savedInstanceState.get(PLAYER_SCRATCH_PAD);

            // A null stack leaves current null, and the activity stays without a pager adapter.
            // onResume and onPrepareOptionsMenu then take their null-current branches.
            if (stack == null) return;

            // Calling peek on an empty stack throws EmptyStackException.
            current = stack.peek();

            start();

            return;
        }

        Bundle bundle = getIntent().getExtras();

        // When validation fails, stack and scratchPad stay null and no play is launched, but the
        // remaining setup still runs.
        if (validateExtras(bundle)) {
            stack = new Stack<>();
            scratchPad = new ScratchPad();
            nav().launch((Play)bundle.getSerializable(PLAYER_PLAY));
        }

        // Any exception from registering the receiver or from the link lookup is printed and
        // swallowed, so onCreate goes on.
        try {
            setupPingReceiver();
            // The link lookup runs only when both earlyPinEntry and isSdk are false.
            if(!getApplicationContext().getResources().getBoolean(R.bool.earlyPinEntry)
                    && !getApplicationContext().getResources().getBoolean(R.bool.isSdk)) {
                doFirebaseDynamicLink();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // The installation ID is only fetched and logged, and only in non-SDK builds.
        if (!getApplicationContext().getResources().getBoolean(R.bool.isSdk)) {
            getFirebaseInstallationId();
        }
    }

    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    private void setupPingReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fenvilix.core.PING");
        filter.addAction("android.intent.action.BOOT_COMPLETED");
        filter.addAction("android.intent.action.QUICKBOOT_POWERON");
        PingReceiver pingReceiver = new PingReceiver();
        this.pingReceiver = pingReceiver;
        // On API 26 and above the overload that takes flags is used, with RECEIVER_NOT_EXPORTED.
        // Older versions use the two-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            getActivity().registerReceiver(pingReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else {
            getActivity().registerReceiver(pingReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        if (pingReceiver != null) getActivity().unregisterReceiver(pingReceiver);
        super.onDestroy();
    }

    private boolean validateExtras(Bundle bundle) {
        // Returns true only when the bundle holds a non-null Play under PLAYER_PLAY and hasParts()
        // reports parts. Each check reads the extra again from the bundle.
        return bundle != null && bundle.containsKey(PLAYER_PLAY) && bundle.getSerializable(PLAYER_PLAY) != null
                && bundle.getSerializable(PLAYER_PLAY) instanceof Play && ((Play) Objects.requireNonNull(bundle.getSerializable(PLAYER_PLAY))).hasParts();
    }

    /**
     * Requires current, stack and scratchPad to be set. The order matters: initPager creates
     * events, the adapter and pageChangeListener. Extensions attach to that pager, and selectItem
     * then moves the pager to current.position.
     */
    public void start() {
        View root = findViewById(R.id.coordinator_layout);

        if (root != null)
            root.setBackgroundColor(ResourcesCompat.getColor(getResources(), current.getConfig().getBackgroundColor(), getTheme()));

        // Params are copied on every start, so a restored or relaunched play overwrites any
        // scratch-pad entries with the same keys.
        for (String key : current.getConfig().getParams().keySet()) {
            scratchPad.put(key, current.getConfig().getParams().get(key));
        }

        current.getConfig().getAppBarLayout();

        initPager();

        extensionManager.addPlayExtensions(this, current).onStart(this);

        // Only for a play launched over another one, where the stack size is at least 2, are the
        // extensions also told to resume.
        if (stack.size() > 1)
            extensionManager.onResume(this);

        setActionBar();

        extensionManager.bind(this, current);

        selectItem();

        // Posting defers the call until after this method returns, so the selection logic runs for
        // the starting page even when setCurrentItem reports no change. For example, position 0 on
        // a fresh adapter is already the current item.
        pager.post(() -> pageChangeListener.onPageSelected(current.position));

        FirebaseColor.detectViews(this);
        FirebaseColor.updateToolbarAndStatusBarColor(this);
    }

    /**
     * This IPlayer method and the others below only forward to nav(), which holds the navigation
     * behaviour.
     */
    @Override
    @Deprecated
    public void launch(Play play) {
        nav().launch(play);
    }

    @Override
    @Deprecated
    public void replace(Play play) {
        nav().replace(play);
    }

    @Override
    public void goPart(String screenName) { nav().goPart(screenName); }

    @Override
    public INav nav() {
        return navigation;
    }

    @Override
    public Events getEvents() {
        return events;
    }

    @Override
    @Deprecated
    public void stop() {
        nav().shutDown();
    }

    @Override
    public void refresh() {
        nav().refresh();
    }

    @Override
    @Deprecated
    public IPlayer backStack(boolean enabled) {
        nav().backStack(enabled);
        return this;
    }

    @Override
    @Deprecated
    public void finish(boolean cancelled) {
        // A true flag maps to nav().cancel() and a false flag maps to nav().complete().
        if (cancelled)
            nav().cancel();
        else
            nav().complete();
    }

    /**
     * Overridden so that finish() ends the play through nav().complete() rather than closing the
     * activity. Use activityFinish to close it directly.
     */
    @Override
    public void finish() {
        nav().complete();
    }

    @Override
    @Deprecated
    public void goBack() {
        nav().goBack();
    }

    @Override
    @Deprecated
    public void goNext() {
        nav().goNext();
    }

    public void update(Play play) {
        // An empty or null play shows the whoops snackbar and leaves the current play untouched.
        if (!validatePlay(play)) return;

        current.update(play);

        // Extensions are stopped and removed before the adapter gets the updated instance. They
        // are started again afterwards, and refresh() then redraws.
        extensionManager.onStop(this).remove(this);

        PlayerPagerAdapter adapter = (PlayerPagerAdapter)pager.getAdapter();

        adapter.update(current);

        extensionManager.onStart(this);

        refresh();
    }

    @Override
    public PlayStats getPlayStats() {
        // Builds a new PlayStats from current on every call.
        return new PlayStats(current);
    }

    @Override
    public Part getPart() { return current.getPart(); }

    @Override
    public Fragment getFragment() {
        // The adapter is read before the null check, so this needs initPager to have set it. With
        // current null the method returns null.
        PlayerPagerAdapter adapter = (PlayerPagerAdapter)pager.getAdapter();

        if (current == null) return null;

        return adapter.getFragment(current.position);
    }

    @Override
    public Config getConfig() {
        return current.getConfig();
    }

    @Override
    public ScratchPad getScratchPad() {
        return scratchPad;
    }

    /**
     * Returns true for a play with at least one part. Otherwise it shows an indefinite snackbar
     * that closes only when OK is tapped, and returns false.
     */
    public boolean validatePlay(Play play) {
        if (play != null && !play.getParts().isEmpty()) return true;

        Snackbar snackbar = SnackBarProvider.createSnackBar(findViewById(android.R.id.content), getString(R.string.common__whoops), Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(getString(R.string.common__ok_upper), (View view) -> snackbar.dismiss()).show();

        return false;
    }

    @Override
    public void onResume(){
        super.onResume();

        // When no play is loaded, the extension hooks and analytics are skipped, but the toolbar
        // colours are still refreshed.
        if (current != null) {
            extensionManager.getHooks().onResume(this);

            extensionManager.bind(this, current);

            // A screen view is sent only when the instance has a non-empty screen name.
            if (!TextUtils.isEmpty(current.getScreenName())) {
                Analytics.getInstance(getApplicationContext()).sendScreenView(this, current.getScreenName());
            }
        }

        FirebaseColor.detectViews(this);
        FirebaseColor.updateToolbarAndStatusBarColor(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        extensionManager.onStop(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        extensionManager.getHooks().onPause(this);
        // The secondary colour comes from resources unless the remote colour config is
        // customisable. It is stored in the static BezierView field, so every BezierView shares
        // it.
        int secondaryColor = getBaseContext().getResources().getColor(R.color.secondary_color);
        if (FirebaseColor.isCustomisable(getBaseContext())) {
            secondaryColor = FirebaseColor.configValues.getSecondaryColor();
        }
        BezierView.secondaryColor = secondaryColor;
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        // onCreate expects exactly this key and SerializableHolder type on restore and throws if
        // the holder is missing.
        outState.putSerializable(PLAYER_STACK, new SerializableHolder(stack));
        outState.putSerializable(PLAYER_SCRATCH_PAD, scratchPad);
        // The extension hooks can add their own entries before the superclass saves view state.
        extensionManager.getHooks().onSaveInstanceState(this, outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttachFragment(@NotNull Fragment fragment) {
        // Every IPlayFragment gets this activity as its player when attached, including fragments
        // that the fragment manager re-creates after a restore.
        if (fragment instanceof IPlayFragment) {
            ((IPlayFragment)fragment).attachPlayer(this);
        }

        super.onAttachFragment(fragment);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results go to the extension hooks first, then only to the fragment at current.position,
        // not to other pages.
        extensionManager.getHooks().onRequestPermissionsResult(this, requestCode, permissions, grantResults);

        Fragment fragment = getFragment();

        if (fragment != null)
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // As with permissions, the hooks see the result before the current page's fragment does.
        extensionManager.getHooks().onActivityResult(this, requestCode, resultCode, data);
        Fragment fragment = getFragment();
        if (fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data);
    }

    /* Navigation */

    public void updateBackStack() {
        // Pushes the position only for parts that opt in. For example, leaving a back-stacking
        // part at position 2 pushes 2 onto the instance's backstack.
        if (current.getPart().getBackStack()) current.backstack.push(current.position);
    }

    /**
     * Returns what the current IPlayFragment's goBack() reports; false lets a page block or handle
     * back itself. A null fragment or one of another type always allows back.
     */
    private boolean canGoBack() {
        Fragment fragment = getFragment();

        if (fragment instanceof IPlayFragment) {
            IPlayFragment playFragment = (IPlayFragment)fragment;
            return playFragment.goBack();
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // A config with cancelOnBackPressed cancels the whole play instead of stepping back.
        if(current!=null && current.getConfig()!=null && current.getConfig().isCancelOnBackPressed()){
            nav().cancel();
        } else if (extensionManager.getHooks().onBackPressed(this) && canGoBack()) {

            // Reached only when the extension hooks and the current fragment both allow back.
            ISettings iSettings = new SettingsAdapter(getApplicationContext());

            FeatureCollection featureCollection = FeatureCollection.getInstance(this);
            int featureCount = featureCollection.getAllConfigFeatures().size();

            // Special case: with exactly one config feature, an empty backstack and
            // FROM_COSMETIC_QUESTIONS equal to "true" in any case, the flag is reset to "false"
            // and the hub runs RUN_TRADE_FLOW instead of going back.
            if (featureCount == 1 && current.backstack.isEmpty() && iSettings.getAttribute("FROM_COSMETIC_QUESTIONS") != null
                    && iSettings.getAttribute("FROM_COSMETIC_QUESTIONS").equalsIgnoreCase("true")) {
                iSettings.setAttribute("FROM_COSMETIC_QUESTIONS", "false");
                Hub.getInstance(getApplicationContext()).launch("DeviceTests","RUN_TRADE_FLOW");
                return;
            }

            // The disable_device_back resource suppresses the step back itself, but the launcher
            // icon check below still runs.
            if (!getResources().getBoolean(R.bool.disable_device_back))
                nav().goBack();

            Log.d(TAG,""+getPart().getActionBarBack());

            try{
                // Matches by substring on the first part's screen name, so "USDKFaultFormScreen"
                // also matches "FaultFormScreen". Any exception in this block, such as a null
                // name, is only printed.
                if(this.current.play.getScreenName().contains("Dashboard")||
                        (this.current.play.getParts().size()==1
                                && this.current.play.getParts().get(0).getScreenName().contains("EstimationScreen"))
                        ||this.current.play.getParts().get(0).getScreenName().contains("BBTIImeiIntroScreen")
                        ||this.current.play.getParts().get(0).getScreenName().contains("QuoteSelect")
                        ||this.current.play.getParts().get(0).getScreenName().contains("RetailQuote")
                        ||this.current.play.getParts().get(0).getScreenName().contains("OnlineQuote")
                        ||this.current.play.getParts().get(0).getScreenName().contains("FaultFormScreen")
                        ||this.current.play.getParts().get(0).getScreenName().contains("USDKFaultFormScreen")
                        ||this.current.play.getParts().get(0).getScreenName().contains("FaultCompleteScreen")
                        ||this.current.play.getParts().get(0).getScreenName().contains("ReturnExpired")
                        ||this.current.play.getParts().get(0).getScreenName().contains("VALIDATION_STEPS")
                        ||this.current.play.getParts().get(0).getScreenName().contains("VALIDATION_COMPLETED")
                        ||this.current.play.getParts().get(0).getScreenName().contains("VALIDATION_GOOGLE_COMPLETED")
                        ||this.current.play.getParts().get(0).getScreenName().contains("START_INSURANCE")
                        ||this.current.play.getParts().get(0).getScreenName().contains("Next Steps")
                        ||this.current.play.getParts().get(0).getScreenName().contains("PRE_SALES_FINAL_SCREEN")){
                    SettingsAdapter iSettings1 = new SettingsAdapter(getApplicationContext());
                    // The icon switch runs only when launcher_icon_set is stored and empty. A
                    // successful tmobile switch sets it to "true", so the switch is not repeated.
                    if(iSettings1.getAttribute("launcher_icon_set") !=null
                            && iSettings1.getAttribute("launcher_icon_set").isEmpty()) {
                        changeAppIcon(getApplicationContext(), iSettings1.getAppName(), iSettings1.getBrandId());
                    }
                }
            }catch (Exception  e){
                e.printStackTrace();
            }

        }
    }

    private void changeAppIcon(Context context, String appName, String brandId) {
        Log.d(TAG, "changeDeAppIcon() brandId/appName: "+brandId+"/"+appName);
        // Does nothing when both the app name and the brand id are empty.
        if (TextUtils.isEmpty(appName) && TextUtils.isEmpty(brandId)) {
            Log.e(TAG, "changeDeAppIcon() no app name or brand id");
            return;
        }

        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();

        SettingsAdapter iSettings = new SettingsAdapter(context);
        boolean bmpEnabled = iSettings.isBMPEnabled();

        // With BMP disabled the brand id is compared; with BMP enabled the app name is compared.
        // For example, BMP disabled and brand id "TMobile" matches "tmobile" because the
        // comparison ignores case.
        String brandIdAppName = (!bmpEnabled) ? brandId : appName;

        if (brandIdAppName.equalsIgnoreCase("tmobile")) {
            // For the tmobile match only, this enables the tmobile launcher alias, disables the
            // default alias and resets the component named after the package to its manifest
            // default. DONT_KILL_APP keeps the running process alive while these changes apply.
            packageManager.setComponentEnabledSetting(
                    new ComponentName(packageName, packageName + ".LauncherAliasTmobile"),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP
            );

            packageManager.setComponentEnabledSetting(
                    new ComponentName(packageName, packageName + ".LauncherAliasDefault"),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP
            );

            packageManager.setComponentEnabledSetting(
                    new ComponentName(packageName, packageName + ""),
                    PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                    PackageManager.DONT_KILL_APP
            );

            ISettings iSettings1 = new SettingsAdapter(getApplicationContext());
            // Marks the switch as done. Any value other than tmobile leaves the attribute
            // unchanged, so the check in onBackPressed can run again.
            iSettings1.setAttribute("launcher_icon_set", "true");
        }
    }

    /* Parts */

    public void initPart() {
        // Part extensions are swapped only when the manager was built for another position. For
        // example, moving from position 1 to 2 removes them and adds those of part 2, while a
        // refresh on the same position keeps them and only re-initialises the plugins.
        if (extensionManager.getPosition() != current.position)
            extensionManager.remove(this).addPartExtensions(current);

        extensionManager.initPartPlugins(this, current);

        setActionBar();

        extensionManager.getHooks().onStart(this);

        extensionManager.bind(this, current);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to onBackPressed, and the method still returns false at the end.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        // Volume keys only record a pressed flag in settings and return false, so they are
        // reported as unhandled.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            Log.d("Parent act", "vol up");
            SettingsAdapter adapter = new SettingsAdapter(getApplicationContext());
            adapter.setIsVolumeUpPressed(true);
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            SettingsAdapter adapter = new SettingsAdapter(getApplicationContext());
            adapter.setIsVolumeDownPressed(true);
            Log.d("Parent act", "vol down");
        }
        // D-pad left and right are consumed by returning true, so they are not passed on.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            Log.d("Parent act", "dpad right");
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            Log.d("Parent act", "dpad left");
            return true;
        }
        return false;
    }

    public void setActionBarTitle(String title) {
        TextView txtLeft = findViewById(R.id.actionBarTitleView);

        // Does nothing when the layout has no title view.
        if (txtLeft != null)
            txtLeft.setText(title);
    }

    public void setActionBar() {
        // Returns early when the layout set no support action bar.
        if (getSupportActionBar() == null) return;

        Part part = current.getPart();

        ImageView actionBarIcon = findViewById(R.id.actionBarIcon);
        TextView txtLeft = findViewById(R.id.actionBarTitleView);

        boolean setIcon = false;
        boolean isTitleAdded = false;

        // Order of choice: a logo icon from the part or the config, then the part's title, then a
        // non-empty config title. If none applies, the bar has no title.
        if (part.hasActionBarIcon() || current.getConfig().hasActionBarIcon()) {
            actionBarIcon.setVisibility(View.VISIBLE);
            actionBarIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_logo, null));
            txtLeft.setVisibility(View.GONE);
            setIcon = true;
        } else if (part.getTitle() != null) {
            if (txtLeft != null) {
                txtLeft.setText(part.getTitle());
                txtLeft.setBackgroundColor(getResources().getColor(R.color.action_bar_background));
                txtLeft.setVisibility(View.VISIBLE);
                actionBarIcon.setVisibility(View.GONE);
            }
            isTitleAdded = true;
        } else if (!TextUtils.isEmpty(current.getConfig().getTitle())) {
            if (txtLeft != null) {
                txtLeft.setText(current.getConfig().getTitle());
                txtLeft.setBackgroundColor(getResources().getColor(R.color.action_bar_background));
                txtLeft.setVisibility(View.VISIBLE);
                actionBarIcon.setVisibility(View.GONE);
            }
            isTitleAdded = true;
        }

        int secondaryColor = getBaseContext().getResources().getColor(R.color.secondary_color);
        if (FirebaseColor.isCustomisable(getBaseContext())) {
            secondaryColor = FirebaseColor.configValues.getSecondaryColor();
        }

        FirebaseColor.updateContrast(
            getResources(),
            secondaryColor,
            this
        );

        // The built-in title is cleared because the custom title view shows the text.
        getSupportActionBar().setTitle("");
        boolean isBlancco = new SettingsAdapter(this).getBrandId().contains("blancco");

        int contrast = -1;

        double contrastValue = FirebaseColor.calculateContrastRatio(
            getBaseContext(),
            secondaryColor,
            contrast
        );

        // For a brand id containing "blancco", a contrast ratio of at most 4.5 uses text_grey.
        // Above that ratio the colour keeps -1, which as an ARGB int is opaque white. Other brands
        // always use action_bar_text.
        if(isBlancco){
            if(contrastValue <= 4.5){
                contrast = getBaseContext().getResources().getColor(R.color.text_grey);
            }else if(contrastValue <= 4.5) {
                contrast = Color.BLACK;
            }
        }else{
            contrast = getResources().getColor(R.color.action_bar_text);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(part.getActionBarBack());
        if (!getApplicationContext().getResources().getBoolean(R.bool.isSdk)) {
            // The up arrow is drawn as a 24dp Iconics glyph with 4dp padding in the chosen
            // contrast colour, except in SDK builds.
            getSupportActionBar().setHomeAsUpIndicator(
                    new IconicsDrawable(getApplicationContext(), getApplicationContext().getString(R.string.actionbar_icon))
                            .color(contrast)
                            .sizeDp(24)
                            .paddingDp(4)
            );
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(part.getActionBarBack());
        getSupportActionBar().setHomeButtonEnabled(true);

        // The bar is shown if it has a title, an icon, back, close or part menu items, and hidden
        // otherwise. Config menu items alone do not count here.
        if (isTitleAdded || setIcon || part.getActionBarBack() || part.getActionBarClose() || !current.getPart().getMenuItems().isEmpty()) {
            getSupportActionBar().show();
            Toolbar toolbar = findViewById(R.id.toolbar);
            FirebaseColor.updateToolbarAndStatusBarColor(this);


            if (toolbar != null && !getApplicationContext().getResources().getBoolean(R.bool.isSdk)) {
                // Fonts are applied after layout by posting to the toolbar, and not in SDK builds.
                toolbar.post(() -> FontUtils.updateView(toolbar));
            }

            if (padActionBar(part)) {
                getApplicationContext().getResources().getDimension(R.dimen.abc_action_bar_default_height_material);
            }
        } else {
            getSupportActionBar().hide();
        }

        AppBarLayout appBarLayout = findViewById(R.id.appbar);
        // This replaces any earlier listener on the app bar on each call. The bar is padded at the
        // top by the status bar height.
        ViewCompat.setOnApplyWindowInsetsListener(appBarLayout, (v, windowInsets) -> {
            Insets statusBarsInset = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
            appBarLayout.setPadding(0, statusBarsInset.top, 0, 0);
            return WindowInsetsCompat.CONSUMED;
        });
    }

    private boolean padActionBar(Part part) {
        // A non-null part value overrides the config. A null part value falls back to the config
        // setting.
        if (part.getPadActionBar() == null)
            return current.getConfig().getPadActionBar();
        else
            return part.getPadActionBar();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt from scratch every time it is prepared, so items never pile up
        // across parts.
        menu.clear();

        Context context = getApplicationContext();

        if (current == null || current.getPart() == null) return super.onPrepareOptionsMenu(menu);

        if (current.getPart().getActionBarClose()) {
            // The close item uses id 1, which onOptionsItemSelected handles as close.
            MenuItem close = menu.add(Menu.NONE, 1, Menu.NONE, context.getString(R.string.hub__nav_drawer_home));

            IconicsDrawable icon =
                    new IconicsDrawable(context, current.getConfig().getCloseIcon())
                            .colorRes(current.getConfig().getIconColor())
                            .sizeDp(24)
                            .paddingDp(2);

            close.setIcon(icon);

            // The title view is dereferenced without a null check here and in the branches below,
            // so the layout must contain it when a menu is prepared.
            TextView txtLeft = findViewById(R.id.actionBarTitleView);
            txtLeft.setPadding(icon.getIntrinsicWidth(), 0, 0 ,0);

            MenuItemCompat.setShowAsAction(close, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        } else {
            TextView txtLeft = findViewById(R.id.actionBarTitleView);
            txtLeft.setPadding(0, 0, 0 , 0);
        }

        extensionManager.getHooks().onCreateOptionsMenu(this, menu);
        // Generated ids start at the menu size plus 2, which is at least 2 and so never clashes
        // with the close id 1. For example, a close item plus one hook item gives a size of 2, so
        // entries get ids 4, 5 and so on.
        int item = menu.size() + 2;

        List<MenuEntry> menuEntries = new ArrayList<>(current.getConfig().getMenuItems());

        // Config entries come first and part entries after them, in list order.
        menuEntries.addAll(current.getPart().getMenuItems());

        for (MenuEntry entry : menuEntries) {
            MenuItem page = menu.add(Menu.NONE, item++, Menu.NONE, entry.getName());

            if (entry.getIcon() != null) {
                IconicsDrawable icon =
                        new IconicsDrawable(context, entry.getIcon())
                                .colorRes(current.getConfig().getIconColor())
                                .sizeDp(24)
                                .paddingDp(2);

                page.setIcon(icon);

                // Each entry resets the title padding, so the last entry decides whether the title
                // is indented by an icon width.
                TextView txtLeft = findViewById(R.id.actionBarTitleView);
                txtLeft.setPadding(icon.getIntrinsicWidth(), 0, 0 ,0);
            } else {
                TextView txtLeft = findViewById(R.id.actionBarTitleView);
                txtLeft.setPadding(0, 0, 0 , 0);
            }

            MenuItemCompat.setShowAsAction(page, entry.getAction());

            // Entries without a command get no listener. Their clicks fall through to
            // onOptionsItemSelected.
            if (entry.getCommand() != null)
                page.setOnMenuItemClickListener(new MenuEntry.OnClickListener(this, entry.getCommand()));
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // A hook that returns true claims the item, and the built-in handling below is skipped.
        if (extensionManager.getHooks().onOptionsItemSelected(this, item)) {
            return super.onOptionsItemSelected(item);
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case 1:
                // When the current fragment blocks back, the close item does nothing.
                if (!canGoBack()) break;

                // A subscribed close event replaces cancelling: the page is unselected, all
                // extensions are removed and the event is raised, and nav().cancel() is not
                // called.
                if (events.hasEvent(ICloseEvent.class)) {
                    unselected();
                    extensionManager.removeAll(this);
                    events.raiseEvent(ICloseEvent.class, this);
                    return true;
                }

                nav().cancel();

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public void unselected() {
        if (current == null) return;

        Fragment fragment = getFragment();

        if (fragment instanceof IPlayFragment) {
            ((IPlayFragment)fragment).unSelected();
        }

        // Hides the soft keyboard using the pager's window token.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(pager.getWindowToken(), 0);
    }


    public void setOrientation(Orientation orientation) {
        switch (orientation) {
            case Portrait:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Landscape:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            // Any value other than Portrait or Landscape leaves orientation unspecified, so the
            // system decides.
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
        }
    }

    /* Deep Linking Code */
    private void doFirebaseDynamicLink() {
        try {
            // Runs only when the window already has focus. onWindowFocusChanged repeats the lookup
            // once focus arrives and no pin is stored.
            if (hasWindowFocus()) {
                doFirebaseDynamicLinkInt();
            }
        } catch (Exception exFirebase) {
            Log.e(TAG, "Firebase init Exception: " + exFirebase.toString());
        }
    }

    private void doFirebaseDynamicLinkInt() {
        Uri deeplink = getIntent().getData();
        Log.d(TAG, "intent.getData(): " + deeplink);

        ISettings iSettings = new SettingsAdapter(getApplicationContext());
        String licensePin = iSettings.getLicensePin();
        // A stored pin ends the lookup.
        if (!TextUtils.isEmpty(licensePin)) {
            Log.d(TAG, "license pin exists");
        } else {
            if (deeplink != null) {
                String pin = getPin(deeplink);

                Log.d(TAG, "Deep link pin found: " + (pin != null));

                // A pin in the launch intent's own data is saved straight away with method
                // FirebaseLink, and no analytics event is sent.
                if (pin != null ) {
                    SettingsAdapter settings = new SettingsAdapter(getApplicationContext());

                    settings.setPinGatheringMethod("FirebaseLink");
                    iSettings.setLicensePin(pin);

                    return;
                }
            }

            // Otherwise the link is resolved asynchronously. Registering with this activity
            // removes the listeners when it stops.
            FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, pendingDynamicLinkData -> {
                    Log.d(TAG, "addOnSuccessListener() dynamic link");
                    // Get deep link from result (may be null if no link is found)
                    String pin = null;
                    if (pendingDynamicLinkData != null) {
                        Uri deepLink = pendingDynamicLinkData.getLink();
                        Log.d(TAG, "dynamic link: "+deepLink);

                        if (deepLink != null) {
                            pin = getPin(deepLink);

                            Log.d(TAG, "Deep link pin found: "+!TextUtils.isEmpty(pin));

                            // If the link carries no pin, the clipboard is tried next.
                            if (TextUtils.isEmpty(pin)) {
                                pin = doClipboardCheck(getApplicationContext());
                                if (!TextUtils.isEmpty(pin)) {
                                    SettingsAdapter settings = new SettingsAdapter(getApplicationContext());
                                    settings.setPinGatheringMethod("Clipboard");

                                    AnalyticsTracker.sendAnalyticsEvent(
                                        getApplicationContext(),
                                        AnalyticsTracker.EventAction.PIN,
                                        "PIN_CLIPBOARD_ENTERED"
                                    );
                                }

                                Log.d(TAG, "pin from the clipboard found: "+!TextUtils.isEmpty(pin));
                            } else {
                                SettingsAdapter settings = new SettingsAdapter(getApplicationContext());
                                settings.setPinGatheringMethod("FirebaseLink");

                                AnalyticsTracker.sendAnalyticsEvent(
                                    getApplicationContext(),
                                    AnalyticsTracker.EventAction.PIN,
                                    "PIN_FIREBASE_ENTERED"
                                );
                            }
                        }
                    } else {
                        // With no pending link data, the clipboard is the only source left.
                        pin = doClipboardCheck(getApplicationContext());

                        Log.d(TAG, "pin from clipboard found: "+!TextUtils.isEmpty(pin));

                        if (!TextUtils.isEmpty(pin)) {
                            SettingsAdapter settings = new SettingsAdapter(getApplicationContext());
                            settings.setPinGatheringMethod("Clipboard");

                            AnalyticsTracker.sendAnalyticsEvent(
                                getApplicationContext(),
                                AnalyticsTracker.EventAction.PIN,
                                "PIN_CLIPBOARD_ENTERED"
                            );
                        }
                    }

                    // Stores whatever was found, including null or "" when nothing matched. The
                    // clipboard path has already saved the same pin itself.
                    iSettings.setLicensePin(pin);
                })
                .addOnFailureListener(this, e -> Log.w(TAG, "getDynamicLink:onFailure", e));

            Log.d(TAG, "End of get dynamic link.");
        }
    }

    private String getPin(Uri deepLink) {
        // Returns the pin parameter, or null when the link has none or can't be parsed. Each call
        // also stores store_name and custom in settings, even when they are null. For a query of
        // pin=AB12&store_name=Main%20St it returns "AB12" and stores "Main St".
        String pin = null;

        try {
            Map<String, String> params = splitQuery(deepLink.toString());

            pin = params.get("pin");

            String storeName = params.get("store_name");

            Log.d(TAG, "Storename "+storeName);

            SettingsAdapter settings = new SettingsAdapter(getApplicationContext());
            settings.setStoreName(storeName);

            String customField = params.get("custom");

            Log.d(TAG, "customfield "+customField);

            settings = new SettingsAdapter(getApplicationContext());
            settings.setCustomField(customField);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        return pin;
    }

    public static Map<String, String> splitQuery(String url) throws UnsupportedEncodingException {
        Map<String, String> query_pairs = new HashMap<>();

        try {
            // Uses the text between the first and second '?'. With no '?' the index access throws
            // ArrayIndexOutOfBoundsException, which is not caught here, so getPin's catch handles
            // it.
            String query = url.split("\\?")[1];
            String[] pairs = query.split("&");
            for (String pair : pairs) {
                // Only text up to a second '=' is kept: "a=b=c" gives key "a" and value "b". A
                // pair without '=' maps to "". A repeated key keeps its last value.
                String[] keyAndValue = pair.split("=");
                query_pairs.put(URLDecoder.decode(keyAndValue[0], "UTF-8"),
                    keyAndValue.length > 1 ? URLDecoder.decode(keyAndValue[1], "UTF-8") : "");
            }
        } catch (UnsupportedEncodingException encodingException) {
            encodingException.printStackTrace();
        }

        return query_pairs;
    }

    // Reads a Base64 encoded pin (optionally "pin=...|store_name=...") from the clipboard and stores it.
    private String doClipboardCheck(Context context) {
        String decodedPin = null;

        ClipboardManager clipboard = (ClipboardManager)
            context.getSystemService(Context.CLIPBOARD_SERVICE);

        Log.d(TAG, " in Clipboard ");
        String pasteData = null;

        try {
            // Only the first clip item is read. A clip without text, or text that is not valid
            // Base64, ends up in the catch below and leaves the pin null.
            if (clipboard != null && clipboard.getPrimaryClip() != null && !TextUtils.isEmpty(clipboard.getPrimaryClip().toString())) {
                pasteData = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
                decodedPin = new String(Base64.decode(pasteData.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT), StandardCharsets.UTF_8);
            }
        } catch (Exception ex) {
            Log.e(TAG, "method - getClipboardData Exception - " + ex.getMessage());
            ex.printStackTrace();
        }

        // Returns null when nothing was decoded and "" when something was decoded but not
        // recognised. Callers test with TextUtils.isEmpty, so both count as no pin.
        if (decodedPin == null) {
            Log.e(TAG, "Failed to retrieve pin from Clipboard");
            return null;
        }

        try {

            boolean clipboardContainsStoreName = decodedPin.contains("pin") && decodedPin.contains("store_name");

            if (clipboardContainsStoreName) {
                // Splits on the first '|' only. The first 4 characters ("pin=") and the first 11
                // ("store_name=") are cut off, so "pin=AB12|store_name=Main" gives pin "AB12" and
                // store "Main". Text with no '|' returns "".
                String[] pinStoreName = decodedPin.split("\\|", 2);

                if (pinStoreName.length != 2)
                    return "";

                String pin = pinStoreName[0].substring(4);
                String storeName = pinStoreName[1].substring(11);

                SettingsAdapter settings = new SettingsAdapter(context);
                settings.setLicensePin(pin);

                settings = new SettingsAdapter(context);
                settings.setStoreName(storeName);

                return pin;
            } else if (decodedPin.matches("^[a-zA-Z0-9-]+$") && (decodedPin.length() == 16 || decodedPin.length() == 19)) {
                new SettingsAdapter(context).setLicensePin(decodedPin);
            } else {
                decodedPin = "";
            }
        } catch (NumberFormatException numberFormatException) {
            numberFormatException.printStackTrace();
        }

        return decodedPin;
    }

    private void getFirebaseInstallationId() {
        // Asynchronous; the result is only logged.
        FirebaseInstallations.getInstance().getId().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (task.isSuccessful()) {
                    Log.d("Installations", "Installation ID: " + task.getResult());
                } else {
                    Log.e("Installations", "Unable to get Installation ID");
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every gain of focus until a pin is stored. The clipboard is checked first, then
        // the link lookup.
        if (hasFocus) {
            SettingsAdapter settings = new SettingsAdapter(getApplicationContext());
            String pin = settings.getLicensePin();

            if (TextUtils.isEmpty(pin)) {
                pin = doClipboardCheck(getApplicationContext());

                if (!TextUtils.isEmpty(pin)) {
                    settings.setPinGatheringMethod("Clipboard");

                    AnalyticsTracker.sendAnalyticsEvent(
                        getApplicationContext(),
                        AnalyticsTracker.EventAction.PIN,
                        "PIN_CLIPBOARD_ENTERED"
                    );
                } else {
                    doFirebaseDynamicLinkInt();
                }
            }
        }
    }
    /* End Deep Linking Code */

    /* Pager */

    @SuppressLint("ClickableViewAccessibility")
    private void initPager() {
        // Layouts without a pager skip all pager setup.
        if (pager == null) return;

        // Clears the listeners so that a restart or relaunch on the same pager does not add a
        // second PageChangeListener.
        pager.clearOnPageChangeListeners();

        pager.setOffscreenPageLimit(current.getConfig().getOffScreenPages());

        // The play's events first: setAdapter selects the first part at once, and a part that
        // ends in selected() (an empty test list) raises this play's complete event.
        addEvents();

        pager.setAdapter(new PlayerPagerAdapter(getSupportFragmentManager(), current, this));

        // Every touch that reaches the pager is marked handled. It is passed to the pager's own
        // handling only while the current part is swipeable.
        pager.setOnTouchListener((v, event) -> {
            if (current.getPart().isSwipeable())
                v.onTouchEvent(event);

            return true;
        });

        pageChangeListener = new PageChangeListener();
        pager.addOnPageChangeListener(pageChangeListener);
    }

    public void addEvents() {
        // A new Events object is built per play, so subscriptions from the previous play are
        // dropped.
        events = new Events(getApplicationContext());

        for (Class e : current.getConfig().getEvents()) {
            try {
                // Each config event class is built through its no-argument constructor. A class
                // that can't be built or isn't an IEventType is printed and skipped.
                events.subscribe((Events.IEventType) e.newInstance());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void selectItem() {
        pager.setSwipeable(current.getPart().isSwipeable());

        // None jumps without animation. Vertical scrolls vertically with animation. Any other
        // transition scrolls horizontally with animation.
        switch (current.getPart().getTransition()) {
            case None:
                pager.setVertical(false);
                pager.setCurrentItem(current.position, false);
                break;
            case Vertical:
                pager.setVertical(true);
                pager.setCurrentItem(current.position);
                break;
            default:
              pager.setVertical(false);
              pager.setCurrentItem(current.position);
              break;
        }

        setOrientation(current.getPart().getOrientation());
    }

    // Pager Code Start
    private void animate(View view) {
        // Starts the layout animation on this group and, recursively, on every nested group.
        // Groups with no layout animation set are unaffected.
        ViewGroup viewGroup = (ViewGroup) view;
        viewGroup.startLayoutAnimation();

        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);

            if (child instanceof ViewGroup)
                animate(child);
        }
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Records the selected page, then lets nav().refresh() react to it, then animates the
            // new page's view.
            current.position = position;
            refresh();

            Fragment fragment = getFragment();

            if (fragment != null && fragment.getView() != null)
                animate(fragment.getView());
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Any scroll state change, including a return to idle, clears pageSelected on the
            // current instance.
            current.pageSelected = false;
        }
    }
    // Pager Code End
}
