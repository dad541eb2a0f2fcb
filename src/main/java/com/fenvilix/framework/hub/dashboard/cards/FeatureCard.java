/*
 * Dashboard card that shows a title, a subtitle and an image for a feature, and opens a page when
 * tapped. The builder setters (image, imageResId, title, subTitle) only store values, and the init
 * callback reads them when it runs. With no URL set, the image is the imageResId drawable. With a
 * URL set, Glide loads it from the server. If that load fails, the listener tries to play
 * imageResId as a Lottie JSON animation and falls back to the drawable. The card is enabled unless
 * its feature state is DISABLED, and a click offers registration or upsell before it opens
 * nextPage.
 */
package com.fenvilix.framework.hub.dashboard.cards;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.fenvilix.R;
import com.fenvilix.common.cards.upsell.utils.UpsellRegisterUtils;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.common.utils.FeatureCardLottieManager;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.interfaces.ICardView;

import java.io.InputStream;

public class FeatureCard extends Card {

  private String imageUrl;

  private int imageResId;

  private String subtitle = "";

  private String title = "";

  private ImageView imageView;

  private LottieAnimationView lottieAnimationView;

  /**
   * Sets only the default layout; it adds none of the init, enabled or click behaviour of the
   * other constructor.
   */
  public FeatureCard(Context context) {
    super(context, R.layout.feature_card);
  }

  public FeatureCard(Context context, @LayoutRes int layoutId, String nextPage, ConfigFeature configFeature) {
    super(context, layoutId);
    aspect(ICardView.Aspect.None)
      .widthPercentage(80)
      .addInit((view, card) -> {
        lottieAnimationView = view.findViewById(R.id.lottieAnimationView);
        imageView = view.findViewById(R.id.imageView);
        // CENTER shows the drawable at its own size, without scaling it.
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setVisibility(View.VISIBLE);

        // Glide caches on disk but skips the memory cache, so each bind decodes the image again
        // from disk or the network.
        RequestOptions options = new RequestOptions()
          .diskCacheStrategy(DiskCacheStrategy.ALL)
          .skipMemoryCache(true);

        SettingsAdapter settingsAdapter = new SettingsAdapter(context);
        String baseUrl = settingsAdapter.getServerUrl();
        String brandId = settingsAdapter.getBrandId();

        // imageResId is used here as a drawable and, after a failed load, read as a raw resource,
        // so the same id serves both paths.
        if (imageUrl == null) {
          imageView.setImageDrawable(context.getResources().getDrawable(imageResId));
        } else {
          // baseUrl is prefixed with no separator and every "{brandId}" is replaced: base "B" with
          // "/img/{brandId}.png" and brand "x" gives "B/img/x.png".
          String url = baseUrl + imageUrl.replace("{brandId}", brandId);

          // error(imageResId) lets Glide show the drawable on failure; onLoadFailed returns false,
          // so that still happens while the Lottie attempt runs.
          Glide.with(context)
                  .load(url)
                  .apply(options)
                  .addListener(imageLoadingListener())
                  .error(imageResId)
                  .into(imageView);
        }

        int color;
        // The brand substring check is case-sensitive; the same check in onLoadFailed decides
        // whether the animation is customised.
        if (settingsAdapter.getBrandId().contains("blancco")) {
          color = context.getResources().getColor(R.color.text_grey);
        } else {
          color = context.getResources().getColor(R.color.black);
        }

        TextView title = view.findViewById(R.id.card_title);
        // Text is set only when the view exists and the value is non-empty, so an empty title
        // leaves the layout's own text in place.
        if (title != null && !TextUtils.isEmpty(this.title)) {
          title.setText(this.title);
          title.setTextColor(color);
        }

        TextView subtitle = view.findViewById(R.id.card_subtitle);
        if (subtitle != null && !TextUtils.isEmpty(this.subtitle)) {
          subtitle.setText(this.subtitle);
          subtitle.setTextColor(color);
        }

      }).enabled(card -> Hub.getSettings(context).getFeatureState(configFeature) != ConfigFeatureState.DISABLED)
            .addClickEvent(R.id.card_view, (view, card) -> {
              // A true result means registration or upsell took the click, so nextPage opens only
              // when it returns false.
              if (!UpsellRegisterUtils.launchRegOrUpsell(card, configFeature)) {
                Hub.getInstance(context).launch(nextPage);
              }
            });
  }

  private RequestListener<Drawable> imageLoadingListener() {
    return new RequestListener<Drawable>() {
      /**
       * Hide the imageView and play the raw resource as a Lottie animation instead;
       * fall back to the drawable if the animation can not be loaded.
       */
      @Override
      public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

        // Hiding the image lets the animation view take its place.
        imageView.setVisibility(View.GONE);
        // Lottie parses in the background and reports a resource that is no animation here.
        LottieListener<Throwable> fallback = error -> {
          // The animation can not be loaded. Set visibility and do normal flow.
          imageView.setVisibility(View.VISIBLE);
          imageView.setImageDrawable(getContext().getResources().getDrawable(imageResId));
          lottieAnimationView.cancelAnimation();

          lottieAnimationView.setVisibility(View.GONE);
        };
        // Set before parsing so that parse errors reported later by Lottie reach the same fallback
        // as the exceptions caught below.
        lottieAnimationView.setFailureListener(fallback);
        try {
          lottieAnimationView.setVisibility(View.VISIBLE);
          InputStream is = getContext().getResources().openRawResource(imageResId);
          byte[] buffer = new byte[is.available()];
          is.read(buffer);
          is.close();

          String animationString = new String(buffer, "UTF-8");
          lottieAnimationView.setAnimationFromJson(animationString, null);

          SettingsAdapter settingsAdapter = new SettingsAdapter(getContext());
          // The customisation is passed the card title and runs only when the brand id lacks that
          // substring.
          if (!settingsAdapter.getBrandId().contains("blancco")) {
            FeatureCardLottieManager lottieManager = new FeatureCardLottieManager(getContext(), lottieAnimationView);
            lottieManager.customizeLottieAnimation(title);
          }

          lottieAnimationView.playAnimation();
          // The repeat count is set after playAnimation and makes the animation loop without end.
          lottieAnimationView.setRepeatCount(LottieDrawable.INFINITE);
        } catch (Exception notAnimation) {
          fallback.onResult(notAnimation);
        }
        // Returning false leaves Glide free to apply its error drawable to the target.
        return false;
      }

      /**
       * Cancel and hide the animation and reveal the imageView
       */
      @Override
      public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

        // Reveals the image and stops any animation left from an earlier failed load of this card.
        imageView.setVisibility(View.VISIBLE);
        lottieAnimationView.cancelAnimation();
        lottieAnimationView.setVisibility(View.GONE);
        return false;
      }
    };
  }

  public String getTitle() {
    return title;
  }

  public FeatureCard image(final String url) {
    imageUrl = url;
    return this;
  }

  public FeatureCard imageResId(final int resId) {
    imageResId = resId;
    return this;
  }

  public FeatureCard subTitle(final String text) {
    subtitle = text;
    return this;
  }

  public FeatureCard title(final String text) {
    title = text;
    return this;
  }

}
