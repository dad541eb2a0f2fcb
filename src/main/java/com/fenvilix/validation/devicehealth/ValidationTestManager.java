/*
 * Implements ITestSessionManager for the Validation feature. getResultSummaryItems merges the
 * standard test summary with one item per stored question, then drops ids in removeTestNameSet.
 * Test configs come from ValidationPrefsFile through ValidationHelperClass, and the session id is
 * stored in ClientSettings. storeQuestions saves the question list as JSON in an Outcome, and
 * getStoredQuestions reads it back by the same feature name.
 */
package com.fenvilix.validation.devicehealth;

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
import com.fenvilix.validation.utils.ClientSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ValidationTestManager implements ITestSessionManager
{
    // The shared preference file name
    public static final String SHREDPREF_DEVICETESTS = "ValidationPrefsFile";
    // The key of the stored questions
    public static final String VALIDATION_IN_STORED_QUESTIONS = "validation_QUESTIONS";
    // The key name of the Json questions
    public static final String VALIDATION_QUESTIONS_AS_JSON = "QUESTIONS";
    @VisibleForTesting
    static final String PASSED = "PASSED";
    @VisibleForTesting
    static final String FAILED = "FAILED";
    @VisibleForTesting
    static final String INDETERMINATE = "INDETERMINATE";

    /**
     * Filtering runs after questions are added, so a question whose id is in this set is removed
     * too.
     */
    public static final Set<String> removeTestNameSet = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("DEVICE_ACCOUNT")));

    public final Context context;

    /**
     * Constructor.
     *
     * @param context the shared context of the app.
     */
    public ValidationTestManager(Context context)
    {
        this.context = context;
    }

    /**
     * Gets the summary items for the health check tests.
     *
     * @return ArrayList(EvaluationItem) the list of tests
     */
    @Override
    public ArrayList<EvaluationItem> getResultSummaryItems()
    {
        ArrayList<EvaluationItem> testResults = new StandardTestSummary().getTestSummaryList(context);
        // get Question results
        if (getStoredQuestions() != null)
        {
            // getStoredQuestions is called a second time here, so the outcome is read and parsed
            // twice; when nothing is stored or parsing throws, it returns an empty list.
            for (Question question : getStoredQuestions())
            {
                //add to list
                testResults.add(createQuestionItem(question));
            }
        }

        // Remove the tests that are not to be shown in the results
        Iterator<EvaluationItem> iterator = testResults.iterator();
        EvaluationItem evaluationItem;
        // Iterator.remove is needed because removing from the list inside a for-each loop would
        // throw ConcurrentModificationException.
        while (iterator.hasNext())
        {
            evaluationItem = iterator.next();
            if (removeTestNameSet.contains(evaluationItem.id))
                iterator.remove();
        }
        return testResults;
    }

    private EvaluationItem createQuestionItem(Question question)
    {
        EvaluationItem item = new EvaluationItem();

        item.id = question.getQuestionId();
        item.title = question.getLabel();
        // the summary is the part of the label after the "|" separator
        item.summary = getQuestionSummary(question.getLabel());
        item.hasChevron = true;
        item.isCondition = true;
        // The state stays INDETERMINATE when no answer was selected.
        item.state = INDETERMINATE;

        if (question.getSelectedAnswer() != null)
            item.state = getState(question.getSelectedAnswer().isPositiveAnswer());

        return item;
    }

    @VisibleForTesting
    public String getQuestionSummary(final String label)
    {
        if (TextUtils.isEmpty(label))
            return "";

        // For example, "Screen|Cracked glass" gives idx 6, which is less than 19, so it returns
        // "Cracked glass"; "Screen|" has idx 6, equal to length minus 1, and returns "", as does a
        // label with no "|".
        final int idx = label.indexOf("|");
        if (idx > -1 && idx < label.length() - 1)
            return label.substring(idx + 1).trim();
        else
            return "";
    }

    private String getState(String answer)
    {
        // Matching is case-sensitive, so text such as "pass" or any unlisted value falls through
        // to INDETERMINATE.
        switch (answer)
        {
            case "WORKING":
            case "PASS":
            case "TRUE":
                return PASSED;
            case "FAIL":
            case "FALSE":
            case "NOT_WORKING":
                return FAILED;
        }
        return INDETERMINATE;
    }

    private String getState(boolean positive)
    {
        // String.valueOf gives "true" or "false", and upper-casing turns them into the TRUE and
        // FALSE cases, so this overload only ever yields PASSED or FAILED.
        return getState(String.valueOf(positive).toUpperCase());
    }


    /**
     * Returns an implementation for the {@link IBatteryConfigValueStorage}
     *
     * @return - DiagnosticsSettingsAdapter
     */
    @Override
    public IBatteryConfigValueStorage getBatteryConfigValueStorage()
    {
        // A new adapter is built on every call.
        return new DiagnosticsSettingsAdapter(context);
    }

    /**
     * Returns the stored list of test configs.
     *
     * @return - the list of test configs
     */
    @Override
    public List<? extends TestConfigDTO> getStoredTestConfig()
    {
        // Uses ValidationPrefsFile, and gets an empty list back when nothing has been saved there.
        return new ValidationHelperClass().getDeviceTestsList(context, ValidationTestManager.SHREDPREF_DEVICETESTS);
    }

    /**
     * To get test session ID.
     *
     * @return test session ID
     */
    @Override
    public long getTestSessionId()
    {
        return ClientSettings.getValidationTestSessionId(context);
    }

    /**
     * Sets the unique ID of a new test session.
     *
     * @param sessionId - the ID
     */
    @Override
    public void setTestSessionId(long sessionId)
    {
        ClientSettings.setValidationTestSessionId(context, sessionId);
    }

    /**
     * @return the feature in use
     */
    @Override
    public ConfigFeature getFeatureInUse()
    {
        return ConfigFeature.Validation;
    }

    @Override
    public boolean isUSDKEnabled(){
        return ClientSettings.getKeyValue(context,"isUsdkEnabled");
    }

    public void storeQuestions(List<Question> questions)
    {
        Outcome outcome = new Outcome();
        // getStoredQuestions looks the outcome up by this same feature name, so the two constants
        // tie the store and load paths together.
        outcome.feature = VALIDATION_IN_STORED_QUESTIONS;
        outcome.state = Outcome.State.SUCCESS;
        outcome.setValue(VALIDATION_QUESTIONS_AS_JSON, questionListToString(questions));
        OutcomeEvent.storeOutcome(context, outcome);
    }

    /**
     * Retrieves stored questions
     *
     * @return List< Question >
     */
    public List<Question> getStoredQuestions()
    {
        final OutcomeDao outcomeDao = new OutcomeDao(context);
        Outcome outcome = outcomeDao.getItem(VALIDATION_IN_STORED_QUESTIONS);
        if (outcome != null)
        {
            try
            {
                // The cast expects the JSON string written by storeQuestions; a value of another
                // type or malformed JSON throws and is caught below.
                return GsonUtils.stringToArrayList((String) outcome.getValue(VALIDATION_QUESTIONS_AS_JSON), Question[].class);
            }
            catch (Exception e)
            {
                // The error is only printed, and the method falls through to an empty list.
                e.printStackTrace();
            }
        }
        return new ArrayList<>();
    }


    private static String questionListToString(List<Question> questionList)
    {
        // As in ValidationHelperClass, the TypeToken keeps the element type Question for Gson.
        return new Gson().toJson(questionList, new TypeToken<List<Question>>()
        {
        }.getType());
    }
}
