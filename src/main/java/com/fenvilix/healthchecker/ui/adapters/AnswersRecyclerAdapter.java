/*
 * Shows a question's answers as a list of buttons and tracks which one is selected. The selection
 * comes from the question's selected answer, matched by answer id, when one is set; otherwise it
 * comes from the position last clicked in this adapter. A click records the position, notifies the
 * listener and redraws every row, so onBindViewHolder restyles each button through setSelected.
 */
package com.fenvilix.healthchecker.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvilix.R;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.healthchecker.session.callbacks.ItemClickListener;
import com.fenvilix.healthchecker.upload.dto.Answer;
import com.fenvilix.healthchecker.webservices.dto.Question;

import java.util.List;

public class AnswersRecyclerAdapter extends RecyclerView.Adapter<AnswersRecyclerAdapter.AnswerViewHolder> {

    private final List<Answer> answerList;
    private ItemClickListener itemClickListener;
    private final Context context;
    /**
     * Position of the last clicked button. It stays NO_POSITION until a click, so no row is
     * highlighted from it before then.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    private final Question question;

    public AnswersRecyclerAdapter(Context context, Question question) {
        this.answerList = question.getAnswers();
        this.question = question;
        this.context = context;
    }

    /**
     * Selected buttons get white text on a solid background. The contrast check uses the primary
     * colour against the white text. At or below 4.5 it falls back
     * to grey for brand ids containing "blancco", otherwise black.
     */
    private void setSelected(AnswerViewHolder holder, boolean selected) {
        // The brand check only picks the fallback colour; it does not change the contrast
        // threshold.
        boolean isBlancco = context.getResources().getString(R.string.common__brand_id).contains("blancco");

        // Starts from the app's primary colour resource and replaces it with the configured
        // primary colour when FirebaseColor reports the theme as customisable.
        int mPrimaryColour = context.getResources().getColor(com.fenvilix.healthchecker.R.color.primary_color);
        if (FirebaseColor.isCustomisable(context)) {
            mPrimaryColour = FirebaseColor.configValues.getPrimaryColor();
        }

        final int foregroundColour = Color.WHITE;
        Drawable background = null;
        if (selected) {
            // The tag records whether the button is styled as selected or as a plain choice
            // button.
            holder.buttonView.setTag("selected");
            double contrastRatioCustomColor = FirebaseColor.calculateContrastRatio(context, mPrimaryColour, foregroundColour);
            int defaultColour = isBlancco ? context.getResources().getColor(com.fenvilix.healthchecker.R.color.text_grey) : Color.BLACK;
            // Example: a ratio of 3.2 against white picks the fallback colour, while 7.0 keeps the
            // primary colour as the solid background.
            if (contrastRatioCustomColor <= 4.5) {
                background = new ColorDrawable(defaultColour);
            } else {
                background = new ColorDrawable(mPrimaryColour);
            }
        } else {
            holder.buttonView.setTag("multichoicebutton");
            background = ContextCompat.getDrawable(context, com.fenvilix.healthchecker.R.drawable.multi_choice_button_selector);
        }
        double contrastRatio = FirebaseColor.calculateContrastRatio(context, mPrimaryColour, foregroundColour);
        // Unselected text uses the primary colour when its contrast with white is above 4.5, and
        // otherwise the same fallback as the selected background. For example, a ratio of 2.0
        // gives black, or grey under the brand check.
        int mTertiaryColor = isBlancco && contrastRatio <= 4.5 ? context.getResources().getColor(com.fenvilix.healthchecker.R.color.text_grey) : (contrastRatio <= 4.5 ? Color.BLACK : mPrimaryColour);
        // The chosen background is also stored in a shared static field on FirebaseColor, so that
        // field holds whichever row was styled last.
        FirebaseColor.backgroundDrawable = background;
        holder.buttonView.setBackground(background);
        if(selected ){
            FirebaseColor.applyCustomStyle(holder.buttonView);
        }
        holder.buttonView.setTextColor(selected ? Color.WHITE : mTertiaryColor );
    }

    @Override
    public int getItemCount() {
        return answerList.size();
    }

    public class AnswerViewHolder extends RecyclerView.ViewHolder {

        public Button buttonView;

        @SuppressLint("NotifyDataSetChanged")
        public AnswerViewHolder(View view) {
            super(view);

            buttonView = view.findViewById(com.fenvilix.healthchecker.R.id.answerButton);

            if (buttonView != null) {
                buttonView.setOnClickListener((clickedView) -> {
                    // getAdapterPosition can return NO_POSITION while layout is pending; that
                    // value is stored as is and matches no row.
                    selectedPosition = getAdapterPosition();
                    if (itemClickListener != null) {
                        itemClickListener.onItemClicked(getAdapterPosition());
                    }

                    // A full refresh redraws both the newly and the previously selected rows.
                    notifyDataSetChanged();
                });
            }
        }

    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull AnswerViewHolder holder, int position) {
        Answer currentItem;
        currentItem = answerList.get(position);
        Answer selectedAnswer = question.getSelectedAnswer();

        // A selected answer stored on the question takes precedence over the clicked position.
        // After a click, the highlight moves only if the listener updates the question.
        if (selectedAnswer != null && currentItem != null) {

            selectedAnswer = question.getSelectedAnswer();

            if (selectedAnswer.getAnswerId() != null && currentItem.getAnswerId() != null && selectedAnswer.getAnswerId().equals(currentItem.getAnswerId())) {
                setSelected(holder, true);
            } else {
                setSelected(holder, false);
            }
        } else {
            if (selectedPosition == position) {
                setSelected(holder, true);
            } else {
                setSelected(holder, false);
            }
        }

        // Answer list entries must be non-null, because a null entry reaches this line and throws.
        holder.buttonView.setText(currentItem.getLabel());
        FirebaseColor.detectButton(holder.buttonView);
    }

    @NonNull
    @Override
    public AnswerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(com.fenvilix.healthchecker.R.layout.answer_row_view, parent, false);

        return new AnswerViewHolder(view);
    }
}
