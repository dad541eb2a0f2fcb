/*
 * Picks the scene to launch from the checkpoint saved through the parent's StateAdapter and starts
 * it in PlayerActivity. The parent constructor saves Start when no state exists yet, and
 * run(CheckPoint) in the parent saves a checkpoint and then calls run() here. The mapping matches
 * the parent's getSceneForCheckPoint, but run() does not save the checkpoint again.
 */
package com.fenvilix.validation;

import android.content.Context;

import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.validation.validation.scenes.ActivationScene;
import com.fenvilix.validation.validation.scenes.ExternalIdentifierScene;
import com.fenvilix.validation.validation.scenes.NavigationScene;
import com.fenvilix.validation.validation.scenes.ProductSelectionScene;
import com.fenvilix.validation.validation.scenes.UserRegistrationScene;
import com.fenvilix.validation.validation.scenes.ValidationCompleteScene;
import com.fenvilix.validation.validation.scenes.ValidationExpiredScene;
import com.fenvilix.validation.validation.scenes.ValidationGoogleScene;
import com.fenvilix.validation.validation.scenes.ValidationScene;

/**
 * Simple approach to managing validation flow logic.  If the state is null
 * just assume start.
 */

public class ValidationFlow extends ValidationFlowParent
{
    public ValidationFlow(Context context)
    {
        super(context);
    }

    /**
     * (non-Javadoc)
     *
     * @return boolean - if anything was launched
     * @see com.fenvilix.validation.ValidationFlowParent#run()
     */
    public boolean run()
    {
        // getCheckPointState replaces a null checkpoint with Start, so the switch never receives a
        // null value.
        final CheckPointState state = getCheckPointState();

        PlayBuilder playBuilder = PlayBuilder.Builder();

        switch(state.checkPoint)
        {
            case Navigation:
                playBuilder.play(NavigationScene.get().getPlay(context));
                break;

            case Expired:
                playBuilder.play(ValidationExpiredScene.get().getPlay(context));
                break;

            case Start:
                playBuilder.play(ValidationScene.get().getPlay(context));
                break;

            case ExternalIdentifier:
                playBuilder.play(ExternalIdentifierScene.get().getPlay(context));
                break;

            case GoogleSignOut:
                playBuilder.play(ValidationGoogleScene.get().getPlay(context));
                break;

            case Activation:
                playBuilder.play(ActivationScene.get().getPlay(context));
                break;

            case UserRegistration:
                playBuilder.play(UserRegistrationScene.get().getPlay(context));
                break;

            case ProductSelection:
                playBuilder.play(ProductSelectionScene.get().getPlay(context));
                break;

            case Complete:
                playBuilder.play(ValidationCompleteScene.get().getPlay(context));
                break;

            // Every current constant has its own case, so only a constant added without one
            // reaches here; it sends the user home and counts as a launch.
            default:
                hub.goHome();
                return true;
        }

        // If the builder holds no parts, nothing is launched, and false tells the caller that no
        // navigation took place.
        if (playBuilder.hasParts())
        {
            launch(context, playBuilder.build());
            return true;
        }

        return false;
    }

    public IPlay getPlayForInit()
    {
        return ValidationScene.get();
    }

    /**
     * Pairs with getPlayForInit: the Start scene's play and the START name describe the same
     * initial scene.
     */
    public String getSceneNameForInit()
    {
        return START;
    }


    /**
     * A new flow is built on each call; state is read from the StateAdapter every time, not held
     * in the object.
     */
    public static ValidationFlow get(Context context)
    {
        return new ValidationFlow(context);
    }
}
