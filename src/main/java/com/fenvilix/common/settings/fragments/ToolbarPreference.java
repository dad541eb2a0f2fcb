/*
 * Provides the header of each settings sub screen, which also serves as the group holding that
 * screen's preferences. Creating its row view inflates a coloured toolbar into the window's
 * content view, unless one is already there, and returns a spacer of action bar height minus 2dp.
 * The toolbar's navigation button finds the sub screen by screenKey. It then lets a closable
 * preference handle the press or sends a back key to that screen's dialog.
 */
package com.fenvilix.common.settings.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.fenvilix.R;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.settings.IPreferenceClose;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.utils.view.FontUtils;
import com.fenvilix.framework.player.utils.DimensionUtils;
import com.mikepenz.iconics.IconicsDrawable;

public class ToolbarPreference extends PreferenceGroup {
    public String screenKey;
    public CharSequence title;

    public ToolbarPreference (Context context, String screenKey, CharSequence title) {
        super(context, null);
        this.screenKey = screenKey;
        this.title = title;
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        view.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(ViewGroup parent) {
        super.onCreateView(parent);
        inflateToolbar(parent);

        View emptyView = new View(getContext());
        int height = (int)getContext().getResources().getDimension(R.dimen.abc_action_bar_default_height_material);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                height - DimensionUtils.toPx(getContext(), 2)));

        return emptyView;
    }

    public final void inflateToolbar(ViewGroup parent) {
        // The toolbar goes into the window's content view, not into the list, and is added only
        // when that view has no toolbar yet.
        ViewGroup root = parent.getRootView().findViewById(android.R.id.content);
        if(root.findViewById(R.id.toolbar) != null) {
            return;
        }

        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns root rather than the toolbar, so the toolbar is
        // looked up by id below.
        View toolbarInflated = inflater.inflate(R.layout.settings_toolbar, root, true);

        int colorPrimary =
                getContext().getResources().getColor(R.color.secondary_color);
        if (FirebaseColor.isCustomisable(getContext())) {
            colorPrimary = FirebaseColor.configValues.getSecondaryColor();
        }

        int textColor = getContext().getResources().getColor(R.color.action_bar_text);

        int navigationIconColor = Color.WHITE;
        boolean isMatchingBrand =
                new SettingsAdapter(getContext()).getBrandId().contains("blancco");
        double contrast = FirebaseColor.calculateContrastRatio(getContext(), colorPrimary, Color.WHITE);
        // At or below a contrast ratio of 4.5 against white, the white icon is replaced by black,
        // or by the grey text colour when the brand id contains the matched text.
        if(isMatchingBrand && contrast <= 4.5) {
            navigationIconColor = getContext().getResources().getColor(R.color.text_grey);
        } else if(contrast <= 4.5 ) {
            navigationIconColor = Color.BLACK;
        }

        FirebaseColor.updateContrast(getContext().getResources(), colorPrimary, getContext());

        final Toolbar toolbar = toolbarInflated.findViewById(R.id.toolbar);
        // The toolbar does not save or restore its view state, so the values set here are not
        // overwritten on restore.
        toolbar.setSaveEnabled(false);

        toolbar.setNavigationIcon(new IconicsDrawable(getContext(), getContext().getString(R.string.actionbar_icon))
                .color(navigationIconColor)
                .sizeDp(24)
                .paddingDp(4));

        if (toolbar.getNavigationIcon() != null) {
            // SRC_IN keeps the icon's shape and paints it fully in navigationIconColor.
            toolbar.getNavigationIcon().setColorFilter(navigationIconColor, PorterDuff.Mode.SRC_IN);
        }

        toolbar.setTag("toolbar");
        toolbar.setTitle(title);
        toolbar.setTitleTextColor(textColor);
        toolbar.setBackgroundColor(colorPrimary);
        toolbar.setNavigationOnClickListener(view -> {
            // Without a screen under screenKey or an open dialog for it, the click does nothing.
            PreferenceScreen screen = (PreferenceScreen)getPreferenceManager().findPreference(screenKey);
            if (screen == null || screen.getDialog() == null) {
                return;
            }

            // If true the back press was applied to the correct level of settings group
            if (closeDialogInGroup(screen)) {
                return;
            }

            // The synthetic back key-down goes through the dialog's key dispatch, so the listener
            // set by SettingsCompatFragment.updateDialog handles it when installed.
            screen.getDialog().dispatchKeyEvent(
                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        });

        // Posted to the toolbar's message queue, so the font update runs after this method
        // returns.
        toolbar.post(() -> FontUtils.updateView(toolbar));
    }

    /**
     * Follows only the first child that is closable or a group; a closable child closes the dialog
     * of the screen under screenKey and its result is returned, and false comes back when no such
     * child exists.
     */
    public final boolean closeDialogInGroup(PreferenceGroup group) {
        boolean dialogClosed = false;
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference childPref = group.getPreference(i);
            if (childPref instanceof IPreferenceClose) {
                PreferenceScreen pref = (PreferenceScreen)getPreferenceManager().findPreference(screenKey);
                assert pref != null;
                dialogClosed = ((IPreferenceClose) childPref).close(pref.getDialog());
                break;
            } else if (childPref instanceof PreferenceGroup) {
                dialogClosed = closeDialogInGroup((PreferenceGroup) childPref);
                break;
            }
        }

        return dialogClosed;
    }
}
