package com.fenvilix.healthchecker.ui.fragments.tests;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.callbacks.ItemClickListener;
import com.fenvilix.healthchecker.ui.adapters.AnswersRecyclerAdapter;
import com.fenvilix.healthchecker.upload.dto.Answer;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;
import com.fenvilix.healthchecker.webservices.dto.Question;

import java.util.List;

/**
 * One condition (cosmetic) question of a journey: its label and notes, and its answers as
 * buttons. The question comes in the part param "question" (DeviceConditionView,
 * CosmeticQsView). Tapping an answer marks it, hands it to the journey's store
 * (saveSelectedAnswer, saveToQuestionnaire) and moves on to the next part.
 */
public abstract class ConditionFragmentBase extends PlayerBaseFragment implements ItemClickListener {

    /**
     * Part param that holds the Question.
     */
    public static final String QUESTION_PARAM = "question";
    /**
     * Time the chosen answer stays highlighted before the next part shows.
     */
    private static final long NEXT_DELAY_MILLIS = 300;

    protected Question question;
    /**
     * Id of the question shown; null until the view is created.
     */
    protected String questionId;
    private View view;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Stores the answer with the journey's stored questions.
     */
    public abstract void saveSelectedAnswer(Question question, Answer answer);

    /**
     * Adds the answer to the journey's questionnaire, for journeys that send one.
     */
    public abstract void saveToQuestionnaire(Answer answer);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_condition_question, container, false);
        if (getArguments() != null) {
            question = (Question) getArguments().getSerializable(QUESTION_PARAM);
        }
        if (question == null) {
            return view;
        }
        questionId = question.getQuestionId();

        TextView title = view.findViewById(R.id.condition_question_title);
        title.setText(question.getLabel());
        TextView notes = view.findViewById(R.id.condition_question_notes);
        if (question.getNotes() == null || question.getNotes().isEmpty()) {
            notes.setVisibility(View.GONE);
        } else {
            notes.setText(question.getNotes());
        }

        RecyclerView answers = view.findViewById(R.id.condition_answers_recycler_view);
        answers.setLayoutManager(new LinearLayoutManager(context));
        AnswersRecyclerAdapter adapter = new AnswersRecyclerAdapter(context, question);
        adapter.setItemClickListener(this);
        answers.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        view.setOnKeyListener((v, keyCode, event) -> AccessibilityOverride.setAccessibilityKeyListeners(keyCode, event));
    }

    @Override
    public void onItemClicked(int position) {
        List<Answer> answers = question.getAnswers();
        if (position < 0 || position >= answers.size()) {
            return;
        }
        Answer answer = answers.get(position);
        question.setSelectedAnswer(answer);
        saveSelectedAnswer(question, answer);
        saveToQuestionnaire(answer);
        handler.postDelayed(() -> {
            if (isAdded() && isSelected()) {
                getPlayer().nav().goNext();
            }
        }, NEXT_DELAY_MILLIS);
    }

    @Override
    public void onChevronClicked(int position, String screenToOpen) {
        // Answer rows have no chevron.
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
