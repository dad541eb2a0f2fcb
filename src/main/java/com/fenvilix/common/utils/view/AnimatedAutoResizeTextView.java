/*
 * A resizing text view that loops a view animation loaded from a resource id. start() and stop()
 * both defer their work to the next global layout through one-shot listeners. onAnimationEnd
 * replays the animation held in builtAnimation until the stopped flag is set.
 */
package com.fenvilix.common.utils.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class AnimatedAutoResizeTextView extends AutoResizeTextView {
	protected View resizeView = this;
	public boolean stopped;
	protected Animation builtAnimation;
	protected Integer animationID;

	/**
	 * Leaves animationID unset and does not call start().
	 */
	public AnimatedAutoResizeTextView(final Context context) {
		super(context);
	}

	public AnimatedAutoResizeTextView(final Context context, final Integer animationID) {
		super(context);

		// resizeView, which start() and stop() dereference, refers to this view.
		resizeView = this;
		this.animationID = animationID;

		start();
	}

	public void initAttributes(final String text, final int textColor, final Integer textSize, final int gravity,
							   final int paddingLeft, final int paddingTop, final int paddingRight,
							   final int paddingBottom, final boolean isThereIconFontShadow) {
		setIcoText(text);
		setTextColor(textColor);
		setTextSize(textSize);
		setGravity(gravity);
		setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		if (isThereIconFontShadow) {
			setIconFontShadow(this, 3, 0, 1, Color.DKGRAY);
		}
	}

	@Override
	public void onAnimationEnd() {
		super.onAnimationEnd();

		// Looping relies on this callback: each end replays the same Animation unless stop(true)
		// was called.
		if (!stopped) {
			startAnimation(builtAnimation);
		}
	}

	public void setIconFontShadow(final AutoResizeTextView textView, final float radius, final float dx, final float dy,
								  final int color) {
		textView.setShadowLayer(radius, dx, dy, color);
	}

	public void start() {
		resizeView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Removing the listener first makes this run once rather than on every
						// later layout pass.
						resizeView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						builtAnimation = AnimationUtils.loadAnimation(resizeView.getContext(), animationID);
						resizeView.startAnimation(builtAnimation);
					}
				}
		);
	}

	public void stop(final boolean stopped) {
		// The cancel below runs whatever the flag is, but only true also ends the restart loop in
		// onAnimationEnd.
		this.stopped = stopped;

		resizeView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						resizeView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						builtAnimation = resizeView.getAnimation();
						if (builtAnimation != null) {
							// The listener is cleared before cancel so no end callback reaches it.
							builtAnimation.setAnimationListener(null);
							builtAnimation.cancel();
						}

						resizeView.setAnimation(null);
					}
				}
		);
	}
}
