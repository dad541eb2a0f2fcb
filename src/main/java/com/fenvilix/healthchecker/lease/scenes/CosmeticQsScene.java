/*
 * Turns a list of condition questions into a play with one part per question and an event that
 * advances or cancels the player. Questions come from the constructor or, if none were given, are
 * loaded through ConditionQuestionUtils on the first getPlay call and then kept in the field. An
 * optional start part name is passed to the composer before building.
 */
package com.fenvilix.healthchecker.lease.scenes;

import android.content.Context;

import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.lease.views.CosmeticQsView;
import com.fenvilix.healthchecker.ui.fragments.tests.ConditionFragmentBase;
import com.fenvilix.healthchecker.utils.ConditionQuestionUtils;
import com.fenvilix.healthchecker.webservices.dto.Question;

import java.util.List;

import jaltaria.tradein2.PlayComposer;

public class CosmeticQsScene implements IPlay {

    private final String TAG = "CosmeticQsScene";
    private Class<? extends ConditionFragmentBase> fragment;
    private List<Question> questions;
    /**
     * Defaults to an empty name and is handed to setStartAt on every build.
     */
    private String startAtPart = "";

    public static IPlay get(){
        return new CosmeticQsScene();
    }

    public CosmeticQsScene(){

    }

    public CosmeticQsScene(Class<? extends ConditionFragmentBase> fragment, List<Question> questions){
        this.fragment = fragment;
        this.questions = questions;
    }

    @Override
    public Play getPlay(Context context) {
        PlayComposer play = new PlayComposer(context);

        // Only a null list triggers loading; an empty list passed in is kept as is and yields no
        // play.
        if(questions == null){
            // load questions for display
            ConditionQuestionUtils conditionQuestionUtils = new ConditionQuestionUtils(context);
            questions = conditionQuestionUtils.getQuestionsForDisplay();
        }


        // With no questions, callers get null rather than an empty play and must check for it.
        if(!questions.isEmpty()){

            // attach questions to part
            for(Question q : questions){
                Part qsView = CosmeticQsView.Builder(context, fragment)
                                                        .setQuestion(q)
                                                        .build();
                // Each question becomes its own part, and backStack(false) is applied to every
                // one.
                play.addPart(qsView.backStack(false));
            }

            return play.setStartAt(startAtPart).buildWithEvent(CosmeticQsCompleteEvent.class);
        } else {

            // no questions return null
            return null;
        }
    }

    /**
     * Returns this so it can be chained after the constructor, before getPlay.
     */
    public CosmeticQsScene setStartAtPart(String p){
        startAtPart = p;
        return this;
    }

    //
    // Events
    //
    public static class CosmeticQsCompleteEvent implements ICompleteEvent{


        @Override
        public void onEvent(Context context, IPlayer player, boolean b) {
            // True moves the player on to the following play; false cancels navigation.
            if(b){
                player.nav().goNext();
            } else {
                player.nav().cancel();
            }
        }
    }
}
