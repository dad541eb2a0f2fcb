/*
 * Turns one Question into a Part that shows it in a chosen ConditionFragmentBase subclass. The
 * question is passed as the "question" parameter, and the part is named by the question id.
 * Callers go through the static Builder, then setQuestion and optionally setScreenName, then
 * build.
 */
package com.fenvilix.healthchecker.ui.fragments.trade;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.healthchecker.ui.fragments.tests.ConditionFragmentBase;
import com.fenvilix.healthchecker.webservices.dto.Question;

import java.io.Serializable;

public class DeviceConditionView implements Serializable
{
    /**
     * Transient, so it is not part of the serialized state.
     */
    private final transient Context context;
    /**
     * Static, so every instance shares the fragment class from the latest Builder call; a second
     * Builder call with another class changes what earlier instances build.
     */
    private static Class<? extends ConditionFragmentBase> mFragment;
    private Question question;
    private String screenName = "Healthchecker/ConditionFragment";

    private DeviceConditionView(Context context)
    {
        this.context = context;
    }

    public static DeviceConditionView Builder(Context context, Class<? extends ConditionFragmentBase> fragment)
    {
        DeviceConditionView.mFragment = fragment;
        return new DeviceConditionView(context);
    }

    public Part build()
    {
        // Returns null when there is no question, it has no answers, or its id is empty;
        // ConditionPlayBuilder.add skips such nulls.
        if (question == null ||
                !question.hasAnswers() ||
                TextUtils.isEmpty(question.getQuestionId()))
        {
            return null;
        }
        // The part name is the question id, which is the name ConditionPlayBuilder.startAt can
        // match.
        Part part = new PartBuilder().fragment(mFragment, screenName)
                .actionBarBack(true)
                .title(new SettingsAdapter(context).getAppName())
                .swipeable(false)
                .name(question.getQuestionId())
                .transition(PagerTransition.Standard)
                .param("question", question).build();
        return part;
    }

    public DeviceConditionView setQuestion(Question question)
    {
        this.question = question;
        return this;
    }

    public DeviceConditionView setScreenName(String screenName)
    {
        this.screenName = screenName;
        return this;
    }
}
