package com.fenvilix.healthchecker.ui.plays;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.trade.TradeQuestionEvents;
import com.fenvilix.healthchecker.trade.ui.DeviceConditionView;
import com.fenvilix.healthchecker.ui.fragments.tests.ConditionFragmentBase;
import com.fenvilix.healthchecker.utils.ConditionQuestionUtils;
import com.fenvilix.healthchecker.webservices.dto.Question;

import java.util.List;

import jaltaria.tradein2.PlayComposer;

/**
 * To use this scene you will be required to supply a fragment.
 * One part is built for each question; without a supplied list the
 * questions for display are loaded.
 */
public class DeviceConditionScene implements IPlay
{

	/**
	 * Empty rather than null, so setStartAt always receives a value.
	 */
	@NonNull
	private String startAtPart = "";

	private List<Question> questions;
	private final Class<? extends ConditionFragmentBase> FRAGMENT;

	private final String TAG = "DeviceConditionScene";

	/**
	 * @param fragment fragment used for each question part
	 * @param questions supply a question list
	 */
	public DeviceConditionScene(@NonNull Class<? extends ConditionFragmentBase> fragment, List<Question> questions)
	{
		FRAGMENT = fragment;
		this.questions = questions;
	}

	@Nullable
	@Override
	public Play getPlay(@NonNull Context cx)
	{
		Log.d(TAG, "getPlay()");
		PlayComposer composer = new PlayComposer(cx);

		// A null list is loaded here and kept in the field, so later calls reuse it. A supplied
		// empty list is not reloaded.
		if(questions == null)
		{
			Log.d(TAG, "getPlay() questions are null");
			questions = (new ConditionQuestionUtils(cx)).getQuestionsForDisplay();
		}

		// With no questions there is nothing to show and the play is null.
		if(!questions.isEmpty()) {
			for (Question question : questions) {
				// One part per question, in list order, each kept on the back stack.
				Part view = DeviceConditionView.Builder(cx, FRAGMENT).setQuestion(question).build();
				composer.addPart(view.backStack(true));
			}

			// The start part and the completion event are both attached when the play is built.
			return composer.setStartAt(startAtPart).buildWithEvent(QuestionsCompleteEvent.class);
		}
		else
			return null;
	}

	/**
	 * Returns this for chaining, and must be called before getPlay to affect the built play.
	 */
	public DeviceConditionScene setStartAtPart(@NonNull String startAtPart)
	{
		this.startAtPart = startAtPart;
		return this;
	}

	/**
	 * Raises the trade question event and completes the play on success, cancels it otherwise.
	 */
	public static class QuestionsCompleteEvent implements ICompleteEvent {

		@Override
		public void onEvent(Context cx, IPlayer player, boolean ok) {

			if (ok) {
				// Answer listeners are notified before the play completes.
				TradeQuestionEvents.getInstance(cx).raiseAnswerUpdated();
				player.nav().complete();
			}
			else player.nav().cancel();
		}

	}

}
