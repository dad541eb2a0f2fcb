/*
 * Records an answer from the trade condition screen in two places: as a modifier answer on the
 * session's device trade info, and as the selected answer on the questions stored by TradeManager.
 */
package com.fenvilix.healthchecker.ui.fragments.trade;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.ui.fragments.tests.ConditionFragmentBase;
import com.fenvilix.healthchecker.upload.dto.Answer;
import com.fenvilix.healthchecker.upload.dto.CompletedAnswer;
import com.fenvilix.healthchecker.upload.dto.CompletedQuestionnaire;
import com.fenvilix.healthchecker.upload.dto.DeviceTradeInfo;
import com.fenvilix.healthchecker.webservices.dto.Question;

import java.util.List;
import java.util.Set;

public class TradeConditionFragment extends ConditionFragmentBase {

    @NonNull
    private Set<CompletedAnswer> getCompletedAnswers(Answer answer, DeviceTradeInfo deviceTradeInfo) {
        Set<CompletedAnswer> completedAnswers = deviceTradeInfo.completedQuestionnaire.getModifierAnswers();

        CompletedAnswer completedAnswer = new CompletedAnswer();
        completedAnswer.setQuestionId(questionId);
        completedAnswer.setAnswerValue(answer.getAnswerValue());

        if (!completedAnswers.contains(completedAnswer)) {
            completedAnswers.add(completedAnswer);
        } else {
            completedAnswers.remove(completedAnswer);
            completedAnswers.add(completedAnswer);
        }
        return completedAnswers;
    }

    @Override
    public void saveToQuestionnaire(Answer answer) {
        // Nothing is recorded when questionId is null or empty.
        if (!TextUtils.isEmpty(questionId)) {

            DeviceTradeInfo deviceTradeInfo = DiagnosticsSession.
                    get(context).
                    getCurrentOrStoredDeviceTradeInfo();

            // The questionnaire is created on first use so that the first answer has a place to
            // go.
            if (deviceTradeInfo.completedQuestionnaire == null) {
                deviceTradeInfo.completedQuestionnaire = new CompletedQuestionnaire();
            }

            Set<CompletedAnswer> completedAnswers = getCompletedAnswers(answer, deviceTradeInfo);

            // The set is written back through the setter even though it may be the same object
            // that was fetched.
            deviceTradeInfo.completedQuestionnaire.setModifierAnswers(completedAnswers);

            DiagnosticsSession.get(context).refreshDeviceTradeInfo();
        }
    }

    @Override
    public void saveSelectedAnswer(Question question, Answer selectedAnswer) {
        TradeManager tradeManager = TradeManager.get(context);

        List<Question> questions = tradeManager.getStoredQuestions();

        for (int i = 0; i < questions.size(); i++) {
            // equals is called on the stored question's id, so stored question ids must be
            // non-null.
            if (questions.get(i).getQuestionId().equals(question.getQuestionId())) {
                questions.get(i).setSelectedAnswer(selectedAnswer);
            }
        }

        tradeManager.saveQuestions(questions);
    }
}
