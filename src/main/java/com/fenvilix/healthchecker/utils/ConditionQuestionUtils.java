package com.fenvilix.healthchecker.utils;

import android.content.Context;
import android.content.ContextWrapper;

import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.features.metrics.database.dao.OutcomeDao;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.healthchecker.sdk.TestResultsAdapter;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.LeaseTestManager;
import com.fenvilix.healthchecker.session.interfaces.ITestSessionManager;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.webservices.dto.Question;

import java.util.ArrayList;
import java.util.List;

import jaltaria.questions.QuestionStore;

/**
 * The condition (cosmetic) questions of the journey in use, as the server sent them and the
 * journey stored them.
 */
public class ConditionQuestionUtils extends ContextWrapper {

    /**
     * Outcome feature under which the insurance journey keeps its questions (as
     * TestResultsAdapter reads them).
     */
    private static final String INSURANCE_STORED_QUESTIONS = "Insurance_QUESTIONS";

    public ConditionQuestionUtils(Context context) {
        super(context);
    }

    /**
     * The stored questions that can be shown: those that have answers to choose from, in the
     * stored order. Empty when none are stored.
     */
    public ArrayList<Question> getQuestionsForDisplay() {
        ArrayList<Question> display = new ArrayList<>();
        for (Question question : getStoredQuestions()) {
            if (question != null && question.hasAnswers()) {
                display.add(question);
            }
        }
        return display;
    }

    /**
     * Lease keeps its questions in QuestionStore, insurance and validation in their own outcomes,
     * every other journey (trade-in) with the trade offer.
     */
    private List<Question> getStoredQuestions() {
        ITestSessionManager sessionManager = DiagnosticsSession.get(this).getTestSessionManager();
        if (sessionManager instanceof LeaseTestManager) {
            return QuestionStore.getInstance(this).loadQuestions();
        }
        ConfigFeature feature = sessionManager.getFeatureInUse();
        if (feature == ConfigFeature.Insurance) {
            return readOutcomeQuestions(INSURANCE_STORED_QUESTIONS, TestResultsAdapter.INSURANCE_QUESTIONS_AS_JSON);
        }
        if (feature == ConfigFeature.Validation) {
            return readOutcomeQuestions(TestResultsAdapter.VALIDATION_IN_STORED_QUESTIONS, TestResultsAdapter.VALIDATION_QUESTIONS_AS_JSON);
        }
        return TradeManager.get(this).getStoredQuestions();
    }

    private List<Question> readOutcomeQuestions(String feature, String key) {
        Outcome outcome = new OutcomeDao(this).getItem(feature);
        if (outcome == null) {
            return new ArrayList<>();
        }
        String json = outcome.getValue(key);
        if (json == null || json.trim().equals("null")) {
            return new ArrayList<>();
        }
        return GsonUtils.stringToArrayList(json, Question[].class);
    }
}
