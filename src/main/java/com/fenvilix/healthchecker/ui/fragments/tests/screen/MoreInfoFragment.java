/*
 * Builds and shows an information card for the screen test inside the player framework. A caller
 * gets a Builder from MoreInfoFragment.Builder(context), chains the settings and calls build(),
 * which yields a Part hosting this fragment with the body text and image ID as params. When shown,
 * onCreateView inflates the card layout, hides its image view and fills the text view from the
 * "body" argument.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.screen;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.player.interfaces.ICards;
import com.fenvilix.healthchecker.R;

import java.io.Serializable;

/**
 * Information card for the screen test. Shows the body text passed in the part's
 * "body" argument and hides the image.
 */
public class MoreInfoFragment extends PlayerBaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.more_info_view, container, false);

        /** Get views and set their values before returning the view **/
        ImageView testCardImg = view.findViewById(com.fenvilix.R.id.intro_image);
        TextView testCardBody = view.findViewById(com.fenvilix.R.id.intro_body);

        if (testCardImg != null) {
            testCardImg.setVisibility(View.GONE);
        }

        if (testCardBody != null) {
            // The card expects arguments to be set; when the "body" key is absent a fixed
            // placeholder is shown, so a missing body stays visible on screen.
            if (getArguments().containsKey("body")) {
                testCardBody.setText((CharSequence) getArguments().get("body"));
            } else {
                testCardBody.setText("Please set body text!");
            }
        }

        return view;
    }

    /**
     * Static factory named like the nested class; it is the only way to get a Builder, because the
     * Builder constructor is private.
     */
    public static Builder Builder(Context context) {
        return new Builder(context);
    }

    public static class Builder implements Serializable {
        private String screenName;
        private Class<? extends IExtension> extension;
        private ICards cards;
        private String body;
        private Integer imageResourceId;
        /**
         * Marked transient so the Context is left out when the Serializable builder is serialized.
         */
        private transient Context context;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder screenName(String screenName) {
            this.screenName = screenName;
            return this;
        }

        public Builder extension(Class<? extends IExtension> extension) {
            this.extension = extension;
            return this;
        }

        public Builder body(String body) {
            this.body = body;
            return this;
        }

        public Builder image(@DrawableRes int resId) {
            this.imageResourceId = resId;
            return this;
        }

        /**
         * The part is swipeable, portrait-only and not padded under the action bar; screenName
         * names the fragment, and extension, body and image ID are handed to PartBuilder as set,
         * including null when never set.
         */
        public Part build() {
            return new PartBuilder()
                .fragment(MoreInfoFragment.class, screenName)
                .swipeable(true)
                .orientation(Orientation.Portrait)
                .padActionBar(false)
                .extension(extension)
                .param("body", body)
                .param("image", imageResourceId)
                .build();
        }
    }
}
