/*
 * Shows a help screen whose title and subtitle depend on the lock type held in the player's
 * scratch pad. The value "PIN_LOCK" selects the disable-PIN-lock text, and every other value
 * selects the sign-out-of-Google text. Its single button opens the system sync settings screen so
 * the user can follow those instructions.
 */
package jaltaria.store;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;

public class QuoteHelpFragment extends PlayerBaseFragment
{
    public View rootView;

    @Nullable
    @Override
    public View onCreateView(
        @NonNull LayoutInflater layoutInflater,
        @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState)
    {
        rootView = layoutInflater.inflate(R.layout.fragment_quote_help, container, false);

        TextView title = rootView.findViewById(R.id.title);
        TextView subTitle = rootView.findViewById(R.id.sub_title);

        // Reads a value that an earlier step of the play stored under "LOCK_TYPE". equals is
        // called on the result directly, so this screen expects that key to be present when the
        // view is built.
        Object lockType = getPlayer().getScratchPad().get("LOCK_TYPE");

        if (lockType.equals("PIN_LOCK"))
        {
            title.setText(getResources().getString(R.string.health_checker__disable_your_pin_lock));
            subTitle.setText(getResources().getString(R.string.health_checker__disable_your_pin_lock_details));
        }
        else
        {
            title.setText(getResources().getString(R.string.health_checker__sign_out_of_google));
            subTitle.setText(getResources().getString(R.string.health_checker__sign_out_of_google_details));
        }

        AppCompatButton settingsButton = rootView.findViewById(R.id.settings_button);
        // The button uses the same sync-settings target whichever text branch was chosen above.
        settingsButton.setOnClickListener(view -> openSyncSettings());

        return rootView;
    }

    public final void openSyncSettings()
    {
        // ACTION_SYNC_SETTINGS opens the platform's account sync settings, and startActivity
        // launches it from this fragment's host.
        Intent intent = new Intent(Settings.ACTION_SYNC_SETTINGS);
        startActivity(intent);
    }
}
