/*
 * Builds the content of an intro screen and hands it to a fragment. The setters collect a title, a
 * subtitle, an HTML body, an image, a background, the terms text and its flags, and each setter
 * returns the same instance so calls can be chained in any order. build() copies each field into a
 * Part under a fixed argument key, and IntroViewFragment reads those same keys in onCreateView to
 * fill the intro_view layout. The key strings in build() and in the fragment must match exactly,
 * because the fragment sees only its arguments and never this builder.
 */
package com.fenvilix.framework.intro;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.fenvilix.R;
import com.fenvilix.common.WebView;
import com.fenvilix.common.help.AboutContent;
import com.fenvilix.common.utils.HtmlUtils;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.player.interfaces.ICards;

import java.io.Serializable;

public class IntroView implements Serializable
{
    /**
     * Tinting is on by default, so an image gets the intro icon color unless
     * setApplyIconTint(false) is called.
     */
    private boolean applyIconTint = true;
    private String body;
    /**
     * Because the field is transient, Java serialization skips it and it comes back null after
     * deserializing; build() never reads it.
     */
    private transient Context context;
    private ICards cards;
    private Class<? extends IExtension> extension;
    /**
     * Boxed so that "no image" can stay null; the fragment hides the image view when the image
     * argument is null.
     */
    private Integer imageResourceId;
    private String introSubTitle;
    private String introTitle;
    private String partName;
    private String screenName;
    private boolean showTcsText;
    private String tcsText;
    private Integer upperLayoutBackground;

    private IntroView(Context context)
    {
        this.context = context;
    }

    /**
     * Each call starts a fresh instance in which every field is unset except applyIconTint, which
     * is true.
     */
    public static IntroView Builder(Context context)
    {
        return new IntroView(context);
    }

    public IntroView body(String body)
    {
        this.body = body;
        return this;
    }

    /**
     * Every param is added even when its value is null, which is why the fragment checks values
     * for null as well as keys for presence. Orientation is fixed to portrait and the part is
     * always swipeable.
     */
    public Part build()
    {
        PartBuilder partBuilder = new PartBuilder()
                .fragment(IntroViewFragment.class, screenName)
                .swipeable(true)
                .orientation(Orientation.Portrait)
                .extension(extension)

                .param("body", body)
                .param("image", imageResourceId)
                .param("introTitle", introTitle)
                .param("introSubTitle", introSubTitle)
                .param("layoutBackground", upperLayoutBackground)
                .param("tcsText", tcsText)
                .param("showTcsText", showTcsText)
                .param("applyTint", applyIconTint);

        // A null or empty partName leaves the title unset on the PartBuilder.
        if(!TextUtils.isEmpty(partName))
            partBuilder.title(partName);

        return partBuilder.build();
    }

    public IntroView extension(Class<? extends IExtension> extension)
    {
        this.extension = extension;
        return this;
    }

    public IntroView image(@DrawableRes int drawableResourceId)
    {
        this.imageResourceId = drawableResourceId;
        return this;
    }

    public IntroView introTitle(String introTitle)
    {
        this.introTitle = introTitle;
        return this;
    }

    public IntroView partName(String partName)
    {
        this.partName = partName;
        return this;
    }

    public IntroView screenName(String screenName)
    {
        this.screenName = screenName;
        return this;
    }

    public IntroView setApplyIconTint(boolean applyIconTint)
    {
        this.applyIconTint = applyIconTint;
        return this;
    }

    public IntroView setIntroSubTitle(String introSubTitle)
    {
        this.introSubTitle = introSubTitle;
        return this;
    }

    public IntroView showTAndCsText(boolean value)
    {
        showTcsText = value;
        return this;
    }

    public IntroView tAndCsText(String value)
    {
        tcsText = value;
        return this;
    }

    /**
     * Like the image, this stays null until it is set, and the fragment then leaves the top
     * panel's background as it is.
     */
    public IntroView upperLayoutBackground(@DrawableRes int drawableResourceId)
    {
        upperLayoutBackground = drawableResourceId;
        return this;
    }

    /**
     * Each getArguments() call is unchecked, so this fragment expects its arguments bundle to have
     * been filled by the params from build().
     */
    public static class IntroViewFragment extends PlayerBaseFragment
    {
        @Override
        @Nullable
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
        {
            View view = inflater.inflate(R.layout.intro_view, container, false);

            ImageView imageView = view.findViewById(R.id.intro_image);
            TextView titleTextView = view.findViewById(R.id.intro_title);
            TextView subTitleTextView = view.findViewById(R.id.intro_subtitle);
            TextView bodyTextView = view.findViewById(R.id.intro_body);
            TextView tcsTextView = view.findViewById(R.id.tcsText);

            // The background is applied only when the key is present, its value is non-null, and
            // the layout contains topPanelLayout.
            if(getArguments().containsKey("layoutBackground"))
            {
                Integer background = (Integer)getArguments().get("layoutBackground");
                if (background != null)
                {
                    View topPanelLayout = view.findViewById(R.id.topPanelLayout);
                    if(topPanelLayout != null)
                        topPanelLayout.setBackgroundResource(background);
                }
            }

            if(imageView != null)
            {
                // A null image sets the view to GONE, which also collapses its space. The tint is
                // applied only when an image is set and applyTint is true.
                if(getArguments().get("image") != null)
                {
                    imageView.setImageResource((Integer)getArguments().get("image"));
                    if(getArguments().getBoolean("applyTint"))
                        imageView.setColorFilter(ContextCompat.getColor(context, R.color.intro_icon_color));
                }
                else
                    imageView.setVisibility(View.GONE);
            }

            // The text and VISIBLE are set only for a non-empty title, so a missing or empty title
            // leaves the view's visibility as the layout defines it.
            if(titleTextView != null && getArguments().containsKey("introTitle"))
            {
                String titleString = getArguments().getString("introTitle");
                if(!TextUtils.isEmpty(titleString))
                {
                    titleTextView.setText(HtmlUtils.fromHtml(context, titleString));
                    titleTextView.setVisibility(View.VISIBLE);
                }
            }

            if(subTitleTextView != null && getArguments().containsKey("introSubTitle"))
            {
                // An empty or missing subtitle leaves the view's text as the layout defines it.
                String subTitleString = getArguments().getString("introSubTitle");
                if(!TextUtils.isEmpty(subTitleString))
                {
                    subTitleTextView.setText(Html.fromHtml(subTitleString));
                }
            }

            if(bodyTextView != null)
            {
                if (getArguments().get("body") != null)
                {
                    String body = (String)getArguments().get("body");
                    bodyTextView.setText(HtmlUtils.fromHtml(context, body));
                }
                else
                    bodyTextView.setText("Please set body text!");
            }

            if(tcsTextView != null)
            {
                // showTcsText defaults to false when the key is absent. The terms text is shown
                // only when it is non-empty and that flag is true.
                boolean showTcsText = false;
                if(getArguments().containsKey("showTcsText"))
                    showTcsText = getArguments().getBoolean("showTcsText");

                if(getArguments().containsKey("tcsText"))
                {
                    String tcsText = getArguments().getString("tcsText");

                    if (!TextUtils.isEmpty(tcsText) && showTcsText)
                    {
                        tcsTextView.setText(HtmlUtils.fromHtml(context, tcsText));

                        // Tapping the terms text opens a web play titled with the terms-of-service
                        // string, pointed at the translated terms-of-use path from AboutContent.
                        tcsTextView.setOnClickListener( new View.OnClickListener()
                        {
                             @Override
                             public void onClick(View view)
                             {
                                 String fileName = new AboutContent(context).getTranslation(R.string.common__path_terms_of_use);
                                 String title = context.getString(R.string.hub__about_terms_service);
                                 PlayerActivity.run(context, WebView.getPlay(title, fileName));
                             }
                        });
                    }
                    else
                        tcsTextView.setVisibility(View.INVISIBLE);
                }
                else
                    tcsTextView.setVisibility(View.INVISIBLE);
            }

            return view;
        }
    }
}
