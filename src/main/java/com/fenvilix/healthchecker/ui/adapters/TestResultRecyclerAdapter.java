/*
 * Shows a mixed list of evaluation results in a RecyclerView, picking a row layout by each
 * element's class: EvaluationItem rows (or an epic layout when the item type is "EPIC") and
 * EvaluationSubheading rows with an animated chevron. getItemViewType maps each element to a
 * view-type constant, onCreateViewHolder inflates the matching holder, and onBindViewHolder fills
 * it from the element at that position. The adapter and the subheading holders share an identity
 * set of expanded subheadings, so the expand state stays with the list element rather than the
 * recycled holder. Holders copy the click listener reference, so setItemClickListener only reaches
 * rows created or bound after the call.
 */
package com.fenvilix.healthchecker.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.fenvilix.R;
import com.fenvilix.healthchecker.session.callbacks.ItemClickListener;
import com.fenvilix.healthchecker.session.types.EvaluationItem;
import com.fenvilix.healthchecker.session.types.EvaluationSubheading;
import com.fenvilix.healthchecker.session.types.OverrideChoice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 **  The type Test result recycler adapter
 *  **/
public class TestResultRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private final Context context;
  private final ArrayList<?> itemList;
  /**
   * View-type constants returned by getItemViewType; onBindViewHolder switches on the matching
   * literals 0, 1 and 4, so changing a value here means changing those cases too.
   */
  private final int ITEM = 0;
  private final int SUBHEADING = 1;
  private final int OVERRIDE = 2;
  private final int EPIC = 4;
  private ItemClickListener itemClickListener;
  /**
   * Membership is by object identity, not equals, so two subheadings with equal content are
   * tracked separately and a new instance of the same heading starts collapsed.
   */
  private final Set<Object> expandedSubheadings = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

  /**
   * *
   * Instantiates a new Test result recycler adapter
   *
   * @param context  the Context
   * @param itemList the item list
   */
  public TestResultRecyclerAdapter(Context context, ArrayList<?> itemList) {
    this.context = context;
    this.itemList = itemList;
  }

  @Override
  public int getItemCount() {
    return itemList.size();
  }

  @Override
  public int getItemViewType(int position) {
    // EvaluationItem rows share one class but take the epic layout only when their type is exactly
    // "EPIC"; every other item type gets the standard result row.
    if (itemList.get(position) instanceof EvaluationItem) {
      if (((EvaluationItem) itemList.get(position)).type.equals("EPIC")) {
        return EPIC;
      }

      return ITEM;
    }

    if (itemList.get(position) instanceof EvaluationSubheading) {
      return SUBHEADING;
    }

    if (itemList.get(position) instanceof OverrideChoice) {
      return OVERRIDE;
    }

    return -1;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
    final int holderType = holder.getItemViewType();

    switch (holderType) {
      case 1:
        EvaluationSubheadingViewHolder subholder = (EvaluationSubheadingViewHolder) holder;
        EvaluationSubheading subheading = (EvaluationSubheading) itemList.get(position);

        subholder.text.setText(subheading.title);
        // A recycled holder keeps the expanded flag of the row it last showed. Comparing it with
        // the set decides whether the chevron must change: a holder that last showed an expanded
        // heading and now binds a collapsed one gets the reverse vector.
        boolean itemExpanded = expandedSubheadings.contains(subheading);
        if (subholder.expanded != itemExpanded) {
          subholder.chevron.setImageDrawable(itemExpanded ? subholder.forwardVector : subholder.reverseVector);
          // Starting and at once stopping the swapped-in drawable is meant to leave the chevron in
          // its settled position without a visible animation during scrolling.
          Animatable settled = (Animatable) subholder.chevron.getDrawable();
          settled.start();
          settled.stop();
          subholder.expanded = itemExpanded;
        }
        // Reassigned on every bind, so a listener set after the holder was created still reaches
        // this row once it is rebound.
        subholder.itemClickListener = itemClickListener;

        break;

      case 0:
        EvaluationItemViewHolder itemholder = (EvaluationItemViewHolder) holder;
        EvaluationItem item = (EvaluationItem) itemList.get(position);

        itemholder.title.setText(item.title);
        // A null text hides the result line with GONE, so the row shrinks instead of keeping an
        // empty gap.
        if (item.text != null) {
          itemholder.text.setVisibility(View.VISIBLE);
          itemholder.text.setText(item.text);
        } else {
          itemholder.text.setVisibility(View.GONE);
        }

        // The redo label is shown only on rows that have a chevron and did not pass; INVISIBLE
        // rather than GONE keeps the row layout the same width either way.
        if (item.hasChevron) {
          if (item.state.equals("PASSED")) {
            itemholder.redoText.setVisibility(View.INVISIBLE);
          } else {
            itemholder.redoText.setVisibility(View.VISIBLE);
          }
        } else {
          itemholder.redoText.setVisibility(View.INVISIBLE);
        }

        // The state string sets the icon, its accessibility description and the label together:
        // "PASSED" gives the tick, "FAILED" the cross, and any other state the indeterminate icon
        // with "Run Test" instead of "Redo Test".
        switch (item.state) {
          case "PASSED":
            itemholder.icon.setImageDrawable(VectorDrawableCompat.create(context.getResources(),
                    R.drawable.ic_tick_green_fill,
                    null));
            itemholder.icon.setContentDescription(context.getResources().getString(com.fenvilix.healthchecker.R.string.health_checker__test_result_pass));
            itemholder.redoText.setText("Redo Test");
            break;

          case "FAILED":
            itemholder.icon.setImageDrawable(VectorDrawableCompat.create(context.getResources(),
                    R.drawable.ic_x_red_fill,
                    null));
            itemholder.icon.setContentDescription(context.getResources().getString(com.fenvilix.healthchecker.R.string.health_checker__test_result_fail));
            itemholder.redoText.setText("Redo Test");
            break;

          default:
            itemholder.icon.setImageDrawable(VectorDrawableCompat.create(context.getResources(),
                    R.drawable.ic_indeterminate_fill,
                    null));
            itemholder.icon.setContentDescription(context.getResources().getString(com.fenvilix.healthchecker.R.string.sdk__generic_indeterminate));
            itemholder.redoText.setText("Run Test");
            break;
        }

        itemholder.itemClickListener = itemClickListener;

        break;

      case 4:
        EvaluationEpicViewHolder epicholder = (EvaluationEpicViewHolder) holder;
        // Epic rows show only the item text and get no click listener.
        EvaluationItem epicItem = (EvaluationItem) itemList.get(position);

        epicholder.text.setText(epicItem.text);

        break;
    }
  }

  @NonNull @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view;
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    RecyclerView.ViewHolder viewHolder = null;
    switch (viewType) {
      case SUBHEADING:
        view = inflater.inflate(com.fenvilix.healthchecker.R.layout.evaluation_subheading, parent, false);

        viewHolder = new EvaluationSubheadingViewHolder(view);

        break;

      case ITEM:
        View titemView = inflater.inflate(com.fenvilix.healthchecker.R.layout.test_result_item, parent, false);
        // Result-row holders receive the current listener at creation; onBindViewHolder refreshes
        // it on each bind.
        viewHolder = new EvaluationItemViewHolder(titemView, itemClickListener);

        break;

      case EPIC:
        view = inflater.inflate(com.fenvilix.healthchecker.R.layout.evaluation_epic, parent, false);
        viewHolder = new EvaluationEpicViewHolder(view);

        break;
    }

    return viewHolder;
  }

  public class EvaluationEpicViewHolder extends RecyclerView.ViewHolder {
    /**
     * The Text
     */
    public TextView text;

    public EvaluationEpicViewHolder(View itemView) {
      super(itemView);

      text = itemView.findViewById(com.fenvilix.healthchecker.R.id.evaluation_epic_text);
    }
  }

  /**
   * *
   * The type Evaluation item view holder
   */
  public class EvaluationItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * The Frame
     */
    public View frame;
    /**
     * The Text
     */
    public TextView text;
    /**
     * The Title
     */
    public TextView title;
    /**
     * The Icon
     */
    public ImageView icon;
    /**
     * The Redo text
     */
    public TextView redoText;
    private ItemClickListener itemClickListener;

    /**
     * *
     * Instantiates a new Evaluation item view holder
     *
     * @param itemView         the item view
     * @param itemClickListener the item click listener
     */
    public EvaluationItemViewHolder(View itemView, ItemClickListener itemClickListener) {
      super(itemView);

      this.itemClickListener = itemClickListener;

      frame = itemView.findViewById(com.fenvilix.healthchecker.R.id.test_result_frame);
      title = itemView.findViewById(com.fenvilix.healthchecker.R.id.test_result_title);
      text = itemView.findViewById(com.fenvilix.healthchecker.R.id.test_result_result);
      icon = itemView.findViewById(com.fenvilix.healthchecker.R.id.test_result_icon);
      redoText = itemView.findViewById(com.fenvilix.healthchecker.R.id.test_result_redo_text);

      // Only the redo label is registered for clicks, so tapping elsewhere on a result row
      // triggers nothing here.
      redoText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
      if (v.getId() == com.fenvilix.healthchecker.R.id.test_result_redo_text) {
        // A tap on the redo label reports onChevronClicked with the row's absolute position and an
        // empty string.
        itemClickListener.onChevronClicked(getAbsoluteAdapterPosition(), "");
      } else {
        itemClickListener.onItemClicked(getAbsoluteAdapterPosition());
      }
    }
  }

  /**
   * *
   * The type Evaluation subheading view holder
   */
  public class EvaluationSubheadingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * The Text
     */
    public TextView text;
    /**
     * The Chevron
     */
    public ImageView chevron;
    /**
     * The Forward vector
     */
    public AnimatedVectorDrawableCompat forwardVector;
    /**
     * The Reverse vector
     */
    public AnimatedVectorDrawableCompat reverseVector;
    /**
     * The Chevron animation
     */
    public Animatable chevronAnimation;
    /**
     * The Reverse animation
     */
    public Animatable reverseAnimation;
    /**
     * The Expanded
     */
    public boolean expanded;
    private ItemClickListener itemClickListener;

    /**
     * *
     * Instantiates a new Evaluation subheading view holder
     *
     * @param view the View
     */
    public EvaluationSubheadingViewHolder(View view) {
      super(view);

      // The whole subheading row is the click target, not just the chevron.
      view.setOnClickListener(this);

      text = view.findViewById(com.fenvilix.healthchecker.R.id.evaluation_subheading_text);
      chevron = view.findViewById(com.fenvilix.healthchecker.R.id.evaluation_subheading_chevron);

      chevronAnimation = (Animatable) chevron.getDrawable();

      // Both animated chevrons are built once per holder and swapped into the ImageView on each
      // toggle, so each tap replays a fresh drawable in the needed direction.
      forwardVector = AnimatedVectorDrawableCompat.create(view.getContext(), com.fenvilix.healthchecker.R.drawable.ic_chevron_right_white_animated);
      reverseVector = AnimatedVectorDrawableCompat.create(view.getContext(), com.fenvilix.healthchecker.R.drawable.ic_chevron_right_white_animated_reverse);
    }

    @Override
    public void onClick(View v) {
      // The expanded flag is kept per list item and restored on bind. Each tap flips it and plays
      // the matching animation.
      if (!expanded) {
        chevron.setImageDrawable(forwardVector);
        chevronAnimation = (Animatable) chevron.getDrawable();
        chevronAnimation.start();
        expanded = true;
      } else {
        chevron.setImageDrawable(reverseVector);
        reverseAnimation = (Animatable) chevron.getDrawable();
        reverseAnimation.start();
        expanded = false;
      }

      // The row element is recorded in the shared identity set so that onBindViewHolder can
      // restore the chevron when this heading is scrolled back into view.
      Object row = itemList.get(getAdapterPosition());
      if (expanded) {
        expandedSubheadings.add(row);
      } else {
        expandedSubheadings.remove(row);
      }

      // The listener is told about the tap only after the expand state has been stored.
      itemClickListener.onItemClicked(getAdapterPosition());
    }
  }

  /**
   * Set item click listener.
   *
   * @param itemClickListener the item click listener
   */
  public void setItemClickListener(ItemClickListener itemClickListener) {
    // Affects only holders created or bound after this call, because each holder keeps its own
    // copy of the reference.
    this.itemClickListener = itemClickListener;
  }
}
