/*
 * Routes the user through the validation flow from progress flags saved in client settings. When
 * selected, it checks the flags from the most advanced stage downward and replaces itself with the
 * scene for the first matching checkpoint.
 */
package com.fenvilix.validation.feature.Registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.validation.R;
import com.fenvilix.validation.ValidationFlow;
import com.fenvilix.validation.ValidationFlowParent;
import com.fenvilix.validation.utils.ClientSettings;

public class NavigationFragment extends PlayerBaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_card_decor, container, false);
    }

    @Override
    public void selected() {
        super.selected();
        // The order decides the target: if both isUserRegistrationComplete and
        // isActivationCodeVerified are true, the user goes to ProductSelection, not
        // UserRegistration. Completed product registration goes back to Start.
        if (ClientSettings.getKeyValue(context, "isProductRegistrationComplete")) {
            getPlayer().nav().replace(ValidationFlow.get(context).getSceneForCheckPoint(ValidationFlowParent.CheckPoint.Start));
        }else if (ClientSettings.getKeyValue(context, "isUserRegistrationComplete")) {
            getPlayer().nav().replace(ValidationFlow.get(context).getSceneForCheckPoint(ValidationFlowParent.CheckPoint.ProductSelection));
        } else if (ClientSettings.getKeyValue(context, "isActivationCodeVerified")) {
            getPlayer().nav().replace(ValidationFlow.get(context).getSceneForCheckPoint(ValidationFlowParent.CheckPoint.UserRegistration));
        } else if (ClientSettings.getKeyValue(context, "isGoogleSignOutComplete")) {
            getPlayer().nav().replace(ValidationFlow.get(context).getSceneForCheckPoint(ValidationFlowParent.CheckPoint.GoogleSignOut));
        } else if (ClientSettings.getKeyValue(context, "isExternalIdentifierVerified")) {
            getPlayer().nav().replace(ValidationFlow.get(context).getSceneForCheckPoint(ValidationFlowParent.CheckPoint.Start));
        } else {
            getPlayer().nav().replace(ValidationFlow.get(context).getSceneForCheckPoint(ValidationFlowParent.CheckPoint.Activation));
        }
    }
}
