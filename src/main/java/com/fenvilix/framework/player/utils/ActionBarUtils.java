/*
 * Replaces the activity's app bar view with a freshly inflated layout and makes its toolbar the
 * support action bar, and separately styles an existing action bar for either a logo-only home
 * screen or a titled screen. The static setActionBar path finds the view with id appbar under the
 * content root, tags the inflated replacement with its layout id so asking for the same layout
 * again does nothing, and can attach a CoordinatorLayout behavior to main_content. setUpActionBar
 * looks its views up by id in the activity, so it styles whichever bar layout is currently
 * inserted, taking colors from resources or from FirebaseColor's remote values.
 */
package com.fenvilix.framework.player.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.fenvilix.R;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.utils.view.FontUtils;
import com.mikepenz.iconics.IconicsDrawable;

public class ActionBarUtils {

    /**
     * Reinstates the player_appbar_bms layout with no behavior; when that layout is already in
     * place the tag check in setActionBar returns early.
     */
    public static void restoreActionBar(AppCompatActivity activity) {
        setActionBar(activity, R.layout.player_appbar_bms, null);
    }

    /**
     * A null behavior leaves whatever behavior main_content already has untouched.
     */
    public static void setActionBar(AppCompatActivity activity, int layout) {
        setActionBar(activity, layout, null);
    }

    public void setUpActionBar(final Activity activity, ActionBar actionBar, boolean isHomeScreen, String title){
        if(actionBar == null){ return; } // action bar is not present for this screen then bail

        ImageView imageView = activity.findViewById(R.id.actionBarIcon);
        TextView titleView = activity.findViewById(R.id.actionBarTitleView);

        // The home branch only swaps logo and title visibility; none of the color, up-button or
        // insets setup below runs for it, and with no home flag and a null title nothing changes
        // at all.
        if(isHomeScreen){
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(ResourcesCompat.getDrawable(activity.getBaseContext().getResources(), R.drawable.ic_logo, null));
            titleView.setVisibility(View.GONE);
        } else if(title != null) {
            if(titleView != null) {
                titleView.setText(title);
                titleView.setBackgroundColor(activity.getBaseContext().getResources().getColor(R.color.action_bar_background));
                titleView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
            }

            // Refresh the app bar color
            @ColorInt int color = activity.getBaseContext().getResources().getColor(R.color.secondary_color);
            // The remote secondary color replaces the resource color only when customisation is
            // enabled for this context.
            boolean customizable = FirebaseColor.isCustomisable(activity.getBaseContext());
            if(customizable){
                color = FirebaseColor.configValues.getSecondaryColor();
            }

            FirebaseColor.updateContrast(activity.getBaseContext().getResources(), color, activity.getBaseContext());

            // The visible title is carried by actionBarTitleView, so the bar's own title is
            // blanked to avoid showing it twice.
            actionBar.setTitle(""); // set the title to empty

            String brand = new SettingsAdapter(activity).getBrandId();
            boolean isBlancco = brand.contains("blancco");

            @ColorInt int textColor = Color.WHITE; // set the default color
            // 4.5 is the WCAG AA contrast threshold for normal text. For a matching brand, a
            // secondary color whose ratio to white is 3.0 gets text_grey, while a ratio of 7 keeps
            // white; other brands ignore the ratio and use action_bar_text.
            double contrast = FirebaseColor.calculateContrastRatio(activity.getBaseContext(), color, Color.WHITE);
            if(isBlancco){
                if(contrast <= 4.5){
                    textColor = activity.getBaseContext().getResources().getColor(R.color.text_grey);
                } else if(contrast <= 4.5){
                    textColor = Color.BLACK;
                }
            }else{
                textColor = activity.getBaseContext().getResources().getColor(R.color.action_bar_text);
            }

            actionBar.setDisplayHomeAsUpEnabled(true);
            // On builds where isSdk is true the default up indicator is kept; otherwise a 24dp
            // Iconics glyph with 4dp padding, tinted with textColor, replaces it.
            if(!activity.getApplicationContext().getResources().getBoolean(R.bool.isSdk)) {
                actionBar.setHomeAsUpIndicator(new IconicsDrawable(
                        activity.getApplicationContext(),
                        activity.getApplicationContext().getString(R.string.actionbar_icon)).color(textColor).sizeDp(24).paddingDp(4));
            }

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.show();

            Toolbar toolbar = activity.findViewById(R.id.toolbar);
            FirebaseColor.updateToolbarAndStatusBarColor(activity);
            if(toolbar != null && !activity.getApplicationContext().getResources().getBoolean(R.bool.isSdk)) {
                // Posting defers the font pass to the view's message queue, so it runs after this
                // method returns.
                toolbar.post(() -> FontUtils.updateView(toolbar));
            }

            // Pad the app bar below the status bar
            AppBarLayout appBarLayout = activity.findViewById(R.id.appbar);
            // Top padding tracks the status bar height; returning CONSUMED stops the same insets
            // from reaching the bar's children and padding them again.
            ViewCompat.setOnApplyWindowInsetsListener(appBarLayout, (v, insets) -> {
                Insets barInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                appBarLayout.setPadding(0, barInsets.top, 0, 0);
                return WindowInsetsCompat.CONSUMED;
            });
        }
    }

    /**
     * Swaps in the new layout at the old bar's child index so its position among siblings is kept;
     * attachToRoot is false so inflate returns the bar itself with the parent's layout params
     * before it is added by hand.
     */
    public static void setActionBar(AppCompatActivity activity, int layout, CoordinatorLayout.Behavior behaviorAppBar) {
        View decor = activity.findViewById(android.R.id.content);

        View oldToolbar = decor.findViewById(R.id.appbar);
        if(oldToolbar.getTag() != null) {
            // The tag written below records which layout is current, so an equal id means the bar
            // is already this layout and no re-inflation or toolbar registration happens.
            if(((int) oldToolbar.getTag()) == layout) {
                return;
            }
        }
        ViewGroup appbarParent = (ViewGroup) oldToolbar.getParent();
        int index = appbarParent.indexOfChild(oldToolbar);
        appbarParent.removeViewAt(index);

        LayoutInflater inflater = LayoutInflater.from(appbarParent.getContext());
        View newToolbar = inflater.inflate(layout, appbarParent, false);
        newToolbar.setTag(layout);
        appbarParent.addView(newToolbar, index);
        // A layout without a toolbar id is still inserted but is not registered as the support
        // action bar.
        Toolbar toolbar = newToolbar.findViewById(R.id.toolbar);
        if(toolbar != null) {
            activity.setSupportActionBar(toolbar);
        }

        // Pad the toolbar for the system bars
        if(toolbar != null) {
            // Unlike the app bar listener in setUpActionBar, this pads both top and bottom from
            // the system bars.
            ViewCompat.setOnApplyWindowInsetsListener(toolbar, (v, insets) -> {
                Insets barInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                toolbar.setPadding(0, barInsets.top, 0, barInsets.bottom);
                return WindowInsetsCompat.CONSUMED;
            });
        }

        View mainContent = decor.findViewById(R.id.main_content);
        if(mainContent != null) {
            if(behaviorAppBar != null) {
                // The cast requires main_content to sit directly in a CoordinatorLayout; the
                // behavior is set only when both the view and a behavior are present.
                CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) mainContent.getLayoutParams();
                layoutParams.setBehavior(behaviorAppBar);
            }
        }
    }
}
