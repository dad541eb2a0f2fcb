/*
 * Sends answers from the shared condition question screen into the insurance test manager's stored
 * question list rather than into a questionnaire.
 */
package com.fenvilix.insurance.views;

import com.fenvilix.healthchecker.ui.fragments.tests.ConditionFragmentBase;
import com.fenvilix.healthchecker.upload.dto.Answer;
import com.fenvilix.healthchecker.webservices.dto.Question;
import com.fenvilix.insurance.devicehealth.InsuranceTestManager;

import java.util.List;

public class InsuranceConditionFragment extends ConditionFragmentBase {
    public InsuranceConditionFragment() { super(); }

    @Override
    public void saveSelectedAnswer(Question q, Answer a) {
        InsuranceTestManager tm = new InsuranceTestManager(this.context);
        List<Question> questions = tm.getStoredQuestions();

        for (int count = 0; count < questions.size(); count++) {
            if (questions.get(count).getQuestionId().equals(q.getQuestionId())) {
                questions.get(count).setSelectedAnswer(a);
            }
        }
        tm.storeQuestions(questions);
    }

    @Override
    public void saveToQuestionnaire(Answer a) {
        // Do nothing
    }

}
