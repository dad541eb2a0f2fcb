package com.fenvilix.framework.cardbuilder.types;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.core.content.res.ResourcesCompat;

import com.fenvilix.R;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.common.utils.HtmlUtils;
import com.fenvilix.common.utils.view.SegmentedProgressBar;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.hub.interfaces.ICardView;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/*
 * Create a simple text card with a button and title + body text.
 * The card state defaults to SETUPCOMPLETE when none is set.
 *
 * @see Card
 */
public class SummaryCard extends Card {

    /**
     * Title text; the only field that is public.
     */
    public String title;
    private Integer background;
    private String body;
    private String buttonText;
    /**
     * -1 hides the progress bar; any other value shows it. The default 0 shows it with no
     * divisions enabled, and 3 enables divisions [0, 1, 2].
     */
    private int readingProgress;
    private String subtitleText;
    private SummaryCardState summaryCardState;
    /**
     * Color resource id used for title and subtitle only when titleColor is 0.
     */
    private int notifColor;
    /**
     * Color resource id for title and subtitle; 0 means unset and takes precedence over nothing.
     */
    private int titleColor;

    /**
     * Create the SummaryCard
     *
     * @param context context to use
     */
    public SummaryCard(Context context) {
        this(context, R.layout.summary_card_layout);
    }

    /**
     * Create the SummaryCard
     *
     * @param context  context to use
     * @param layoutId layout id
     */
    public SummaryCard(Context context, @LayoutRes int layoutId) {
        super(context, layoutId);
        this.aspect(ICardView.Aspect.None)
            .theme(Theme.THEME_NONE)
            .inset(0, 0, 0, (int) context.getResources().getDimension(R.dimen.card_inset_bottom))
            .singleRow(true)
            .addInit((view, card) -> {
                Context cardContext = card.getContext();
                TextView titleView = view.findViewById(R.id.card_title);
                if (titleView != null && !TextUtils.isEmpty(title)) {
                    titleView.setText(HtmlUtils.fromHtml(card.getContext(), title));
                    titleView.setVisibility(View.VISIBLE);

                    if (this.titleColor > 0) {
                        // A null theme is passed, so theme attributes in the color resource are
                        // not resolved.
                        titleView.setTextColor(ResourcesCompat.getColor(cardContext.getResources(), this.titleColor, null));
                    } else if (this.notifColor > 0) {
                        titleView.setTextColor(ResourcesCompat.getColor(cardContext.getResources(), this.notifColor, null));
                    }
                }
                TextView bodyView = view.findViewById(R.id.card_text);
                if (bodyView != null && !TextUtils.isEmpty(body)) {
                    bodyView.setText(HtmlUtils.fromHtml(card.getContext(), body));
                    bodyView.setVisibility(View.VISIBLE);
                } else if (bodyView != null && TextUtils.isEmpty(body)) {
                    bodyView.setVisibility(View.GONE);
                }

                TextView ctxView = view.findViewById(R.id.card_subtitle_text);
                if (ctxView != null && !TextUtils.isEmpty(subtitleText)) {
                    ctxView.setText(HtmlUtils.fromHtml(card.getContext(), subtitleText));
                    ctxView.setVisibility(View.VISIBLE);

                    if (this.titleColor > 0) {
                        ctxView.setTextColor(ResourcesCompat.getColor(cardContext.getResources(), this.titleColor, null));
                    } else if (this.notifColor > 0) {
                        ctxView.setTextColor(ResourcesCompat.getColor(cardContext.getResources(), this.notifColor, null));
                    }
                } else if (ctxView != null && TextUtils.isEmpty(subtitleText)) {
                    ctxView.setVisibility(View.GONE);
                }

                Button button = view.findViewById(R.id.card_button);
                if (button != null) {
                    if (!TextUtils.isEmpty(buttonText)) {
                        button.setText(buttonText);
                        button.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE keeps the button's space, so the card height does not change
                        // when it has no text.
                        button.setVisibility(View.INVISIBLE);
                    }
                }
                // Any failure while filling the progress bar is printed and skipped, so the rest
                // of the card still binds.
                try {
                    SegmentedProgressBar pb = view.findViewById(R.id.reading_progressbar);
                    if (pb != null) {
                        if (readingProgress != -1) {
                            pb.setVisibility(View.VISIBLE);
                            List<Integer> divisions = new ArrayList<>();
                            for (int i = 0; i < readingProgress; i++) {
                                divisions.add(i);
                            }
                            pb.setEnabledDivisions(divisions);
                        } else {
                            pb.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (background != null) {
                    View cv = view.findViewById(R.id.card_view);
                    if (cv != null) {
                        cv.setBackgroundResource(background);
                    }
                } else {
                    // When no background resource is set, the card view takes the secondary color
                    // from settings. Color.parseColor throws if that value is not a valid color string.
                    view
                        .findViewById(R.id.card_view)
                        .setBackgroundColor(Color.parseColor(new SettingsAdapter(context).getSecondaryColor()));
                }
                // The state is defaulted here as well as in the getter, so it is never null after
                // the card is bound.
                if (summaryCardState == null) {
                    summaryCardState = SummaryCardState.SETUPCOMPLETE;
                }
            });

    }

    /**
     * Set a background resource.
     *
     * @param backgroundResId Id of the resource.
     * @return Fluent API.
     */
    public SummaryCard background(@DrawableRes Integer backgroundResId) {
        this.background = backgroundResId;
        return this;
    }

    /**
     * Set a card body.
     *
     * @param body The card body text.
     * @return Fluent API.
     */
    public SummaryCard body(String body) {
        this.body = body;
        return this;
    }

    public SummaryCard buttonText(String buttonText) {
        this.buttonText = buttonText;
        return this;
    }

    /**
     * Set a secondary ctx body.
     *
     * @param ctxBody The card ctx body text.
     * @return Fluent API.
     */
    public SummaryCard ctxBody(String ctxBody) {
        this.subtitleText = ctxBody;
        return this;
    }

    /**
     * A null state is replaced by SETUPCOMPLETE on first read and stored.
     */
    public SummaryCardState getSummaryCardState() {
        if (summaryCardState == null)
            summaryCardState = SummaryCardState.SETUPCOMPLETE;
        return summaryCardState;
    }

    /**
     * Set the fallback text color resource, used when no title color is set
     *
     * @param color The text color resource
     * @return Fluent API.
     */
    public SummaryCard notifColor(int color) {
        this.notifColor = color;
        return this;
    }

    public SummaryCard readingProgress(int readingProgress) {
        this.readingProgress = readingProgress;
        return this;
    }

    public SummaryCard summaryCardState(SummaryCardState summaryCardState) {
        this.summaryCardState = summaryCardState;
        return this;
    }

    /**
     * Set a card title.
     *
     * @param title The card title.
     * @return Fluent API.
     */
    public SummaryCard title(String title) {
        this.title = title;
        return this;
    }

    /**
     * Set the text color resource of the title and subtitle
     *
     * @param color The text color resource
     * @return Fluent API.
     */
    public SummaryCard titleColor(int color) {
        this.titleColor = color;
        return this;
    }

    /**
     * Only title, body, button text and state are included; the state prints as null when it is
     * unset.
     */
    @NotNull
    @Override
    public String toString() {
        return
            "SummaryCard{title='" + title + '\'' +
                ", body='" + body + '\'' +
                ", buttonText='" + buttonText + '\'' +
                ", summaryCardState=" + (summaryCardState == null ? null : summaryCardState.name()) +
                '}';
    }
}
