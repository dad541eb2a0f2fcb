/*
 * Builds a player Part that shows one cosmetic-condition question on its own screen. A caller
 * starts with the static Builder, which stores the fragment class and makes an instance holding
 * the Context. The caller then chains setQuestion and optionally setScreenName, and calls build().
 * build() returns a configured Part only when the question is usable, and null otherwise. The
 * fragment class sits in a static field, so it is shared by every instance, and the most recent
 * Builder call decides which fragment every later build() uses.
 */
package com.fenvilix.healthchecker.lease.views;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.healthchecker.ui.fragments.tests.ConditionFragmentBase;
import com.fenvilix.healthchecker.webservices.dto.Question;

import java.io.Serializable;

public class CosmeticQsView implements Serializable {

    /**
     * Static, so each Builder call replaces it for all instances created before, not only the one
     * it returns.
     */
    private static Class<? extends ConditionFragmentBase> mFragment;

    private String screenName = "LeaseUpdated/CosmeticQuestions";

    private Question question;

    /**
     * transient, so Java serialization skips it and a deserialized instance has a null context
     * when build() creates its SettingsAdapter.
     */
    private final transient Context context;

    private CosmeticQsView(Context context) {
        this.context = context;
    }

    public static CosmeticQsView Builder(Context context, Class<? extends ConditionFragmentBase> fragment) {
        mFragment = fragment;
        return new CosmeticQsView(context);
    }

    public Part build() {
        // Returns null if the question is null, has no answers, or has a null or empty id
        // (TextUtils.isEmpty counts null as empty). Callers must handle the null Part.
        if (question != null && question.hasAnswers() && !TextUtils.isEmpty((question.getQuestionId()))) {

            // The Part is named after the question id and receives the Question itself under the
            // "question" param key. Its title comes from the app name in settings, and swipe and
            // back stack are turned off.
            return new PartBuilder()
                    .fragment(mFragment, (screenName))
                    .title(new SettingsAdapter(context).getAppName())
                    .swipeable(false)
                    .backStack(false)
                    .actionBarBack(true)
                    .name(question.getQuestionId())
                    .transition(PagerTransition.Standard)
                    .orientation(Orientation.Portrait)
                    .param("question", question)
                    .build();

        }

        return null;
    }

    public CosmeticQsView setQuestion(Question question) {
        this.question = question;
        return this;
    }

    public CosmeticQsView setScreenName(String screenName) {
        this.screenName = screenName;
        return this;
    }
}
