/*
 * Records a user's answer to a condition question in two places: a stored list of questions, and
 * the modifier answers of the session's device trade info. saveSelectedAnswer picks the question
 * list in a fixed order of checks: first by session manager type (trade or lease), then by the
 * feature-in-use name (Insurance, Validation). A later matching check replaces the list an earlier
 * one picked. It then marks the matching question and writes the list back through the same
 * checks. Insurance and validation lists live as JSON under QUESTIONS_KEY in an Outcome record per
 * feature key, read back through OutcomeDao. saveToQuestionnaire uses the inherited questionId and
 * asks the session to refresh the trade info afterwards.
 */
package jaltaria.tradein2;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvilix.features.metrics.database.dao.OutcomeDao;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.features.metrics.events.OutcomeEvent;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.LeaseTestManager;
import com.fenvilix.healthchecker.session.TradeTestManager;
import com.fenvilix.healthchecker.session.interfaces.ITestSessionManager;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.ui.fragments.tests.ConditionFragmentBase;
import com.fenvilix.healthchecker.upload.dto.Answer;
import com.fenvilix.healthchecker.upload.dto.CompletedAnswer;
import com.fenvilix.healthchecker.upload.dto.CompletedQuestionnaire;
import com.fenvilix.healthchecker.upload.dto.DeviceTradeInfo;
import com.fenvilix.healthchecker.utils.GsonUtils;
import com.fenvilix.healthchecker.webservices.dto.Question;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import jaltaria.questions.QuestionStore;

public class ConditionQuestionsFragment extends ConditionFragmentBase {

    /**
     * These feature keys name the Outcome record holding each list; the save and load methods must
     * use the same key for a list to round-trip.
     */
    public static final String INSURANCE_FEATURE_KEY = "Insurance_QUESTIONS";
    public static final String VALIDATION_FEATURE_KEY = "validation_QUESTIONS";
    public static final String VALUE_KEY = "QUESTIONS";
    public static final String QUESTIONS_KEY = "QUESTIONS";

    /**
     * The TypeToken gives Gson the generic List<Question> type, so the elements are written as
     * Question objects and not only by the list's runtime class.
     */
    public static String toJsonString(List<Question> list) {
        Type listType = new TypeToken<List<Question>>() {
        }.getType();
        Gson gson = new Gson();
        return gson.toJson(list, listType);
    }

    /**
     * Saves the whole list, not only the changed question, as a SUCCESS outcome;
     * loadInsuranceQuestions reads it back from INSURANCE_FEATURE_KEY.
     */
    public void saveInsuranceOutcome(List<Question> list) {
        Outcome outcome = new Outcome();
        outcome.feature = INSURANCE_FEATURE_KEY;
        outcome.state = Outcome.State.SUCCESS;
        outcome.setValue(QUESTIONS_KEY, toJsonString(list));
        OutcomeEvent.storeOutcome(context, outcome);
    }

    /**
     * Same as the insurance save, keyed by VALIDATION_FEATURE_KEY so that loadValidationQuestions
     * finds it.
     */
    public void saveValidationOutcome(List<Question> list) {
        Outcome outcome = new Outcome();
        outcome.feature = VALIDATION_FEATURE_KEY;
        outcome.state = Outcome.State.SUCCESS;
        outcome.setValue(QUESTIONS_KEY, toJsonString(list));
        OutcomeEvent.storeOutcome(context, outcome);
    }

    @Override
    public void saveSelectedAnswer(Question question, Answer answer) {

        // The checks below are not exclusive. For a TradeTestManager session whose feature in use
        // is named "insurance" in any case, the trade list is loaded first and then replaced by
        // the insurance list.
        ITestSessionManager sessionManager = DiagnosticsSession.get(context).getTestSessionManager();
        List<Question> questions = null;

        if (sessionManager instanceof TradeTestManager) {
            //Trade
            questions = TradeManager.get(context).getStoredQuestions();
        }

        if (sessionManager instanceof LeaseTestManager) {
            //Lease
            questions = QuestionStore.getInstance(context).loadQuestions();
        }

        if (sessionManager.getFeatureInUse().name().equalsIgnoreCase("Insurance")) {
            //Insurance
            questions = loadInsuranceQuestions();
        }

        if (sessionManager.getFeatureInUse().name().equalsIgnoreCase("Validation")) {
            //Validation
            questions = loadValidationQuestions();
        }

        /* Saving selected answer */
        for (int index = 0; index < questions.size(); index++) {
            // Every question whose id equals the answered one gets the answer, not just the first
            // match.
            if (questions.get(index).getQuestionId().equals(question.getQuestionId())) {
                questions.get(index).setSelectedAnswer(answer);
            }
        }

        // The write-back repeats the selection checks, so the list can land in more than one
        // store. In the trade-plus-Insurance example, the insurance list is saved to TradeManager
        // and also as the insurance outcome.
        if (sessionManager instanceof TradeTestManager) {
            //Trade
            TradeManager.get(context).saveQuestions(questions);
        }
        if (sessionManager instanceof LeaseTestManager) {
            //Lease
            QuestionStore.getInstance(context).saveQuestions(questions);
        }

        if (sessionManager.getFeatureInUse().name().equalsIgnoreCase("Insurance")) {
            saveInsuranceOutcome(questions);
        }

        if (sessionManager.getFeatureInUse().name().equalsIgnoreCase("Validation")) {
            saveValidationOutcome(questions);
        }

    }

    @Override
    public void saveToQuestionnaire(Answer selectedAnswer) {
        // Nothing is recorded when questionId is null or empty, because TextUtils.isEmpty covers
        // both cases.
        if (!TextUtils.isEmpty(questionId)) {
            // Get the device trade info from the current or stored session.
            DeviceTradeInfo info = DiagnosticsSession.get(context).getCurrentOrStoredDeviceTradeInfo();

            // The questionnaire is created on the first answer so that getModifierAnswers has an
            // object to read from.
            if (info.completedQuestionnaire == null) {
                info.completedQuestionnaire = new CompletedQuestionnaire();
            }

            // Get the modifier answers from the completed questionnaire.
            Set<CompletedAnswer> modifierAnswers = info.completedQuestionnaire.getModifierAnswers();

            // Create a new completed answer.
            CompletedAnswer answer = new CompletedAnswer();
            answer.setQuestionId(questionId);
            answer.setAnswerValue(selectedAnswer.getAnswerValue());

            // Add the answer or replace the existing answer based on question id.
            if (!modifierAnswers.contains(answer)) {
                modifierAnswers.add(answer);
            } else {
                modifierAnswers.remove(answer);
                modifierAnswers.add(answer);
            }
            // Now save the modified answers list to the questionnaire.
            info.completedQuestionnaire.setModifierAnswers(modifierAnswers);
            // Save the updated device trade info in the session.
            DiagnosticsSession.get(context).refreshDeviceTradeInfo();
        }
    }

    //Retrieving value from database
    public List<Question> loadInsuranceQuestions() {
        // Returns an empty list, not null, when no outcome is stored under the insurance key.
        OutcomeDao dao = new OutcomeDao(context);
        Outcome outcome = dao.getItem(INSURANCE_FEATURE_KEY);
        if (outcome != null) {
            return GsonUtils.stringToArrayList((String) outcome.getValue(QUESTIONS_KEY), Question[].class);
        }
        return new ArrayList<>();
    }

    //Retrieving value from database
    public List<Question> loadValidationQuestions() {
        // Like loadInsuranceQuestions, but reads the record stored under VALIDATION_FEATURE_KEY.
        OutcomeDao dao = new OutcomeDao(context);
        Outcome outcome = dao.getItem(VALIDATION_FEATURE_KEY);
        if (outcome != null) {
            return GsonUtils.stringToArrayList((String) outcome.getValue(QUESTIONS_KEY), Question[].class);
        }
        return new ArrayList<>();
    }
}
