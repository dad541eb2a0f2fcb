/*
 * Wraps a condition question into a pager Part. A caller gets an instance from the static Builder
 * with a context and fragment class, sets the question and optionally the screen name through the
 * chained setters, then calls build. The context and fragment class are transient, so only the
 * question and screen name survive serialization.
 */
package com.fenvilix.healthchecker.trade.ui;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.healthchecker.ui.fragments.tests.ConditionFragmentBase;
import com.fenvilix.healthchecker.webservices.dto.Question;

import java.io.Serializable;

public class DeviceConditionView implements Serializable {

    private Question question;
    /**
     * Set per instance by Builder; transient like context, so it is only valid before
     * serialization.
     */
    private transient Class<? extends ConditionFragmentBase> mFragment;
    /**
     * Default screen name passed to PartBuilder.fragment with the fragment class, unless
     * setScreenName replaces it.
     */
    private String screenName = "Healthchecker/ConditionFragment";

    private final transient Context context;

    private DeviceConditionView(Context context) {
        this.context = context;
    }

    public static DeviceConditionView Builder(Context context, Class<? extends ConditionFragmentBase> fragment) {
        DeviceConditionView view = new DeviceConditionView(context);
        view.mFragment = fragment;
        return view;
    }

    /**
     * Returns null unless a question is set, has answers and has a non-empty id. That id becomes
     * the part name, and the question itself is passed as the "question" parameter. The title
     * lookup needs the context, which is not restored after deserialization.
     */
    public Part build() {
        if (question != null && question.hasAnswers() && !TextUtils.isEmpty(question.getQuestionId())) {
            return new PartBuilder()
                    .fragment(mFragment, screenName)
                    .title(new SettingsAdapter(context).getAppName())
                    .swipeable(false)
                    .name(question.getQuestionId())
                    .transition(PagerTransition.Standard)
                    .param("question", question)
                    .build();
        }
        return null;
    }

    public DeviceConditionView setQuestion(Question question) {
        this.question = question;
        return this;
    }

    public DeviceConditionView setScreenName(String screenName) {
        this.screenName = screenName;
        return this;
    }

}
