/*
 * Saves a chosen condition answer into the validation question store. It loads the stored
 * questions, sets the answer on each one whose question id matches, and writes the whole list
 * back. The questionnaire hook does nothing.
 */
package com.fenvilix.validation.validation.views;

import com.fenvilix.healthchecker.ui.fragments.tests.ConditionFragmentBase;
import com.fenvilix.healthchecker.upload.dto.Answer;
import com.fenvilix.healthchecker.webservices.dto.Question;
import com.fenvilix.validation.devicehealth.ValidationTestManager;

import java.util.List;

public class ValidationConditionFragment extends ConditionFragmentBase {

    @Override
    public void saveSelectedAnswer(Question question, Answer answer) {
        ValidationTestManager validationTestManager = new ValidationTestManager(context);
        List<Question> storedQuestions = validationTestManager.getStoredQuestions();
        for (int i = 0; i < storedQuestions.size(); i++) {
            // Every question with a matching id gets the answer; if none match, the list is stored
            // unchanged.
            if (storedQuestions.get(i).getQuestionId().equals(question.getQuestionId())) {
                storedQuestions.get(i).setSelectedAnswer(answer);
            }
        }
        validationTestManager.storeQuestions(storedQuestions);
    }

    @Override
    public void saveToQuestionnaire(Answer answer) {}
}
