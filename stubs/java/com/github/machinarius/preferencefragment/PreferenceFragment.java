/*
 * Stand-in for com.github.machinarius:preferencefragment (PreferenceFragment). The served AAR
 * extends the old support-library Fragment, which this AndroidX build has not got (it would need
 * Jetifier). Like the library, this hosts the framework's android.preference tree in a support
 * (here AndroidX) Fragment: a PreferenceManager of its own, the screen bound to the fragment's
 * android.R.id.list, tree clicks routed to onPreferenceTreeClick. PreferenceManager's
 * package-private members are reached by reflection, as the library does.
 */
package com.github.machinarius.preferencefragment;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.lang.reflect.Method;

public abstract class PreferenceFragment extends Fragment implements PreferenceManager.OnPreferenceTreeClickListener {

    private static final int FIRST_REQUEST_CODE = 100;

    private PreferenceManager preferenceManager;
    private boolean havePrefs;
    private boolean initDone;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceManager = new PreferenceManager(requireActivity(), FIRST_REQUEST_CODE);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        list.setId(android.R.id.list);
        return list;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (havePrefs) {
            bindPreferences();
        }
        initDone = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        call("setOnPreferenceTreeClickListener", PreferenceManager.OnPreferenceTreeClickListener.class, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        call("dispatchActivityStop", null, null);
        call("setOnPreferenceTreeClickListener", PreferenceManager.OnPreferenceTreeClickListener.class, null);
    }

    @Override
    public void onDestroyView() {
        initDone = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        call("dispatchActivityDestroy", null, null);
    }

    public PreferenceManager getPreferenceManager() {
        return preferenceManager;
    }

    public void setPreferenceScreen(PreferenceScreen screen) {
        Object changed = call("setPreferences", PreferenceScreen.class, screen);
        if (Boolean.TRUE.equals(changed) && screen != null) {
            havePrefs = true;
            if (initDone) {
                bindPreferences();
            }
        }
    }

    public PreferenceScreen getPreferenceScreen() {
        return (PreferenceScreen) call("getPreferenceScreen", null, null);
    }

    public void addPreferencesFromResource(int preferencesResId) {
        setPreferenceScreen(preferenceManager.inflateFromResource(requireActivity(), preferencesResId,
                getPreferenceScreen()));
    }

    public Preference findPreference(CharSequence key) {
        return preferenceManager == null ? null : preferenceManager.findPreference(key);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        return false;
    }

    private void bindPreferences() {
        PreferenceScreen screen = getPreferenceScreen();
        View root = getView();
        ListView list = root == null ? null : root.findViewById(android.R.id.list);
        if (screen != null && list != null) {
            screen.bind(list);
        }
    }

    private Object call(String name, Class<?> type, Object arg) {
        if (preferenceManager == null) {
            return null;
        }
        try {
            Method method = type == null ? PreferenceManager.class.getDeclaredMethod(name)
                    : PreferenceManager.class.getDeclaredMethod(name, type);
            method.setAccessible(true);
            return type == null ? method.invoke(preferenceManager) : method.invoke(preferenceManager, arg);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("PreferenceManager." + name, e);
        }
    }
}
