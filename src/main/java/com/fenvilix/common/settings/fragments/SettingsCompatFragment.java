/*
 * Builds a settings screen from the Setting descriptions that features supply: either the one
 * feature named by the FEATURE_KEY argument or every feature in FeatureCollection. On first view
 * creation it copies stored values into the default shared preferences. It then inflates each
 * setting's resource and sorts its preferences into screensByItem by top-level screen title and by
 * category. From that map it builds one sub screen per top-level item, headed by a
 * ToolbarPreference, then prunes invisible items and attaches binders. Sub screens open as
 * dialogs, and updateDialog styles them and routes the back key through closable preferences
 * before dismissing. With exactly one top-level item the fragment opens straight into it, and
 * closing it finishes the attached player.
 */
package com.fenvilix.common.settings.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.machinarius.preferencefragment.PreferenceFragment;
import com.fenvilix.R;
import com.fenvilix.common.settings.IPreferenceClose;
import com.fenvilix.common.settings.converter.PreferenceConverter;
import com.fenvilix.common.settings.customwidgets.IconCompatPreferenceScreen;
import com.fenvilix.common.settings.interfaces.IPreferenceChangeBinder;
import com.fenvilix.common.settings.interfaces.IPreferenceClickBinder;
import com.fenvilix.common.settings.model.Setting;
import com.fenvilix.common.settings.model.SettingItem;
import com.fenvilix.common.settings.model.TopLevelPreferenceItem;
import com.fenvilix.common.settings.utils.PreferenceUtils;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.interfaces.IFeature;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.framework.player.interfaces.IPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class SettingsCompatFragment extends PreferenceFragment implements IPlayFragment {
    public View rootView;
    /**
     * Set in onCreateView only when FEATURE_KEY names a known feature; otherwise it stays null and
     * all features are used.
     */
    public IFeature feature;
    public List<IFeature> features = new ArrayList<>();
    /**
     * Maps each top-level item to its groups, keyed by category title or "_general_" for
     * preferences outside a category; its key count also decides the single-item behaviour in
     * several methods.
     */
    public HashMap<TopLevelPreferenceItem, HashMap<String, PreferenceScreen>> screensByItem = new HashMap<>();
    public PreferenceConverter converter = new PreferenceConverter();

    /**
     * Held weakly so the fragment does not keep the player alive; each use checks get() for null
     * before calling finish.
     */
    public WeakReference<IPlayer> playerRef;

    @Override
    public void attachPlayer(IPlayer player) {
        playerRef = new WeakReference<>(player);
    }

    /**
     * Only items with a binder whose key resolves in the finished tree are bound, so this must run
     * after buildPreferenceScreens and removeHiddenPreferences; removed hidden items are skipped
     * because findPreference no longer finds them.
     */
    public final void bindPreferences() {
        Set<SettingItem> bindings = collectSettingItems();
        for (final SettingItem item : bindings) {
            if (item.getBinder() == null) {
                continue;
            }

            Preference preference = findPreference(item.getKey());

            if (preference == null) {
                continue;
            }

            // Only disables; an enabled item leaves the preference's current enabled state
            // untouched.
            if (!item.isEnabled()) {
                preference.setEnabled(false);
            }

            // A binder may implement both interfaces and then receives both change and click
            // callbacks.
            if (item.getBinder() instanceof IPreferenceChangeBinder) {
                preference.setOnPreferenceChangeListener((p, newValue) -> {
                    return ((IPreferenceChangeBinder) item.getBinder())
                            .onPreferenceChange(item, p, newValue);
                });
            }

            if (item.getBinder() instanceof IPreferenceClickBinder) {
                final IPreferenceClickBinder clickBinder = (IPreferenceClickBinder) item.getBinder();
                // init runs once per binding, before the click listener is attached.
                clickBinder.init(preference);
                preference.setOnPreferenceClickListener(p -> clickBinder.onPreferenceClick(p));
            }
        }

        // With one top-level item the root list is hidden and position 0 is clicked
        // programmatically, opening that item's sub screen directly.
        if (screensByItem.keySet().size() == 1) {
            ListView list = rootView.findViewById(android.R.id.list);
            list.setVisibility(View.INVISIBLE);
            getPreferenceScreen().onItemClick(null, null, 0, 0);
        }
    }

    /**
     * Uses a TreeSet, so settings that compare equal are treated as one and the result follows
     * Setting's ordering; features returning null settings are skipped.
     */
    public final Set<Setting> collectSettings() {
        TreeSet<Setting> settings = new TreeSet<>();
        for (IFeature feature : features) {
            if (feature.getFeatureSettings() == null) {
                continue;
            }

            for (Setting setting : feature.getFeatureSettings()) {
                if (settings.contains(setting)) {
                    // floor returns the stored element that compares equal; TreeSet.add leaves the
                    // set unchanged when an equal element is present, so the set keeps that first
                    // element and the extra items count only through what addItems does to it.
                    settings.add(settings.floor(setting).addItems(setting.getSettingItems()));
                } else {
                    settings.add(setting);
                }
            }
        }

        return settings;
    }

    /**
     * The HashSet drops items equal to one already collected, so an item listed by two settings is
     * bound once; each call recomputes collectSettings from the features.
     */
    public final Set<SettingItem> collectSettingItems() {
        Set<SettingItem> bindings = new HashSet<>();
        for (Setting setting : collectSettings()) {
            if (setting.getSettingItems() == null) {
                continue;
            }

            bindings.addAll(setting.getSettingItems());
        }

        return bindings;
    }

    /**
     * For each item the stored value is the change binder's converter result when that is
     * non-null, else the raw value under the item's key in its own preference file; items with
     * neither are skipped.
     */
    public final void savePreferenceValues() {
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(getContext());

        Set<SettingItem> settingToPrefSet = collectSettingItems();

        SharedPreferences.Editor editor = defaults.edit();

        for (SettingItem setting : settingToPrefSet) {
            // Each item names its own private preference file, read in full with getAll.
            SharedPreferences prefs
                    = getContext().getSharedPreferences(setting.getPreferenceFileName(), Context.MODE_PRIVATE);

            Map<String, ?> prefMap = prefs.getAll();

            try {
                Object newValue = null;
                if (setting.getBinder() instanceof IPreferenceChangeBinder) {
                    newValue = ((IPreferenceChangeBinder) setting.getBinder())
                            .converter(getContext());
                }
                // Example: a change binder whose converter returns null for key "volume" falls
                // back to prefMap.get("volume") when that file holds the key.
                if (newValue == null && prefMap.containsKey(setting.getKey())) {
                    newValue = prefMap.get(setting.getKey());
                }

                if (newValue != null) {
                    converter.savePref(editor, setting, newValue, true);
                }
            } catch (Exception e) {
                // A failure for one item is printed and the loop goes on with the rest.
                e.printStackTrace();
            }
        }
    }

    public final void loadSettingScreens() {
        for (Setting setting : collectSettings()) {
            loadSettingPreferences(setting);
        }
    }

    /**
     * Must run after buildPreferenceScreens, since the parent map reflects the current tree; each
     * invisible item is removed from its parent, then empty groups are removed upward until a
     * non-empty group or one with no recorded parent.
     */
    public final void removeHiddenPreferences() {
        Map<Preference, PreferenceGroup> parents = PreferenceUtils.buildPreferenceParentTree(this);

        Set<SettingItem> bindings = collectSettingItems();
        for (SettingItem binding : bindings) {
            Preference preference = findPreference(binding.getKey());
            if (preference == null) {
                continue;
            }

            if (!binding.isVisible()) {
                PreferenceGroup group = parents.get(preference);

                group.removePreference(preference);

                // Kill any empty parents.
                while (group != null && group.getPreferenceCount() == 0) {
                    // Example: hiding the only preference of a category empties it, so the
                    // category is removed from its screen, and that screen too if the category was
                    // its last child.
                    PreferenceGroup temp = group;
                    group = parents.get(temp);

                    if (group != null) {
                        group.removePreference(temp);
                    }
                }
            }
        }
    }

    /**
     * Returns the dialog of the first open screen found from searchFor, or null when no screen
     * reached in that tree has a dialog.
     */
    public Dialog findDialog(PreferenceScreen searchFor) {
        PreferenceScreen foundScreen = findPreferenceWithDialog(searchFor);
        if(foundScreen != null) {
            return foundScreen.getDialog();
        }

        return null;
    }

    /**
     * Depth-first: returns searchFrom itself if its dialog exists, else the first descendant
     * screen with a dialog, or null; it descends only into PreferenceScreen children, so screens
     * inside categories or other groups are not reached.
     */
    public PreferenceScreen findPreferenceWithDialog(PreferenceScreen searchFrom) {
        PreferenceScreen foundScreen = null;

        if (searchFrom.getDialog() == null) {
            for (int i = 0; i < searchFrom.getPreferenceCount(); i++) {
                if(searchFrom.getPreference(i) instanceof PreferenceScreen) {
                    foundScreen = findPreferenceWithDialog((PreferenceScreen) searchFrom.getPreference(i));
                    if(foundScreen != null) {
                        break;
                    }
                }
            }
        } else {
            foundScreen = searchFrom;
        }

        return foundScreen;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the built preference screen across configuration changes,
        // which lets onCreateView skip the rebuild when getPreferenceScreen is already set.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings_compat, container, false);

        // A missing or empty key selects all features.
        String featureKey = getArguments().getString("FEATURE_KEY");
        if(!TextUtils.isEmpty(featureKey)) {
            feature = FeatureCollection.getInstance(getContext()).getFeature(featureKey);
        }

        if(feature != null) {
            features.add(feature);
        } else {
            features = FeatureCollection.getInstance(getContext()).getFeatures();
        }

        // Order matters: values are copied into the default preferences before any resource is
        // inflated, every file is split into screensByItem, and only then is the final tree built.
        if(getPreferenceScreen() == null) {
            savePreferenceValues();
            loadSettingScreens();
            buildPreferenceScreens();
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with registration in onResume, so snackbar broadcasts are received only while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(textReceiver);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Each opened sub screen gets its dialog configured; false is returned whatever the super
        // call returned.
        super.onPreferenceTreeClick(preferenceScreen, preference);

        if(preference instanceof PreferenceScreen) {
            updateDialog(((PreferenceScreen) preference).getDialog());
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                textReceiver, new IntentFilter("crouton-preference-broadcast"));
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A sub screen dialog may already be open after restoration, so it is configured again
        // here.
        updateDialog(findDialog(getPreferenceScreen()));
    }

    /**
     * Reads the message from the "text" extra of the local broadcast registered in onResume.
     */
    public BroadcastReceiver textReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleBroadcastText(SettingsCompatFragment.this, intent.getStringExtra("text"));
        }
    };

    public static void handleBroadcastText(SettingsCompatFragment settingsFragmentCompat, String text) {
        settingsFragmentCompat.showSnackBar(text);
    }

    /**
     * Uses the open dialog's content view when a sub screen is showing, since that dialog covers
     * rootView.
     */
    public final void showSnackBar(String text) {
        Dialog dialog = findDialog(getPreferenceScreen());
        SnackBarProvider.showSnackBar(dialog != null ? dialog.findViewById(android.R.id.content) : rootView, text);
    }

    // Splits the screens of one setting file by their top level item and group.
    public final void loadSettingPreferences(Setting setting) {
        // clean, otherwise we will duplicate prefs in the PrefFragment...
        setPreferenceScreen(null);

        // The screen was just cleared, so topScreen holds only this file's preferences.
        addPreferencesFromResource(setting.getPreferenceFile());
        final PreferenceGroup topScreen = getPreferenceScreen();

        for (int i = 0; i < topScreen.getPreferenceCount(); i++) {
            // Only IconCompatPreferenceScreen children of the top screen are split; other
            // top-level preferences are not carried into screensByItem.
            if (topScreen.getPreference(i) instanceof IconCompatPreferenceScreen) {
                topScreen.getPreference(i).setOnPreferenceClickListener(preference -> false);
                final IconCompatPreferenceScreen currentScreen = (IconCompatPreferenceScreen)topScreen.getPreference(i);

                for (int j = 0; j < currentScreen.getPreferenceCount(); j++) {
                    String groupKey;

                    // Force all root items into a group.
                    Preference pref;
                    if(!(currentScreen.getPreference(j) instanceof PreferenceCategory)) {
                        groupKey = "_general_";
                        pref = currentScreen.getPreference(j);
                    } else {
                        pref = currentScreen.getPreference(j);
                        // Categories are grouped by title, so same-titled categories under the
                        // same top-level title, even from different files, share one group screen.
                        groupKey = pref.getTitle().toString();
                    }

                    // Example: a file whose "Audio" screen holds a plain preference and a category
                    // "Advanced" yields screensByItem[Audio] = {"_general_": screen with the
                    // preference, "Advanced": screen with the category}.
                    TopLevelPreferenceItem topItem = new TopLevelPreferenceItem();
                    topItem.name = currentScreen.getTitle().toString();

                    HashMap<String, PreferenceScreen> areas;
                    // The loop swaps topItem for the equal key already stored, so the icon set
                    // below lands on that stored key; HashMap.put with an equal key keeps the old
                    // key object and would drop the new one's icon.
                    if (screensByItem.containsKey(topItem)) {
                        areas = screensByItem.get(topItem);
                        for (TopLevelPreferenceItem possibleItem : screensByItem.keySet()) {
                            if (possibleItem.equals(topItem)) {
                                topItem = possibleItem;
                                break;
                            }
                        }
                    } else {
                        areas = new HashMap<>();
                    }

                    // A screen without an icon leaves any icon set earlier for the same item.
                    if (currentScreen.getIcon() != null) {
                        topItem.icon = currentScreen.getIcon();
                    }

                    PreferenceScreen screen;
                    if (areas.containsKey(groupKey)) {
                        screen = areas.get(groupKey);
                    } else {
                        // Group screens are only containers; addScreenPreferences moves their
                        // children out and the screens themselves are never added to the displayed
                        // tree.
                        screen = getPreferenceManager().createPreferenceScreen(getContext());
                    }

                    screen.addPreference(pref);
                    areas.put(groupKey, screen);
                    screensByItem.put(topItem, areas);
                }
            }
        }
    }

    /**
     * Replaces the current screen with a new root holding one sub screen per top-level item, each
     * keyed and titled by the item name and starting with a ToolbarPreference that holds the
     * item's preferences.
     */
    public final void buildPreferenceScreens() {
        setPreferenceScreen(getPreferenceManager().createPreferenceScreen(getContext()));
        getPreferenceScreen().setKey("root");
        // Root children follow their order values, while each sub screen keeps the order in which
        // preferences are added.
        getPreferenceScreen().setOrderingAsAdded(false);

        for (TopLevelPreferenceItem area : screensByItem.keySet()) {
            PreferenceScreen areaScreen = getPreferenceManager().createPreferenceScreen(getContext());
            areaScreen.setTitle(area.name);
            areaScreen.setKey(area.name);
            areaScreen.setIcon(area.icon);
            areaScreen.setOrderingAsAdded(true);

            // With a single top level screen, the toolbar takes the title of the
            // activity's action bar.
            ToolbarPreference toolbar = null;
            if (screensByItem.keySet().size() == 1) {
                AppCompatActivity activity = (AppCompatActivity)getActivity();

                if (activity != null && activity.getSupportActionBar() != null) {
                    String title = (String) activity.getSupportActionBar().getTitle();
                    toolbar = new ToolbarPreference(getContext(), areaScreen.getKey(), title);
                }
            }

            // Without an activity or action bar, fall back to the PreferenceScreen title
            if (toolbar == null) {
                toolbar = new ToolbarPreference(getContext(), areaScreen.getKey(), areaScreen.getTitle());
            }

            // The holder gets the screen key plus "_holder", while the toolbar keeps the plain
            // screen key to find its screen later.
            toolbar.setKey(areaScreen.getKey() + "_holder");
            areaScreen.addPreference(toolbar);
            // The preferences go into the toolbar group, not directly into areaScreen.
            addScreenPreferences(area, toolbar);

            getPreferenceScreen().addPreference(areaScreen);
        }

        // Remove any elements which aren't visible.
        removeHiddenPreferences();

        // Binding comes last so listeners attach to preferences in their final places and hidden
        // ones are skipped.
        bindPreferences();
    }

    /**
     * prefOrder is shared across all group screens of the area, so plain preferences get orders
     * -100, -99, -98 and so on; categories are added whole with their check boxes restyled.
     */
    public final void addScreenPreferences(TopLevelPreferenceItem area, PreferenceGroup holder) {
        int prefOrder = -100;
        for (PreferenceScreen child : screensByItem.get(area).values()) {
            for (int i = 0; i < child.getPreferenceCount(); i++) {
                if (!(child.getPreference(i) instanceof PreferenceCategory)) {
                    // Keep the prefs in the order they are added.
                    Preference pref = child.getPreference(i);
                    pref.setOrder(prefOrder);
                    prefOrder++;

                    // Show check boxes with the switch widget.
                    if (pref instanceof CheckBoxPreference) {
                        pref.setWidgetLayoutResource(R.layout.preference_switch);
                    }

                    holder.addPreference(pref);
                    continue;
                }

                final PreferenceCategory category = (PreferenceCategory) child.getPreference(i);

                // Show check boxes with the switch widget.
                for (int j = 0; j < category.getPreferenceCount(); j++) {
                    Preference pref = category.getPreference(j);
                    if (pref instanceof CheckBoxPreference) {
                        pref.setWidgetLayoutResource(R.layout.preference_switch);
                    }
                }

                // The key is "cat" plus the category's index within its group screen, so a
                // category at index 1 gets "cat1".
                category.setKey("cat" + i);
                holder.addPreference(category);
            }
        }
    }

    /**
     * Does nothing for null; otherwise it removes the list padding and installs back key handling.
     * With one top-level item it also adds a dismiss listener, then gives the dialog a background
     * copied from the activity.
     */
    public void updateDialog(final Dialog dialog) {
        if (dialog == null) {
            return;
        }

        ListView list = dialog.findViewById(android.R.id.list);
        if (list != null) {
            list.setPadding(0, 0, 0, 0);
        }

        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Key-up and other non-down back events are consumed, so the back logic runs once
                // per press, on ACTION_DOWN.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }

                // Let a closable preference of the open screen handle the back press first.
                PreferenceScreen pref = findPreferenceWithDialog(SettingsCompatFragment.this.getPreferenceScreen());

                // closeDialogInGroup reports whether a closable preference handled the press; only
                // if none did does the dialog close.
                boolean backPressedInChildScreen = closeDialogInGroup(pref);
                if (!backPressedInChildScreen) {
                    // With only one top level screen, back also finishes the player.
                    if (screensByItem.keySet().size() == 1) {
                        IPlayer player = playerRef.get();
                        if (player != null) {
                            player.finish(false);
                        }
                    }

                    // The dismissal is posted on rootView to run 500 ms later.
                    rootView.postDelayed(() -> dialogInterface.dismiss(), 500);
                }

                return true;
            }

            // Keys other than back are left to the dialog's normal handling.
            return false;
        });

        // With only one top level screen, dismissing the dialog finishes the player.
        if (screensByItem.keySet().size() == 1) {
            // Any dismissal, by back or otherwise, finishes the player when one is still
            // referenced.
            dialog.setOnDismissListener(dialog1 -> {
                IPlayer player = playerRef.get();
                if (player != null) {
                    player.finish(false);
                }
            });
        }

        // newDrawable gives the dialog its own drawable built from the activity background's
        // constant state, not the same instance.
        dialog.getWindow().getDecorView().setBackgroundDrawable(
                getActivity().getWindow().getDecorView().getBackground().getConstantState().newDrawable());
    }

    /**
     * Follows only the first child that is closable or a group. A closable child gets the open
     * screen's dialog and its close result is returned; a group is searched recursively, and the
     * loop stops either way. A group with neither kind of child returns false.
     */
    public final boolean closeDialogInGroup(PreferenceGroup group) {
        boolean dialogClosed = false;
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference childPref = group.getPreference(i);
            if (childPref instanceof IPreferenceClose) {
                PreferenceScreen pref = findPreferenceWithDialog(SettingsCompatFragment.this.getPreferenceScreen());
                dialogClosed = ((IPreferenceClose) childPref).close(pref.getDialog());
                break;
            } else if (childPref instanceof PreferenceGroup) {
                dialogClosed = closeDialogInGroup((PreferenceGroup) childPref);
                break;
            }
        }

        return dialogClosed;
    }

    @Override
    public void selected() {

    }

    @Override
    public void unSelected() {

    }

    @Override
    public boolean goBack() {
        // Returns true unconditionally.
        return true;
    }
}
