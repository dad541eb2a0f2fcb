/*
 * Loads the app's feature plug-ins from manifest meta-data, keeps them in a sorted list and
 * answers queries about them for the hub. getInstance builds the single shared collection, loading
 * each named class and ordering the list before any caller can see it. Queries filter that list by
 * enabled() or, for config features, by the AVAILABLE state. Features that have a page title are
 * wrapped in Page objects, which hide menus, drawer items, help and settings when not enabled.
 * initialise walks the list to start newly enabled features and stop ones that became disabled.
 */
package com.fenvilix.framework.hub;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;

import com.fenvilix.R;
import com.fenvilix.common.settings.model.Setting;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.features.base.ConfigFeatureBase;
import com.fenvilix.framework.hub.data.ListViewItem;
import com.fenvilix.framework.hub.data.drawer.DrawerItem;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.hub.interfaces.IFeature;
import com.fenvilix.framework.hub.interfaces.IPage;
import com.fenvilix.framework.player.interfaces.IPlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import timber.log.Timber;

public final class FeatureCollection extends ContextWrapper {
    public static volatile FeatureCollection instance;
    public static Object lock = new Object();

    /**
     * Holds entries in sorted order once loadFeatures has run. Every query and initialise walks
     * this list.
     */
    public List<FeatureEntry> entries = new ArrayList<>();
    /**
     * Maps a feature id to its position in R.array.featureOrder, stored as a string.
     */
    public HashMap<String, String> featureOrders = new HashMap();

    public FeatureCollection(Context context) {
        super(context);
    }

    public static class FeatureEntry {

        public IFeature feature;
        public FeatureState state;

        public FeatureEntry(IFeature f) {
            this.feature = f;
            // Entries start as Shutdown, so the first initialise call initialises every enabled
            // feature.
            this.state = FeatureState.Shutdown;
        }
        public enum FeatureState {
            Initialised,
            Shutdown
        }
    }

    /**
     * Forwards to the wrapped page. When enabled is false it returns null for drawer items, help
     * and settings and adds no overflow menu items. Name, title, image, description and cards
     * still pass through.
     */
    public static class Page implements IPage {
        final IPage delegate;
        final boolean enabled;

        public Page(IPage delegate, boolean enabled) {
            this.delegate = delegate;
            this.enabled = enabled;
        }

        @Override
        public List<ICardView> getCards() {
            return this.delegate.getCards();
        }

        @Override
        public String getDescription() {
            return this.delegate.getDescription();
        }

        @Override
        public List<DrawerItem> getDrawerItems() {
            if (this.enabled) {
                return this.delegate.getDrawerItems();
            }
            return null;
        }

        @Override
        public List<ListViewItem> getFeatureHelp() {
            if (this.enabled) {
                return this.delegate.getFeatureHelp();
            }
            return null;
        }

        @Override
        public ArrayList<Setting> getFeatureSettings() {
            if (this.enabled) {
                return this.delegate.getFeatureSettings();
            }
            return null;
        }

        @Override
        public int getImage() {
            return this.delegate.getImage();
        }

        @Override
        public String getName() {
            return this.delegate.getName();
        }

        @Override
        public String getPageTitle() {
            return this.delegate.getPageTitle();
        }

        @Override
        public List<ICardView> getSummaryCards() {
            return this.delegate.getSummaryCards();
        }

        @Override
        public void setOverflowMenuItems(Menu menu) {
            if (this.enabled) {
                this.delegate.setOverflowMenuItems(menu);
            }
        }
    }

    /**
     * Uses double-checked locking on the volatile field. Features are loaded and sorted before the
     * collection is published, so another thread never sees a partly filled list. The context is
     * used only on the first call.
     */
    public static FeatureCollection getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    FeatureCollection collection = new FeatureCollection(context.getApplicationContext());
                    collection.loadFeatures();
                    instance = collection;
                }
            }
        }
        return instance;
    }

    /**
     * Instantiates every feature class named in the application meta-data under a key starting with "feature".
     */
    public final void loadFeatures() {
        try {
            BaseBundle metaData = getPackageManager().getApplicationInfo(getPackageName(), 128).metaData;
            // The TreeSet walks keys in alphabetical order, for example feature1, feature2,
            // featureSms. The prefix test ignores case.
            for (String key : new TreeSet<>(metaData.keySet())) {
                if (key.toLowerCase().startsWith("feature")) {
                    String featureClass = metaData.getString(key);
                    if (!TextUtils.isEmpty(featureClass)) {
                        try {
                            // Each class needs a public constructor taking a single Context and
                            // must implement IFeature. Any failure is printed and only that entry
                            // is skipped.
                            this.entries.add(new FeatureEntry((IFeature) Class.forName(featureClass).getConstructor(new Class[]{Context.class}).newInstance(new Object[]{getApplicationContext()})));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            sortFeatures();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public final void sortFeatures() {
        // The table is built once. Listed ids get keys "0", "1" and so on by their position in the
        // array.
        if (this.featureOrders.isEmpty()) {
            String[] array = getResources().getStringArray(R.array.featureOrder);
            int i = 0;
            int length = array.length;
            int j = 0;
            while (j < length) {
                this.featureOrders.put(array[j], "" + i);
                j++;
                i++;
            }
        }
        // Keys compare as text. With featureOrder {"Home", "Sms"}, Home gets "0" and Sms gets "1".
        // An unlisted "Contacts" keeps its own id as key, and since digits order before letters it
        // lands after both. Collections.sort is stable, so equal keys keep load order.
        Collections.sort(this.entries, new Comparator<FeatureEntry>() {
            public int compare(FeatureEntry lhs, FeatureEntry rhs) {
                return sortKey(lhs.feature.getFeatureId()).compareTo(sortKey(rhs.feature.getFeatureId()));
            }

            private String sortKey(String featureId) {
                return FeatureCollection.this.featureOrders.containsKey(featureId) ? FeatureCollection.this.featureOrders.get(featureId) : featureId;
            }
        });
    }

    public HashSet<String> getTitles() {
        // The LinkedHashSet keeps first-seen order and drops repeated titles.
        HashSet<String> pageTitles = new LinkedHashSet();
        for (IPage page : getAllPages(null)) {
            if (!TextUtils.isEmpty(page.getPageTitle())) {
                pageTitles.add(page.getPageTitle());
            }
        }
        return pageTitles;
    }

    public final List<IPage> getAllPages(String name) {
        List<IPage> table = new ArrayList();
        for (FeatureEntry entry : this.entries) {
            // A config feature in the AVAILABLE state becomes a disabled Page even if enabled() is
            // true. Otherwise only enabled features appear, as enabled Pages.
            if ((entry.feature instanceof ConfigFeatureBase) && ((ConfigFeatureBase) entry.feature).hasState(ConfigFeatureState.AVAILABLE)) {
                addMatchingPage(table, entry.feature, name, false);
            } else {
                if (entry.feature.enabled()) {
                    addMatchingPage(table, entry.feature, name, true);
                }
            }
        }
        return table;
    }


    public final void addMatchingPage(List<IPage> pages, IPage delegate, String name, boolean enabled) {
        // Features without a page title never become pages. A null name matches every titled
        // feature, and any other name must equal the title exactly, case included.
        if (delegate.getPageTitle() != null && (name == null || delegate.getPageTitle().equals(name))) {
            pages.add(new Page(delegate, enabled));
        }
    }

    public final List<IPage> getAvailablePages(String name) {
        List<IPage> table = new ArrayList();
        for (FeatureEntry entry : this.entries) {
            if ((entry.feature instanceof ConfigFeatureBase) && ((ConfigFeatureBase) entry.feature).hasState(ConfigFeatureState.AVAILABLE)) {
                addMatchingPage(table, entry.feature, name, false);
            }
        }
        return table;
    }


    public final List<IPage> getEnabledPages(String name) {
        List<IPage> table = new ArrayList();
        for (FeatureEntry entry : this.entries) {
            if (entry.feature.enabled()) {
                addMatchingPage(table, entry.feature, name, true);
            }
        }
        return table;
    }

    public final IFeature getFeature(String featureId) {
        // Searches only enabled features, ignoring case, so a disabled feature with a matching id
        // yields null.
        for (IFeature feature : getFeatures()) {
            if (feature.getFeatureId().equalsIgnoreCase(featureId)) {
                return feature;
            }
        }
        return null;
    }

    public final IFeature getFeatureInState(String featureId, Set<ConfigFeatureState> stateSet) {
        if (stateSet.isEmpty() || TextUtils.isEmpty(featureId)) {
            return null;
        }
        for (FeatureEntry entry : this.entries) {
            if (entry.feature.getFeatureId().equalsIgnoreCase(featureId)) {
                // Checks run in the order ENABLED, DISABLED, AVAILABLE. For example, a disabled
                // feature in the AVAILABLE state with stateSet {AVAILABLE} fails the first two
                // checks and is returned by the third. An id match that fits none keeps the loop
                // going to later entries.
                if (entry.feature.enabled() && stateSet.contains(ConfigFeatureState.ENABLED)) {
                    return entry.feature;
                }
                if (!entry.feature.enabled() && stateSet.contains(ConfigFeatureState.DISABLED)) {
                    return entry.feature;
                }
                if ((entry.feature instanceof ConfigFeatureBase) && ((ConfigFeatureBase) entry.feature).hasState(ConfigFeatureState.AVAILABLE) && stateSet.contains(ConfigFeatureState.AVAILABLE)) {
                    return entry.feature;
                }
            }
        }
        return null;
    }


    public final List<IFeature> getFeatures() {
        List<IFeature> table = new ArrayList();
        for (FeatureEntry entry : this.entries) {
            if (entry.feature.enabled()) {
                table.add(entry.feature);
            }
        }
        return table;
    }

    public HashSet<String> getEnabledTitles() {
        HashSet<String> pageTitles = new LinkedHashSet<>();
        for (IPage page : getEnabledPages(null)) {
            if (!TextUtils.isEmpty(page.getPageTitle())) {
                pageTitles.add(page.getPageTitle());
            }
        }
        return pageTitles;
    }

    public boolean libraryExists(String featureId) {
        // Unlike getFeature, this also counts disabled entries.
        for (FeatureEntry entry : this.entries) {
            if (entry.feature.getFeatureId().equalsIgnoreCase(featureId)) {
                return true;
            }
        }
        return false;
    }

    public final List<IFeature> getAllConfigFeatures() {
        List<IFeature> table = new ArrayList<>();
        for (FeatureEntry entry : this.entries) {
            if ((entry.feature instanceof ConfigFeatureBase) && !TextUtils.isEmpty(entry.feature.getPageTitle())) {
                ConfigFeatureBase feature = (ConfigFeatureBase) entry.feature;
                // Includes config features with a page title in the AVAILABLE or ENABLED state, in
                // list order.
                if (feature.hasState(ConfigFeatureState.AVAILABLE)) {
                    table.add(entry.feature);
                } else if (feature.hasState(ConfigFeatureState.ENABLED)) {
                    table.add(entry.feature);
                }
            }
        }
        return table;
    }

    public void setScene(String featureId, String name, IPlay scene) {
        // Hands the scene to the first entry with this id, enabled or not. An unknown id does
        // nothing.
        for (FeatureEntry entry : this.entries) {
            if (entry.feature.getFeatureId().equalsIgnoreCase(featureId)) {
                entry.feature.setScene(name, scene);
                return;
            }
        }
    }

    /**
     * Calling this again after enabled() changes brings each entry in line. An enabled feature is
     * initialised once until it is shut down, and a disabled feature that was initialised is shut
     * down once.
     */
    public synchronized void initialise() {
        for (FeatureEntry entry : this.entries) {
            if (entry.feature.enabled()) {
                if (entry.state != FeatureEntry.FeatureState.Initialised) {
                    // The state is set before the call, so a nested initialise on this thread
                    // skips this entry.
                    entry.state = FeatureEntry.FeatureState.Initialised;

                    Log.e("Acme:", "going to call container.feature.getFeatureId()");
                    entry.feature.initialise();
                }
            } else if (entry.state != FeatureEntry.FeatureState.Shutdown) {
                Timber.d("%s (shutDown)", entry.feature.getFeatureId());
                entry.feature.shutDown();
                entry.state = FeatureEntry.FeatureState.Shutdown;
            }
        }
    }
}
