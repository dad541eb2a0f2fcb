package com.fenvilix.validation;

import android.content.Context;

import com.fenvilix.common.state.StateAdapter;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.interfaces.IHub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.Play;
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

import java.io.Serializable;

/**
 * Simple approach to managing validation flow logic.  If the state is null
 * just assume start.
 */

public abstract class ValidationFlowParent
{
	public static final String VALIDATION_SCENE = "VALIDATION_SCENE";
	protected static final String START = "START";
	public StateAdapter<CheckPointState> stateAdapter;
	public IHub hub;

	/**
	 * Every constant passes a null scene, so getScene returns null for all of them.
	 */
	public enum CheckPoint
	{
		Start(null),

		Navigation(null),

		Activation(null),

		UserRegistration(null),

		ExternalIdentifier(null),

		GoogleSignOut(null),

		ProductSelection(null),

		Expired(null),

		Complete(null);

		/** The scene to push given the checkpoint. */
		final String scene;

		private CheckPoint(final String scene)
		{
			this.scene = scene;
		}

		/**
		 * Gets the scene.
		 *
		 * @return the Scene
		 */
		public String getScene()
		{
			return scene;
		}
	}

	/** The context. */
	public Context context;

	public ValidationFlowParent(Context context)
	{
        // The checkpoint is saved under the name "ValidationCheckpoint". This must be set before
        // the stored state is read below.
        stateAdapter = new StateAdapter<>(context, CheckPointState.class, "ValidationCheckpoint");
		this.context = context;
		hub = Hub.getInstance(context);

		// If the state is null set the initial state
		final CheckPointState state = stateAdapter.getState(context);
		// On first use a Start state is saved, so getCheckPointState later finds a stored state.
		if (state == null)
			setState(CheckPoint.Start);
	}

	public abstract IPlay getPlayForInit();

	/**
	 * Runs the state logic.
	 *
	 * @return true if navigation
	 */
	public abstract boolean run();

	public abstract String getSceneNameForInit();

    /**
     * Runs the next scene, after an action has done.
     *
     * @param point - the last run checkpoint.
     * @return true if navigation
     */
    public boolean run(final CheckPoint point)
    {
	    // Saved before run so that run reads this checkpoint back.
	    setState(point);

	    return run();
	}

	public CheckPointState getCheckPointState()
	{
		final CheckPointState state = stateAdapter.getState(context);

		// A stored state with no checkpoint is treated as Start. The change is not saved.
		if (state.checkPoint == null)
			state.checkPoint = CheckPoint.Start;

		return state;
	}

	public void setState(final CheckPoint checkPoint)
	{
		// A new state object is saved and replaces the stored one. A null checkpoint is saved as
		// is and read back as Start.
		final CheckPointState checkPointState = new CheckPointState();
		checkPointState.checkPoint = checkPoint;

		stateAdapter.saveState(context, checkPointState);
	}

	/** The Class State. */
	public static class CheckPointState implements Serializable
	{

		/** The checkPoint. */
		public CheckPoint checkPoint;
	}

	public void launch(Context context, Play play)
	{
		PlayerActivity.run(context, play);
	}

	/**
	 * Returns the play for checkpoint
	 * 
	 * @param checkPoint
	 * @return - the play for checkpoint.
	 */
	public Play getSceneForCheckPoint(CheckPoint checkPoint)
	{
		// The checkpoint is saved before the null check, so a null checkpoint is saved too.
		setState(checkPoint);

		if (checkPoint != null)
		{
			if (checkPoint.equals(CheckPoint.ExternalIdentifier))
				return ExternalIdentifierScene.get().getPlay(context);

			else if (checkPoint.equals(CheckPoint.Expired))
				return ValidationExpiredScene.get().getPlay(context);

			else if (checkPoint.equals(CheckPoint.Activation))
				return ActivationScene.get().getPlay(context);

			else if (checkPoint.equals(CheckPoint.UserRegistration))
				return UserRegistrationScene.get().getPlay(context);

			else if (checkPoint.equals(CheckPoint.GoogleSignOut))
				return ValidationGoogleScene.get().getPlay(context);

			else if (checkPoint.equals(CheckPoint.ProductSelection))
				return ProductSelectionScene.get().getPlay(context);

	        else if (checkPoint.equals(CheckPoint.Start))
	            return ValidationScene.get().getPlay(context);

			else if (checkPoint.equals(CheckPoint.Complete))
				return ValidationCompleteScene.get().getPlay(context);

			else if (checkPoint.equals(CheckPoint.Navigation))
				return NavigationScene.get().getPlay(context);

			// Every constant is matched above, so only one added without a branch gets here.
			return hub.getScene("Validation", checkPoint.getScene());

		}

		// Reached only when checkPoint is null.
		return null;
	}

}
