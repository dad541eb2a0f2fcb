package com.fenvilix.features.metrics.events;

import android.content.Context;

import com.fenvilix.features.metrics.database.dao.OutcomeDao;
import com.fenvilix.features.metrics.database.model.Outcome;

/**
 * Stores the outcome of a feature's step, one row per feature: OutcomeDao.getItem reads the
 * stored one back by feature name.
 */
public class OutcomeEvent {

    /**
     * Replaces the feature's stored outcome, or adds it when there is none.
     */
    public static synchronized void storeOutcome(Context context, Outcome outcome) {
        OutcomeDao dao = new OutcomeDao(context.getApplicationContext());
        Outcome stored = dao.getItem(outcome.feature);
        if (stored != null) {
            outcome.id = stored.id;
            dao.update(outcome);
        } else {
            outcome.id = dao.insert(outcome);
        }
    }
}
