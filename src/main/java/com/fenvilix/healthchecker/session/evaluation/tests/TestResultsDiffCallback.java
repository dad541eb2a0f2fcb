/*
 * Lets RecyclerView's DiffUtil compare two result lists: rows match by id and count as unchanged
 * when their state strings are equal.
 */
package com.fenvilix.healthchecker.session.evaluation.tests;

import androidx.recyclerview.widget.DiffUtil;

import com.fenvilix.healthchecker.session.types.EvaluationItem;

import java.util.ArrayList;

public class TestResultsDiffCallback extends DiffUtil.Callback {

    private ArrayList<EvaluationItem> oldResultsList;
    private ArrayList<EvaluationItem> newResultsList;


    public TestResultsDiffCallback(ArrayList<EvaluationItem> oldResultsList, ArrayList<EvaluationItem> newResultsList){
        this.oldResultsList = oldResultsList;
        this.newResultsList = newResultsList;
    }

    /**
     * A null list counts as empty, so DiffUtil asks for no positions in it.
     */
    @Override
    public int getOldListSize() {
        if (oldResultsList != null){
            return oldResultsList.size();
        }else{
            return 0;
        }
    }

    @Override
    public int getNewListSize() {
        if (newResultsList != null){
            return newResultsList.size();
        }else {
            return 0;
        }
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {

        EvaluationItem oldItem = oldResultsList.get(oldItemPosition);
        EvaluationItem newItem = newResultsList.get(newItemPosition);

        // Rows are matched by id alone, and both ids must be non-null.
        return oldItem.id.contentEquals(newItem.id);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {

        EvaluationItem oldItem = oldResultsList.get(oldItemPosition);
        EvaluationItem newItem = newResultsList.get(newItemPosition);

        // Only state is compared, so a change to title or text with the same state is not reported
        // as a content change.
        return (oldItem.state.contentEquals(newItem.state));

    }
}
