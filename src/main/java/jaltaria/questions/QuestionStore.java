/*
 * Keeps the lease question list as a JSON string inside a single metrics Outcome, keyed by the
 * lease feature id with "_QUESTIONS" appended. A lazily created shared instance wraps the
 * application context, and the Outcome storage and DAO calls receive that instance as their
 * Context.
 */
package jaltaria.questions;

import android.content.Context;
import android.content.ContextWrapper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvilix.features.metrics.database.dao.OutcomeDao;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.features.metrics.events.OutcomeEvent;
import com.fenvilix.healthchecker.feature.LeaseFeature;
import com.fenvilix.healthchecker.utils.GsonUtils;
import com.fenvilix.healthchecker.webservices.dto.Question;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

//Used to store questions
public class QuestionStore extends ContextWrapper {
    public static final String featureId = LeaseFeature.ID;
    public static final String questionsFeatureId = featureId + "_QUESTIONS";
    /**
     * Created on the first getInstance call; volatile so other threads see the assigned reference.
     */
    public static volatile QuestionStore instance;
    public static final String questionsKey = "QUESTIONS";

    public QuestionStore(Context base) {
        super(base);
    }

    //Gets instance of QuestionStore class
    public static QuestionStore getInstance(Context context) {
        if (instance == null) {
            // Wraps the application context, so the shared instance does not hold on to an
            // activity.
            instance = new QuestionStore(context.getApplicationContext());
        }

        return instance;
    }

    //Save the list of questions in local storage using outcomes
    public void saveQuestions(List<Question> questions) {
        Outcome outcome = new Outcome();
        outcome.feature = questionsFeatureId;
        outcome.state = Outcome.State.SUCCESS;
        outcome.setValue(questionsKey, questionsToJson(questions));
        OutcomeEvent.storeOutcome(this, outcome);
    }

    //Loads saved questions
    public List<Question> loadQuestions() {
        // Looks up the outcome under the same feature id that saveQuestions stores it under; the
        // value is cast to String, matching the JSON written there.
        Outcome outcome = new OutcomeDao(this).getItem(questionsFeatureId);
        if (outcome != null) {
            return GsonUtils.stringToArrayList((String) outcome.getValue(questionsKey), Question[].class);
        }
        // If nothing has been saved yet, this returns an empty list rather than null.
        return new ArrayList<>();
    }

    public static String questionsToJson(List<Question> questions) {
        Type questionsArrayList = new TypeToken<List<Question>>() {
        }.getType();
        return new Gson().toJson(questions, questionsArrayList);
    }
}
