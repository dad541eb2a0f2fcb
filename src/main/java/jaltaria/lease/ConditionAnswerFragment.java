package jaltaria.lease;

import com.fenvilix.healthchecker.ui.fragments.tests.ConditionFragmentBase;
import com.fenvilix.healthchecker.upload.dto.Answer;
import com.fenvilix.healthchecker.webservices.dto.Question;

import java.util.List;

import jaltaria.questions.QuestionStore;

/**
 * Condition fragment that stores the selected answer in the saved question list
 *
 */

public class ConditionAnswerFragment extends ConditionFragmentBase {



    /**
     * Left empty on purpose; answers are kept only through saveSelectedAnswer.
     */
    @Override
    public void saveToQuestionnaire(Answer answer) {
        // Answers are not written to the questionnaire here
    }

    @Override
    public void saveSelectedAnswer(Question question , Answer answer) {
        QuestionStore mQuestionStore = QuestionStore.getInstance(context);
        List<Question> questionList = mQuestionStore.loadQuestions();
        // Every stored question whose ID matches gets the answer; with no match, nothing changes.
        for(int i=0;i<questionList.size();i++)
        {
            if(questionList.get(i).getQuestionId().equals(question.getQuestionId()))
                questionList.get(i).setSelectedAnswer(answer);
        }

        // The whole list is written back even when no question matched.
        mQuestionStore.saveQuestions(questionList);
    }
}
