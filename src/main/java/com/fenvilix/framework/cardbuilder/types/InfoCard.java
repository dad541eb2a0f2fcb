package com.fenvilix.framework.cardbuilder.types;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.core.content.res.ResourcesCompat;

import com.fenvilix.R;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.common.utils.HtmlUtils;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

/**
 * Create a simple info card with an image and title + body text.
 *
 * @see Card
 */
@SuppressWarnings("WeakerAccess")
public class InfoCard extends Card {

    /**
     * Optional background drawable for the image view; null leaves the layout's background
     * untouched.
     */
    private Integer background;

    private String body;

    private IIcon icon;

    /**
     * Drawable resource id; when both this and the icon are set, this one is shown.
     */
    private Integer image;

    /**
     * Color resource id; 0 (the default) means no tint is applied.
     */
    private int tint;

    private String title;

    /**
     * Create the infocard
     * @param context context to use
     */
    public InfoCard(Context context) {
        this(context, R.layout.card_info);
    }

    /**
     * Create the infocard
     *
     * @param context context to use
     * @param layoutResId id
     */
    public InfoCard(Context context, @LayoutRes int layoutResId) {
        super(context, layoutResId);
        // Fields are read inside the init callback when the card is bound, not here, so setters
        // called after construction still take effect.
        this.aspect(ICardView.Aspect.None)
            .theme(Theme.THEME_NONE)
            .inset(0, 0, 0,
                (int) context.getResources().getDimension(R.dimen.card_inset_bottom))
            .singleRow(true)
            .addInit((view, card) -> {
                Context cardContext = card.getContext();
                TextView titleView = view.findViewById(R.id.card_title);
                // An empty or null title leaves the title view at the layout's own visibility.
                if(titleView != null && !TextUtils.isEmpty(title)) {
                    titleView.setText(HtmlUtils.fromHtml(card.getContext(), title));
                    titleView.setVisibility(View.VISIBLE);
                }
                TextView bodyView = view.findViewById(R.id.card_text);
                // Unlike the title, the body view's visibility is never changed here.
                if(bodyView != null && !TextUtils.isEmpty(body)) {
                    bodyView.setText(HtmlUtils.fromHtml(card.getContext(), body));
                }
                ImageView imageView = view.findViewById(R.id.image);
                // INVISIBLE rather than GONE keeps the image's space in the layout, so text stays
                // aligned with cards that have an image.
                if(imageView == null) {
                    // The layout has no image view, so there is nothing to show.
                } else if(image == null && icon == null) {
                    imageView.setVisibility(View.INVISIBLE);
                } else {
                    imageView.setVisibility(View.VISIBLE);

                    if (image != null) {
                        imageView.setImageResource(image);
                    } else {
                        // The icon is drawn at 80dp with 24dp padding on each side.
                        imageView.setImageDrawable(new IconicsDrawable(view.getContext(), icon).sizeDp(80)
                            .paddingDp(24));
                    }

                    // The tint applies to whichever of image or icon was drawn.
                    if(tint > 0) {
                        imageView.setColorFilter(ResourcesCompat.getColor(cardContext.getResources(), tint, cardContext.getTheme()));
                    }

                    if (background != null) {
                        imageView.setBackgroundResource(background);
                    }
                }
            });
    }

    /**
     * Set a background resource.
     *
     * @param backgroundResId
     *            Id of the resource.
     * @return Fluent API.
     */
    public InfoCard background(@DrawableRes Integer backgroundResId) {

        this.background = backgroundResId;
        return this;
    }

    /**
     * Set a card body.
     *
     * @param body
     *            The card body text.
     * @return Fluent API.
     */
    public InfoCard body(String body) {

        this.body = body;
        return this;
    }

    /**
     * Set a card cancel event which forwards into the provided callback
     *
     * <p>Shows the cancel button on the InfoCard, which invokes your callback when clicked
     *
     * @param callback
     *            The executable callback with the callback execute signature (view, card)
     * @return Fluent API.
     */
    public InfoCard cancel(ICallback callback) {
        // A second init step shows the cancel view at bind time; the click handler is bound to the
        // same id.
        addInit((view, card) -> {
            ImageView imageView = view.findViewById(R.id.cancel);
            if (imageView != null) {
                imageView.setVisibility(View.VISIBLE);
            }
        }).addClickEvent(R.id.cancel, callback);
        return this;
    }

    /**
     * Set an icon.
     *
     * @param iconResId
     *            The icon.
     * @return Fluent API.
     */
    public InfoCard icon(IIcon iconResId) {

        this.icon = iconResId;
        return this;
    }

    /**
     * Set a card image.
     *
     * @param imageResId
     *            The resource identifier.
     * @return Fluent API.
     */
    public InfoCard image(@DrawableRes Integer imageResId) {

        this.image = imageResId;
        return this;
    }

    /**
     * Set the color resource to tint the icon image by.
     * @param color color resource id
     * @return Fluent API.
     */
    public InfoCard tint(int color) {
        tint = color;
        return this;
    }

    /**
     * Set a card title.
     *
     * @param title
     *            The card title.
     * @return Fluent API.
     */
    public InfoCard title(String title) {

        this.title = title;
        return this;
    }
}
