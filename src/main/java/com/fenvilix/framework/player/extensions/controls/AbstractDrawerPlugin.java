/*
 * Wraps the player's content view in a DrawerLayout whose drawer is a NavigationView filled with
 * items that a subclass supplies through `populate`, and unwraps it again on remove. `add` moves
 * the activity's root child into the drawer layout. `getNavigationView` builds the header branding
 * and the menu. `bind` sets a contrast-checked menu icon as the action bar's home indicator, and
 * the hooks open the drawer when that home item is selected. Every instance shares the static
 * `navigationView`, which getDrawerButtonColor and updateEmailField read. As a result, menu items
 * can only be built while getNavigationView has set it and before its view detaches.
 */
package com.fenvilix.framework.player.extensions.controls;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.fenvilix.ConfigValues;
import com.fenvilix.R;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.data.drawer.DrawerItem;
import com.fenvilix.framework.hub.interfaces.IDrawerItem;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.IExtension;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;

/**
 * A plugin that wraps the player's content in a navigation drawer
 */

public abstract class AbstractDrawerPlugin implements IExtension {
    /**
     * Shared by all instances, replaced on each getNavigationView call and cleared when its view
     * is detached. getDrawerButtonColor and updateEmailField read it.
     */
    static NavigationView navigationView;

    /**
     * Builds one menu entry from a drawer item. A title containing "version", "Tagcode" or any
     * digit goes into group 1001 with the disabled colour and the small text style. Any other
     * title goes into the caller's group in the contrast-checked button colour. A vector icon
     * takes precedence over a PNG resource id, and 0 means there is none. A click listener is
     * attached only when the item has a run action.
     */
    private void addItem(AppCompatActivity activity, Menu menu, IDrawerItem item, int group) {
        MenuItem tmpItem;
        int primaryTextColor = getDrawerButtonColor(activity);
        
        SpannableStringBuilder sb= new SpannableStringBuilder();
        String title = item.getTitle();
        sb.append(title);

        // version and numbered entries are shown as small, disabled text
        if (title.contains("version") || title.contains("Tagcode")|| title.matches(".*\\d.*")) {
            // Worked case: the title "Option 2" matches the digit regex, so it lands in group 1001
            // styled as small disabled text, whatever group was passed in.
            sb.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(activity.getResources(), R.color.disabled_button_text_color, activity.getTheme())), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.setSpan(new TextAppearanceSpan(activity, R.style.DrawerSmallTextStyle), 0, sb.length(), 0);
            tmpItem = menu.add(1001, Menu.NONE, Menu.NONE, sb);
        } else {
            sb.setSpan(new ForegroundColorSpan(primaryTextColor), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tmpItem = menu.add(group, Menu.NONE, Menu.NONE, sb);
        }

        if (item.getDrawerIcon() != null) {
            tmpItem.setIcon(new IconicsDrawable(activity, item.getDrawerIcon())
                    .colorRes(R.color.navigation_drawer_icon_color)
                    .sizeDp(24)
                    .paddingDp(2));
        } else if (item.getDrawerPng() != 0) {
            Drawable icon = ContextCompat.getDrawable(activity, item.getDrawerPng());
            DrawableCompat.setTint(DrawableCompat.wrap(icon), activity.getResources().getColor(R.color.navigation_drawer_icon_color));
            tmpItem.setIcon(icon);
        }

        if (item.getRun() != null) {
            tmpItem.setOnMenuItemClickListener(new DrawerItemClickListener(activity, item));
        }
    }

    /**
     * Adds a submenu header and returns it so the caller can add the children into it. Its text
     * uses the fixed nav_drawer_text colour without the contrast check. A PNG icon here gets a
     * primary_color SRC_ATOP filter instead of the tint used in addItem.
     */
    private SubMenu addSubItem(AppCompatActivity activity, Menu menu, IDrawerItem item, int group) {
        SubMenu tmpItem;

        SpannableStringBuilder sb= new SpannableStringBuilder();
        sb.append(item.getTitle());
        sb.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(activity.getResources(), R.color.nav_drawer_text, activity.getTheme())),0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        tmpItem = menu.addSubMenu(group, Menu.NONE, Menu.NONE, sb);


        if (item.getDrawerIcon() != null) {

            tmpItem.setIcon(new IconicsDrawable(activity, item.getDrawerIcon())
                    .colorRes(R.color.navigation_drawer_icon_color)
                    .sizeDp(24)
                    .paddingDp(2));
        } else if (item.getDrawerPng() != 0) {
            Drawable icon = activity.getResources().getDrawable(item.getDrawerPng());
            icon.setColorFilter(activity.getResources().getColor(R.color.primary_color), android.graphics.PorterDuff.Mode.SRC_ATOP);
            tmpItem.setIcon(icon);
        }

        return tmpItem;
    }

    /**
     * Holds the activity weakly, so a listener kept by the menu does not keep a destroyed activity
     * reachable. If the activity has been collected, the click is not consumed.
     */
    public static class DrawerItemClickListener implements MenuItem.OnMenuItemClickListener {
        public IDrawerItem item;
        public WeakReference<AppCompatActivity> activityRef;

        public DrawerItemClickListener(AppCompatActivity activity, IDrawerItem item) {
            this.item = item;
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean onMenuItemClick(@androidx.annotation.NonNull MenuItem menuItem) {
            AppCompatActivity activity = activityRef.get();
            if (activity == null) {
                return false;
            }


            // Finds the layout by the `drawer_layout` id that `add` assigns, and closes the drawer
            // before running the item's action.
            DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
            drawer.closeDrawers();

            item.getRun().execute(activity);

            return true;
        }
    }

    /**
     * Picks the text colour for drawer items. It uses the configured tertiary colour when
     * customisable and the nav_drawer_text resource otherwise. A result of 0 counts as unset and
     * is replaced by the tertiary colour string from settings. If the contrast against white is
     * 4.5 or less, the colour becomes text_grey for one brand-id match and black for all others.
     * Example: a pale tertiary colour with ratio 1.3 gives black. The brand id is read through the
     * static navigationView's context.
     */
    private int getDrawerButtonColor(AppCompatActivity activity){
        boolean isBlancco = new SettingsAdapter(navigationView.getContext()).getBrandId().contains("blancco");
        int primaryColor;
        if (FirebaseColor.isCustomisable(activity.getBaseContext())) {
            primaryColor = FirebaseColor.configValues.getTertiaryColor();
        } else {
            primaryColor = activity.getResources().getColor(R.color.nav_drawer_text);
        }
        if (primaryColor == 0) {
            primaryColor = Color.parseColor(new SettingsAdapter(activity.getBaseContext()).getTertiaryColor());
        }
        final double contrastRatio = FirebaseColor.calculateContrastRatio(activity.getBaseContext(), primaryColor, Color.WHITE);
        if (contrastRatio <= 4.5) {
            if(isBlancco){
                primaryColor = activity.getResources().getColor(R.color.text_grey);
            } else {
                primaryColor = Color.BLACK;
            }
        }
        return primaryColor;
    }

    /**
     * Builds a new NavigationView on each call and stores it in the shared static field before the
     * menu is built, because addItem's colour lookup reads that field.
     */
    private NavigationView getNavigationView(AppCompatActivity activity) {
        navigationView = new NavigationView(activity);
        // The field is cleared only if it still points at this view. An older drawer detaching
        // therefore does not clear a newer one built by a later `add`.
        navigationView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (navigationView == v) {
                    navigationView = null;
                }
            }
        });
        navigationView.setId(R.id.drawer_control);
        int width = FrameLayout.LayoutParams.MATCH_PARENT;
        int height = FrameLayout.LayoutParams.MATCH_PARENT;
        int gravity = GravityCompat.START;
        // Full size with start gravity, so the drawer slides in from the start edge.
        DrawerLayout.LayoutParams drawerLayout = new DrawerLayout.LayoutParams(width, height, gravity);
        navigationView.setLayoutParams(drawerLayout);
        navigationView.inflateHeaderView(R.layout.nav_header);

        // Header branding applies only when customisation is on. Any exception, including a colour
        // string that parseColor rejects, is logged and leaves the layout's default header.
        if(FirebaseColor.isCustomisable(activity.getApplicationContext())) {

            try {
                SettingsAdapter settingsAdapter = new SettingsAdapter(activity.getApplicationContext());
                String logoURL = settingsAdapter.getLogoURL();
                ImageView headerImage = navigationView.getHeaderView(0).findViewById(R.id.nav_header_image);
                FrameLayout frameLayout = navigationView.getHeaderView(0).findViewById(R.id.nav_header_parent);

                new ConfigValues().fromSharedPreferences(navigationView.getContext());

                // Brand ids containing either of these markers get a white header background.
                // Every other brand gets the parsed secondary colour.
                if(settingsAdapter.getBrandId().contains("eclaim") || settingsAdapter.getBrandId().contains("geo")) {
                    frameLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
                } else {
                    frameLayout.setBackgroundColor(Color.parseColor(settingsAdapter.getSecondaryColor()));
                }
                if(settingsAdapter.getBrandId().contains("device-inspect")){
                    Picasso.get().load(logoURL).placeholder(R.drawable.nav_logo).error(R.drawable.nav_logo).into(headerImage);
                } else {
                    // For brands other than the device-inspect match, the logo is loaded only when
                    // the URL is non-empty and contains a .jpg, .jpeg or .png extension; otherwise
                    // the header keeps its default image.
                    if(!TextUtils.isEmpty(logoURL) && (logoURL.contains(".jpg") || logoURL.contains(".jpeg") || logoURL.contains(".png"))){
                        Picasso.get().load(logoURL).placeholder(R.drawable.ic_logo).error(R.drawable.ic_logo).into(headerImage);
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        // Lets long item titles wrap onto a second line instead of being cut after one.
        navigationView.setItemMaxLines(2);

        // The counter serves as the menu group id. Top-level items share the current value, and
        // each submenu takes it and then advances it. Example: items [A, S{c1, c2}, B] give A, S,
        // c1 and c2 group 0 and B group 1.
        int subMenuCount = 0;
        DrawerItem.Builder builder = new DrawerItem.Builder();
        this.populate(activity.getApplicationContext(), builder);
        // The email is filled in once here and refreshed each time the drawer opens.
        updateEmailField(activity.getApplicationContext());
        Menu menu = navigationView.getMenu();
        menu.clear();

        SubMenu subMenu = null;
        for (IDrawerItem item : builder.build()) {
            // Any non-null children list makes a submenu. An empty list gives a header with no
            // entries.
            if(item.getChildren() != null) {
                subMenu = addSubItem(activity, menu, item, subMenuCount);
                for (IDrawerItem subItem : item.getChildren()) {
                    addItem(activity, subMenu, subItem, subMenuCount);
                }
                subMenuCount += 1;
            } else {
                addItem(activity, menu, item, subMenuCount);
            }
        }

        return navigationView;
    }

    private void updateEmailField(Context context) {
        updateEmailField(navigationView, context);
    }

    /**
     * Hides the username line when the email is null or empty and shows it otherwise. A header
     * layout without a `username` view is left unchanged.
     */
    private void updateEmailField(NavigationView view, Context context) {
        View userView = view.getHeaderView(0).findViewById(R.id.username);
        if (userView != null) {
            final SettingsAdapter settings = (SettingsAdapter) Hub.getSettings(context);
            TextView usernameTextView = (TextView) userView;
            final String email = settings.getEmail();
            if(TextUtils.isEmpty(email)) {
                usernameTextView.setVisibility(View.GONE);
            }
            else{
                usernameTextView.setVisibility(View.VISIBLE);
                usernameTextView.setText(email);
            }
        }
    }

    @Override
    public void add(PlayerActivity activity, Instance instance) {
        // Takes child 0 of the content root as the part's view and moves it into the new drawer
        // layout. That child must be a ViewGroup.
        ViewGroup group = activity.findViewById(android.R.id.content);
        ViewGroup currentPart = (ViewGroup)group.getChildAt(0);

        group.removeView(currentPart);

        // create the new drawerLayout;
        DrawerLayout drawerLayout = new DrawerLayout(activity);
        drawerLayout.setId(R.id.drawer_layout);
        // Reusing the part's layout params makes the drawer occupy the space the part had.
        ViewGroup.LayoutParams drawerParams = currentPart.getLayoutParams();
        drawerLayout.setLayoutParams(drawerParams);

        // now add the parts to the drawer layout
        // the content view goes first, at index 0
        drawerLayout.addView(currentPart, 0);

        // drawer index is 1 in order to be added after the internal view group and activity contents
        drawerLayout.addView(getNavigationView(activity), 1);

        // Only onDrawerOpened acts. The only drawer child is the NavigationView added above, so
        // the cast holds, and the email may have changed since the view was built.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NotNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NotNull View drawerView) {

                updateEmailField((NavigationView) drawerView, drawerView.getContext());
            }

            @Override
            public void onDrawerClosed(@NotNull View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        // Index 0 puts the wrapper back in the position that the unwrapped part held.
        group.addView(drawerLayout, 0);
    }

    /**
     * Colours the home-as-up icon against the secondary colour, which comes from the config when
     * customisable. For the brand-id match, the icon is text_grey when the contrast with white is
     * 4.5 or less and white otherwise; every other brand gets action_bar_text regardless of
     * contrast. Example: the match with ratio 3.0 gives text_grey.
     */
    @Override
    public void bind(PlayerActivity activity, Instance instance) {
        int color = activity.getResources().getColor(R.color.secondary_color);
        if (FirebaseColor.isCustomisable(activity.getBaseContext())) {
            color = FirebaseColor.configValues.getSecondaryColor();
        }
        boolean isBlancco = new SettingsAdapter(activity).getBrandId().contains("blancco");
        final double contrastRatio = FirebaseColor.calculateContrastRatio(activity,color,Color.WHITE);
        int textColor = Color.WHITE;
        if(isBlancco && contrastRatio <= 4.5){
            textColor = activity.getResources().getColor(R.color.text_grey);
        } else if(!isBlancco) {
            textColor = activity.getResources().getColor(R.color.action_bar_text);
        }
        FirebaseColor.updateContrast(activity.getResources(), color, activity);
        ActionBar actionBar = activity.getSupportActionBar();

        if (actionBar != null) {
            // The menu icon replaces the up arrow. Selecting it produces android.R.id.home, which
            // the hooks turn into opening the drawer.
            actionBar.setHomeAsUpIndicator(new IconicsDrawable(activity, GoogleMaterial.Icon.gmd_menu).color(textColor).sizeDp(24).paddingDp(2));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    @Override
    public IHooks getHooks() {
        // Returns a new stateless hooks object on each call. Only onOptionsItemSelected and
        // onBackPressed do anything. Returning true from onBackPressed leaves the manager's
        // combined result to the other extensions.
        return new IHooks() {
            @Override
            public void onStart(PlayerActivity activity) {

            }

            @Override
            public void onResume(PlayerActivity activity) {

            }

            @Override
            public void onPause(PlayerActivity activity) {

            }

            @Override
            public void onStop(PlayerActivity activity) {

            }

            @Override
            public boolean onBackPressed(PlayerActivity activity) {
                return true;
            }

            @Override
            public void onSaveInstanceState(PlayerActivity activity, Bundle outState) {

            }

            @Override
            public boolean onOptionsItemSelected(PlayerActivity activity, MenuItem item) {
                // Only the home item is consumed. Any other item returns false, so the manager
                // goes on asking the remaining extensions.
                if(item.getItemId() == android.R.id.home) {
                    DrawerLayout drawer =  activity.findViewById(R.id.drawer_layout);
                    drawer.openDrawer(GravityCompat.START);
                    return true;
                }

                return false;
            }

            @Override
            public void onCreateOptionsMenu(PlayerActivity activity, Menu menu) {

            }

            @Override
            public void onRequestPermissionsResult(PlayerActivity activity, int requestCode, @androidx.annotation.NonNull String[] permissions, @androidx.annotation.NonNull int[] grantResults) {

            }

            @Override
            public void onActivityResult(PlayerActivity activity, int requestCode, int resultCode, Intent data) {
            }
        };
    }

    @Override
    public void remove(PlayerActivity activity) {
        ViewGroup group = activity.findViewById(android.R.id.content);
        ViewGroup currentPart = (ViewGroup)group.getChildAt(0);

        // Does nothing unless the root child is a DrawerLayout, so calling it twice or without
        // `add` changes nothing.
        if (!(currentPart instanceof DrawerLayout)) {
            return;
        }

        group.removeView(currentPart);
        View contentView = currentPart.getChildAt(0);
        // The content view must leave the drawer before it can be added to another parent, because
        // Android rejects adding a view that still has a parent. Dropping the NavigationView fires
        // its detach listener, which clears the static field.
        currentPart.removeAllViews();
        group.addView(contentView, 0);
    }

    /**
     * Called once per build of the navigation view with the application context. Each item the
     * subclass adds becomes a top-level entry or, if it has children, a submenu.
     */
    public abstract void populate(Context context, DrawerItem.Builder builder);
}
