/*
 * Builds one intro page as a player Part. Setters record text, colour resources, an icon or
 * drawable, an image height, Lottie flags and extra cards. build fills in colour defaults and
 * returns a CardFragment that stacks a header card, a body card and any extra cards. Each card's
 * init lambda reads this object's fields when its view is set up. The Context is transient, so
 * only the other fields take part in serialization.
 */
package com.fenvilix.framework.intro;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.res.ResourcesCompat;

import com.fenvilix.R;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.common.utils.HtmlUtils;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.CardBuilder;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.hub.types.Inset;
import com.fenvilix.framework.player.components.CardFragment;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.player.interfaces.ICards;
import com.fenvilix.framework.player.utils.DimensionUtils;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

import java.io.Serializable;

public class IntroCard implements Serializable {
    /**
     * Colour fields hold resource ids; 0 or less means unset, and the init code then leaves the
     * layout's colours alone.
     */
    private  int bodyTextColor;
    private  int mainTextColor;
    private  int backgroundColor;
    /**
     * Unlike the other colour fields, this is a colour value passed straight to setColorFilter,
     * and 0 means no tint.
     */
    private  int imageTint;
    private  String body;
    private  String headerText;
    /**
     * Stored in pixels; the constructor sets it to 90dp converted for the device, and every image
     * setter overwrites it.
     */
    private int imageHeight;
    private  IIcon icon;
    private  Integer imageResourceId;
    private  String imageCaption;
    private  ICards cards;
    private  String screenName;
    private  String title;
    private boolean isCTXLottieAnimation;
    private boolean isCloudLottieAnimation;
    private Class<? extends IExtension> extension;
    private transient Context context;

    /**
     * The constructor is private, so instances are made through Builder.
     */
    private IntroCard ( Context context) {
        this.context = context;
        this.imageHeight = DimensionUtils.toPx(context,90);
    }

    public static IntroCard Builder (Context context) {
        return new IntroCard(context);
    }

    public IntroCard backgroundColor (int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public IntroCard body (String body) {
        this.body = body;
        return this;
    }

    public IntroCard bodyTextColor (int bodyTextColor) {
        this.bodyTextColor = bodyTextColor;
        return this;
    }

    public Part build () {
        // Unset background falls back to card_front_color, so background() below always resolves a
        // real colour resource.
        if (backgroundColor <= 0) {
            this.backgroundColor = R.color.card_front_color;
        }
        // An unset body colour inherits mainTextColor; if both are unset it stays 0 and body,
        // header and caption text keep their layout colours.
        if (bodyTextColor <= 0) {
            this.bodyTextColor = mainTextColor;
        }

        return  CardFragment.Builder()
                .cards(context -> new CardBuilder()
                        .add(getIntroHeaderCard(context, title, headerText, imageCaption))
                        .add(getIntroBodyCard(context, body))
                        .add((cards!=null) ? cards.getCards(context) : null)
                        .build())
                .background(ResourcesCompat.getColor(context.getResources(), backgroundColor, context.getTheme()))
                .screenName(screenName)
                .swipeable(true)
                .orientation(Orientation.Portrait)
                .padActionBar(false)
                .extension(extension)
                .build();
    }

    public IntroCard cards (ICards cards) {
        this.cards = cards;

        return this;
    }

    public IntroCard extension (Class<? extends IExtension> extensionClass)
    {
        this.extension = extensionClass;

        return this;
    }

    public ICardView getIntroBodyCard(Context context, String body)
    {
        // A null body yields a null card, which build passes straight to CardBuilder.add.
        if (body == null)
            return null;

        // 20dp side insets match the header card, so both cards line up.
        int insetFromSide = DimensionUtils.toPx(context,20);

        return new Card<>(context, R.layout.card_intro_body)
                .aspect(ICardView.Aspect.None)
                .inset(new Inset(insetFromSide, 0, insetFromSide, 0))
                .theme(Theme.THEME_NONE)
                .addInit((View view, Card card) -> {
                    View introBodyRootView = view.findViewById(R.id.introBodyRootView);
                    if (introBodyRootView != null && backgroundColor > 0)
                        introBodyRootView.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), backgroundColor, context.getTheme()));

                    // Bodies starting with "http" or containing "<script", such as the output of
                    // Intro.getRemoteContent, go to the WebView; all others are parsed as HTML
                    // into the TextView.
                    if (body.toLowerCase().startsWith("http") || body.toLowerCase().contains("<script")) {
                        WebView webView = view.findViewById(R.id.webview);
                        if (webView != null) {
                            webView.getSettings().setJavaScriptEnabled(true);

                            // The body string is loaded as the page data itself with an empty base
                            // URL, so a bare URL is shown as text rather than fetched; wrapping it
                            // with Intro.getRemoteContent turns it into an iframe that loads it.
                            webView.loadDataWithBaseURL("", body, "text/html", "UTF-8", "");
                            webView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        TextView textView = view.findViewById(R.id.textview);
                        if (textView != null) {
                            textView.setText(HtmlUtils.fromHtml(view.getContext(), body));
                            textView.setVisibility(View.VISIBLE);
                            // Only the TextView path applies bodyTextColor; the WebView keeps the
                            // page's own styling.
                            if (bodyTextColor > 0) {
                                textView.setTextColor(ResourcesCompat.getColor(context.getResources(), bodyTextColor, context.getTheme()));
                            }
                        }
                    }
                })
                .singleRow(true);
    }

    public ICardView getIntroHeaderCard (Context context, String title, String headerText, String imageCaption)
    {
        // The header gets 35dp of top space in addition to the 20dp side insets, and no bottom
        // inset, so it sits directly above the body card.
        int insetFromTop = DimensionUtils.toPx(context,35);
        int insetFromSide = DimensionUtils.toPx(context,20);
        return new Card<>(context, R.layout.card_intro_header)
                .aspect(ICardView.Aspect.None)//Intro header
                .inset(new Inset(insetFromSide, insetFromTop, insetFromSide, 0))
                .theme(Theme.THEME_NONE)
                .addInit((View view, Card card) -> {
                    View mainConstraintLayout = view.findViewById(R.id.mainConstraintLayout);
                    if (mainConstraintLayout != null && backgroundColor > 0)
                        mainConstraintLayout.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), backgroundColor, context.getTheme()));

                    TextView titleText = view.findViewById(R.id.titleText);
                    if (titleText != null) {
                        titleText.setText(title);
                        if (mainTextColor > 0) {
                            titleText.setTextColor(ResourcesCompat.getColor(context.getResources(), mainTextColor, context.getTheme()));
                        }
                    }

                    TextView headerTextView = view.findViewById(R.id.headerTextView);
                    if (headerTextView != null) {
                        // An empty or null header hides the view entirely instead of leaving a
                        // blank line.
                        if (TextUtils.isEmpty(headerText)) {
                            headerTextView.setVisibility(View.GONE);
                        } else {
                            headerTextView.setVisibility(View.VISIBLE);
                            headerTextView.setText(HtmlUtils.fromHtml(view.getContext(), headerText));

                            if (bodyTextColor > 0)
                                headerTextView.setTextColor(ResourcesCompat.getColor(context.getResources(), bodyTextColor, context.getTheme()));
                        }
                    }

                    TextView textViewImageCaption = view.findViewById(R.id.textViewImageCaption);
                    // Captions follow the same rule: empty or null hides the view, and otherwise
                    // bodyTextColor, not mainTextColor, is applied.
                    if (TextUtils.isEmpty(imageCaption)) {
                        textViewImageCaption.setVisibility(View.GONE);
                    } else {
                        textViewImageCaption.setVisibility(View.VISIBLE);
                        textViewImageCaption.setText(imageCaption);


                        if (bodyTextColor > 0)
                            textViewImageCaption.setTextColor(ResourcesCompat.getColor(context.getResources(), bodyTextColor, context.getTheme()));
                    }

                    LinearLayout ctxLottieLayout = view.findViewById(R.id.ctxLottieLayout);
                    // Each Lottie container is shown or hidden by its own flag; both flags default
                    // to false, so both are hidden unless a setter turns them on.
                    if (isCTXLottieAnimation){
                        ctxLottieLayout.setVisibility(View.VISIBLE);
                    }
                    else{
                        ctxLottieLayout.setVisibility(View.GONE);
                    }

                    LinearLayout cloudLottieLayout = view.findViewById(R.id.cloudLottieLayout);
                    if (isCloudLottieAnimation){
                        cloudLottieLayout.setVisibility(View.VISIBLE);
                    }
                    else{
                        cloudLottieLayout.setVisibility(View.GONE);
                    }

                    ImageView imageView = view.findViewById(R.id.image);
                    if (imageView != null) {
                        // An icon takes priority over a drawable resource; with neither set, the
                        // image view is hidden.
                        if (icon != null) {
                            // The icon is drawn as a square imageHeight pixels wide and tall, with
                            // 4dp of padding and a fixed icon colour.
                            imageView.setImageDrawable(new IconicsDrawable(view.getContext(), icon)
                                    .colorRes(R.color.card_front_icon_font_color)
                                    .sizePx(imageHeight)
                                    .paddingDp(4));
                            imageView.setVisibility(View.VISIBLE);
                        } else if (imageResourceId != null) {
                            imageView.setImageResource(imageResourceId);
                            // A drawable keeps its aspect ratio and is capped at imageHeight; for
                            // example, the permission primer's 150dp becomes its device pixel
                            // height.
                            imageView.setMaxHeight(imageHeight);
                            imageView.setAdjustViewBounds(true);

                            if (imageTint != 0) {
                                imageView.setColorFilter(imageTint);
                            }
                        } else {
                            imageView.setVisibility(View.GONE);
                        }
                    }
                })
                .singleRow(true);
    }

    public IntroCard icon (IIcon icon) {
        this.icon = icon;
        return this;
    }

    public IntroCard image (@DrawableRes int imageResourceId) {
        this.imageResourceId = imageResourceId;
        return this;
    }

    public IntroCard imageCaption (String imageCaption) {
        this.imageCaption = imageCaption;

        return this;
    }

    /**
     * Takes pixels, the same as imageHeightPx, not dp.
     */
    public IntroCard imageHeight (int imageHeight) {
        this.imageHeight = imageHeight;

        return this;
    }

    public IntroCard imageHeightDp (int imageHeightDp) {
        // Converts with the stored context; for example, 150 here, as Intro's permission card
        // uses, stores 150dp in pixels.
        this.imageHeight = DimensionUtils.toPx(context, imageHeightDp);

        return this;
    }

    public IntroCard imageHeightPx (int imageHeightPx) {
        this.imageHeight = imageHeightPx;

        return this;
    }

    public IntroCard imageTint (int imageTint) {
        this.imageTint = imageTint;
        return this;
    }

    public IntroCard introCardHeaderText (String headerText) {
        this.headerText = headerText;
        return this;
    }

    public IntroCard introCardTitle (String title) {
        this.title = title;
        return this;
    }

    public IntroCard isCTXLottieAnimation(boolean isTrue) {
        this.isCTXLottieAnimation = isTrue;
        return this;
    }

    public IntroCard isCloudLottieAnimation(boolean isTrue) {
        this.isCloudLottieAnimation = isTrue;
        return this;
    }

    public IntroCard mainTextColor (int mainTextColor) {
        this.mainTextColor = mainTextColor;
        return this;
    }

    public IntroCard screenName (String screenName) {
        this.screenName = screenName;
        return this;
    }
}
