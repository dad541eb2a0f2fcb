/*
 * Builds a single-row dashboard card that shows an advert described by the bundled asset
 * CardDto.json. The card's task computes its content through getDto and, in refresh, loads the
 * advert image with Picasso. Tapping the card opens advertUri in a web view play. getDto reads the
 * whole asset line by line and parses the text into a CardDto with Gson. Only the bottom inset is
 * set, from the card_insets dimension.
 */
package com.fenvilix.core.cards;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.fenvilix.common.WebView;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.core.R;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICardTask;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.player.PlayerActivity;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;

public class AdvertCard {
	public static Card getCard(Context context) {
		return new Card<CardDto>(context, R.layout.advert_card_layout)
				.inset(0, 0, 0, (int)context.getResources().getDimension( R.dimen.card_insets ))
				.aspect(ICardView.Aspect.None)
				.theme(Theme.THEME_NONE)
				.task(new ICardTask<CardDto>() {
					@Override
					public CardDto compute(Context context) {
						return getDto( context );
					}

					@Override
					public void refresh(Context context, View view, CardDto content) {
						// content is null when getDto failed to read the asset, and in that case
						// the view is left untouched.
						if( content == null ) { return; }

						ImageView advertImage = view.findViewById( R.id.advert_card_image );
						Picasso.get().load( content.imageUri ).into( advertImage );

						FrameLayout clickThrough = view.findViewById( R.id.click_advert_frame );

						clickThrough.setOnClickListener( (v) -> {
							// The context is taken from the clicked view at click time, and the
							// play is given an empty title.
							PlayerActivity.run( v.getContext(), WebView.getPlay( "", content.advertUri ));
						});
					}
				}, 0).singleRow(true);
	}

	public static CardDto getDto(Context context) {
		String json = "";

		try {
			StringBuilder buf=new StringBuilder();

			// readLine strips line breaks, so the lines are joined with nothing between them. This
			// still parses, because raw line breaks are only whitespace between JSON tokens.
			InputStream is=context.getAssets().open("CardDto.json");

			BufferedReader in=new BufferedReader(new InputStreamReader(is));
			String line;

			while ((line=in.readLine()) != null) buf.append(line);
			json = buf.toString();

			in.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			// A read failure yields null instead of an exception, and refresh skips binding on
			// null.
			return null;
		}

		Gson gson = new Gson();
		// Fields missing from the JSON stay null in the returned object.
		return gson.fromJson( json, CardDto.class );
	}

	/**
	 * title is parsed but never read by refresh.
	 */
	public static class CardDto implements Serializable {
		@SerializedName("title")
		public String title;

		@SerializedName("advertUri")
		public String advertUri;

		@SerializedName("imageUri")
		public String imageUri;
	}
}
