/*
 * Adds a continue button to the intro player and controls when the intro ends. add inflates the
 * button into the player's main content and wires its click, bind shows it only on the last page,
 * and remove takes it away. A click with permissions configured requests them, and the permission
 * result hook then finishes the activity whatever the user chose. Without permissions the click
 * finishes the activity directly.
 */
package com.fenvilix.framework.intro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.fenvilix.R;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.player.extensions.controls.IndicatorPlugin;
import com.fenvilix.framework.player.utils.DimensionUtils;

import java.lang.ref.WeakReference;

public class IntroPlugin extends IndicatorPlugin
{
    /**
     * Created in add and reused by bind and remove; it stays null when main_content is missing,
     * and both then do nothing with it.
     */
    View continueView;
    /**
     * The click handler uses this to get the activity at click time; if it has been collected, the
     * click does nothing.
     */
    WeakReference<PlayerActivity> playerActivityWeakReference;


    @Override
    public void add(PlayerActivity activity, Instance instance)
    {
        // The parent indicator is set up before the button is added, so the button is added to
        // main_content after it.
        super.add(activity, instance);

        this.playerActivityWeakReference = new WeakReference<>(activity);

        ViewGroup mainLayout = activity.findViewById(R.id.main_content);

        if( mainLayout != null )
        {
            // Inflated with attachToRoot false so the layout params come from main_content, and
            // then added explicitly below.
            continueView = LayoutInflater.from(activity).inflate(R.layout.card_intro_continue_button, mainLayout, false);
            View continueButton = continueView.findViewById(R.id.continue_button);

            if( continueButton != null )
            {
                continueButton.setOnClickListener(v -> {
                    PlayerActivity playerActivity = playerActivityWeakReference.get();
                    if( playerActivity != null )
                    {
                        // Permissions come from the player config, filled when
                        // Intro.addPermissionPlay passed them to PlayBuilder.addPermissions.
                        UserPermission[] permissions = playerActivity.getConfig().getPermissions();

                        if( permissions != null && permissions.length > 0 )
                        {
                            // The activity does not finish here; onRequestPermissionsResult below
                            // finishes it once the user answers.
                            PermissionHelper.requestPermissions(activity, permissions);
                        }
                        else
                        {
                            playerActivity.finish();
                        }
                    }
                });
            }

            mainLayout.addView(continueView);
        }
    }


    @Override
    public void bind(PlayerActivity activity, Instance instance)
    {
        super.bind(activity, instance);

        if( continueView != null )
        {
            // Visible only on the last page: with 3 pages, position 2 shows it and positions 0 and
            // 1 hide it; with Intro's permission part that last page is the primer.
            continueView.setVisibility(instance.position == instance.size() - 1 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public IExtension.IHooks getHooks()
    {
        return new IExtension.IHooks()
        {
            @Override
            public boolean onBackPressed(PlayerActivity activity)
            {
                // Returns true for every back press and does nothing else.
                return true;
            }

            @Override
            public void onCreateOptionsMenu(PlayerActivity activity, Menu menu)
            {

            }

            @Override
            public boolean onOptionsItemSelected(PlayerActivity activity, MenuItem item)
            {
                return false;
            }

            @Override
            public void onActivityResult(PlayerActivity activity, int requestCode, int resultCode, Intent data)
            {

            }

            @Override
            public void onStart(PlayerActivity activity)
            {

            }

            @Override
            public void onStop(PlayerActivity activity)
            {

            }

            @Override
            public void onResume(PlayerActivity activity)
            {

            }

            @Override
            public void onPause(PlayerActivity activity)
            {

            }

            @Override
            public void onSaveInstanceState(PlayerActivity activity, Bundle bundle)
            {

            }

            @Override
            public void onRequestPermissionsResult(PlayerActivity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
            {
                // Finishes the player on any result, whether the permissions were granted or
                // denied.
                activity.finish();
            }
        };
    }

    @Override
    public int indicatorFromBottom(Context context)
    {
        // 67dp, converted to pixels for the current display.
        return DimensionUtils.toPx(context, 67);
    }

    @Override
    public void remove(PlayerActivity activity)
    {
        super.remove(activity);

        // While navigation is closing, the button is left in the layout and only the parent
        // indicator is removed.
        if( activity.nav().isClosing() )
        {
            return;
        }

        ViewGroup mainLayout = activity.findViewById(R.id.main_content);

        if( mainLayout != null && continueView != null )
        {
            mainLayout.removeView(continueView);
        }
    }
}
