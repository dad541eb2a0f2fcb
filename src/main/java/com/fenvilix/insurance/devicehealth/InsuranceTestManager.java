/*
 * Supplies the test session layer with insurance-specific data. getResultSummaryItems merges the
 * standard test summary with question items built from the questions that storeQuestions saved as
 * JSON in the outcome store, then drops entries whose id is in removeTestNameSet. Test configs
 * come from the HelperClass preference file named by SHREDPREF_DEVICETESTS, and the session id and
 * the USDK flag come from ClientSettings. Question answers are mapped to PASSED, FAILED or
 * INDETERMINATE by the getState overloads.
 */
package com.fenvilix.insurance.devicehealth;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.features.metrics.database.dao.OutcomeDao;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.features.metrics.events.OutcomeEvent;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTO;
import com.fenvilix.healthchecker.session.evaluation.tests.StandardTestSummary;
import com.fenvilix.healthchecker.session.interfaces.IBatteryConfigValueStorage;
import com.fenvilix.healthchecker.session.interfaces.ITestSessionManager;
import com.fenvilix.healthchecker.session.types.EvaluationItem;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.utils.GsonUtils;
import com.fenvilix.healthchecker.webservices.dto.Question;
import com.fenvilix.insurance.utils.ClientSettings;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class InsuranceTestManager implements ITestSessionManager {

    final public static String SHREDPREF_DEVICETESTS = "InsurancePrefsFile";
    public final static String INSURANCE_STORED_QUESTIONS = "Insurance_QUESTIONS";
    public final static String INSURANCE_QUESTIONS_AS_JSON = "QUESTIONS";

    /**
     * Ids removed from the summary, whether they come from standard tests or from stored
     * questions.
     */
    public static final Set<String> removeTestNameSet = Collections.unmodifiableSet(new HashSet<>(Collections.singletonList("DEVICE_ACCOUNT")));

    public final Context context;

    public InsuranceTestManager(Context context) {
        this.context = context;
    }

    @Override
    public ArrayList<EvaluationItem> getResultSummaryItems() {
        ArrayList<EvaluationItem> resultsSummary = new StandardTestSummary().getTestSummaryList(context);

        // Each getStoredQuestions call reads and parses the outcome store again.
        if (getStoredQuestions() != null) {
            for (Question question : getStoredQuestions()) {
                EvaluationItem item = createQuestionItem(question);
                resultsSummary.add(item);
            }
        }

        Iterator<EvaluationItem> iterator = resultsSummary.iterator();

        // Removes through the iterator so the list can shrink while it is walked without a
        // ConcurrentModificationException.
        while (iterator.hasNext()) {
            EvaluationItem item = iterator.next();
            if (removeTestNameSet.contains(item.id)) {
                iterator.remove();
            }
        }

        return resultsSummary;
    }

    public final EvaluationItem createQuestionItem(Question question) {
        EvaluationItem item = new EvaluationItem();

        item.id = question.getQuestionId();
        item.title = question.getLabel();
        item.summary = getQuestionSummary(question.getLabel());
        item.hasChevron = true;
        item.isCondition = true;
        // Unanswered questions keep INDETERMINATE; an answer maps through getState, so a positive
        // answer becomes TRUE and then PASSED.
        item.state = "INDETERMINATE";

        if (question.getSelectedAnswer() != null) {
            item.state = getState(question.getSelectedAnswer().isPositiveAnswer());
        }
        return item;
    }

    // Returns the trimmed text after the first "|" in the label, or "" if there is none
    @VisibleForTesting
    public String getQuestionSummary(String label) {
        if (TextUtils.isEmpty(label)) {
            return "";
        }

        // For Screen | No cracks the bar is at index 7 and the summary is No cracks; for Screen|
        // the bar is the last character, so the result is empty.
        int index = label.indexOf("|");
        if (index > -1 && index < label.length() - 1) {
            return label.substring(index + 1).trim();
        }
        return "";
    }

    public final String getState(boolean isPositiveAnswer) {
        // String.valueOf gives true or false, which is upper-cased to match the TRUE and FALSE
        // cases.
        return getState(String.valueOf(isPositiveAnswer).toUpperCase());
    }

    public final String getState(String state) {
        // A switch on a String needs a non-null value; any unlisted value, including lower-case
        // ones, gives INDETERMINATE.
        switch (state) {
            case "WORKING":
            case "PASS":
            case "TRUE":
                return "PASSED";
            case "FAIL":
            case "FALSE":
            case "NOT_WORKING":
                return "FAILED";
        }
        return "INDETERMINATE";
    }

    @Override
    public IBatteryConfigValueStorage getBatteryConfigValueStorage() {
        return new DiagnosticsSettingsAdapter(context);
    }

    @Override
    public List<? extends TestConfigDTO> getStoredTestConfig() {
        // Reads TEST_ENABLED_KEY from InsurancePrefsFile and returns an empty list when nothing is
        // stored there.
        return new HelperClass().getStoredTestsConfig(context, SHREDPREF_DEVICETESTS);
    }

    @Override
    public long getTestSessionId() {
        return ClientSettings.getInsuranceTestSessionId(context);
    }

    @Override
    public void setTestSessionId(long testSession) {
        ClientSettings.setInsuranceTestSessionId(context, testSession);
    }

    @Override
    public ConfigFeature getFeatureInUse() {
        return ConfigFeature.Insurance;
    }

    @Override
    public boolean isUSDKEnabled() {
        return ClientSettings.getKeyValue(context, "is_usdk_enabled", false);
    }

    public void storeQuestions(List<Question> params) {
        Outcome outcome = new Outcome();
        // The feature name is the lookup key that getStoredQuestions passes to OutcomeDao.getItem.
        outcome.feature = INSURANCE_STORED_QUESTIONS;

        outcome.state = Outcome.State.SUCCESS;
        // The whole list is stored as a single JSON string under INSURANCE_QUESTIONS_AS_JSON.
        outcome.setValue(INSURANCE_QUESTIONS_AS_JSON, questionListToString(params));
        OutcomeEvent.storeOutcome(context, outcome);
    }

    public List<Question> getStoredQuestions() {

        OutcomeDao dao = new OutcomeDao(context);
        Outcome outcome = dao.getItem(INSURANCE_STORED_QUESTIONS);

        if (outcome != null) {
            try {
                // The cast and the parse both sit inside the try, so a non-string or malformed
                // value falls through to the empty list.
                return GsonUtils.stringToArrayList((String) outcome.getValue(INSURANCE_QUESTIONS_AS_JSON), Question[].class);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // No stored outcome, or one that failed to parse, yields an empty list.
        return new ArrayList<>();
    }

    public static String questionListToString(List<Question> list) {
        Gson gson = new Gson();
        Type type = new TypeToken<List<Question>>() {
        }.getType();
        return gson.toJson(list, type);
    }
}
