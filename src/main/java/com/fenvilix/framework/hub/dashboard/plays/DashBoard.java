/*
 * Builds the dashboard screen as a series of card tabs drawn from the pages held by
 * FeatureCollection. Each static factory returns an ICards whose Cards(context) queries the
 * collection again on every call, so the page set is read when cards are requested rather than
 * when the play is assembled. create adds a home tab when a page is found under HOME_FEATURE, then
 * either one flat tab of the other pages or one grid tab per title, plus a fallback card tab when
 * no tab was added. getPlay wraps the result with the app name, screen name and plugins.
 */
package com.fenvilix.framework.hub.dashboard.plays;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.R;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.CardBuilder;
import com.fenvilix.framework.cardbuilder.types.SummaryCard;
import com.fenvilix.framework.cardbuilder.types.SummaryCardState;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.dashboard.extensions.DashboardPlugin;
import com.fenvilix.framework.hub.dashboard.extensions.DrawerPlugin;
import com.fenvilix.framework.hub.dashboard.extensions.RefreshDashBoardPlugin;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.hub.interfaces.IPage;
import com.fenvilix.framework.player.components.CardFragment;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.extensions.controls.TabStripPlugin;
import com.fenvilix.framework.player.interfaces.ICards;
import com.fenvilix.framework.player.interfaces.IPlay;

import java.util.ArrayList;
import java.util.List;

/**
 * Dashboard play built from the feature pages.
 */
public class DashBoard implements IPlay {

  /**
   * Key passed to getFeature to find the home page; other pages and groups are then compared
   * against that page's title, not against this string.
   */
  private static final String HOME_FEATURE = "Home";

  /**
   * Gathers cards from every page getAvailablePages(null) returns and, unlike getAllCards and
   * getEnabledCards, does not leave out the home page.
   */
  public static ICards getAvailableCards() {
    return new ICards() {
      @Override
      public List<ICardView> Cards(Context context) {

        CardBuilder cards = new CardBuilder();
        for (IPage feature : FeatureCollection.getInstance(context).getAvailablePages(null)) {
          cards.add(feature.getCards());
        }
        return cards.build();
      }
    };
  }

  public static ICards getAllCards() {
    return new ICards() {
      @Override
      public List<ICardView> Cards(Context context) {

        IPage homepageCard = FeatureCollection.getInstance(context).getFeature(HOME_FEATURE);
        CardBuilder cards = new CardBuilder();
        List<IPage> features = FeatureCollection.getInstance(context).getAllPages(null);
        for (IPage feature : features) {
          // Keeps pages with a non-empty title, isEmpty also covering null, that are not the home
          // page, matched by title; with no home feature only the empty-title check applies.
          if (!TextUtils.isEmpty(feature.getPageTitle()) && (homepageCard == null || !feature.getPageTitle().equals(homepageCard.getPageTitle())))
            cards.add(feature.getCards());
        }

        return cards.build();
      }
    };
  }

  /***
   * Returns the cards of all enabled pages except the home page.
   */
  public static ICards getEnabledCards() {
    return new ICards() {
      @Override
      public List<ICardView> Cards(Context context) {
        IPage homepageCard = FeatureCollection.getInstance(context).getFeature(HOME_FEATURE);
        CardBuilder cards = new CardBuilder();
        for (IPage feature : FeatureCollection.getInstance(context).getEnabledPages(null)) {
          // With no home feature, every enabled page is included.
          if (homepageCard != null && feature.getPageTitle().equals(homepageCard.getPageTitle()))
            continue;
          cards.add(feature.getCards());
        }

        return cards.build();
      }
    };
  }

  public static ICards getEnabledCards(final String grouping) {
    return new ICards() {
      @Override
      public List<ICardView> Cards(Context context) {

        CardBuilder cards = new CardBuilder();
        // Pages whose getCards() is null are skipped, and each card is added one at a time instead
        // of as a whole list.
        for (IPage feature : FeatureCollection.getInstance(context).getEnabledPages(grouping)) {
          if (feature.getCards() != null) {
            for (ICardView card : feature.getCards()) {
              cards.add(card);
            }
          }
        }

        return cards.build();
      }
    };
  }

  public static ICards getCards(final String feature) {
    return new ICards() {
      @Override
      public List<ICardView> Cards(Context context) {

        CardBuilder cards = new CardBuilder();
        // The argument is used as the filter for getAllPages; create passes either the home page
        // title or a group title.
        for (IPage iFeature : FeatureCollection.getInstance(context).getAllPages(feature)) {
          if (iFeature.getCards() != null) {
            for (ICardView card : iFeature.getCards()) {
              cards.add(card);
            }
          }
        }

        return cards.build();
      }
    };
  }

  public static ICards getAllSummaryCards() {
    return new ICards() {
      @Override
      public List<ICardView> Cards(Context context) {
        List<ICardView> cards = new ArrayList<>();
        for (IPage feature : FeatureCollection.getInstance(context).getAllPages(null)) {
          List<ICardView> featureCards = feature.getSummaryCards();

          if (featureCards != null) {
            // keep registration page cards at the top.
            if (feature.getPageTitle().contentEquals("Registration")) {
              // Inserting at index 0 puts registration cards ahead of everything collected so far
              // and keeps their own order: pages A(a1), Registration(r1,r2), B(b1) give [a1], then
              // [r1,r2,a1], then [r1,r2,a1,b1].
              cards.addAll(0, featureCards);
            } else
              cards.addAll(featureCards);
          }
        }

        // When no page supplies summary cards, a single get-started card in SETUPCOMPLETE state is
        // returned, so the list is never empty.
        if (cards.size() == 0) {
          cards.add(new SummaryCard(context)
                  .title(context.getString(R.string.common__get_started))
                  .body(context.getString(R.string.common__default_activity_description))
                  .notifColor(R.color.primary_color)
                  .titleColor(R.color.activity_card_title_color)
                  .summaryCardState(SummaryCardState.SETUPCOMPLETE));
        }

        return cards;
      }
    };
  }

  public static ICards noFeatures() {
    return new ICards() {
      @Override
      public List<ICardView> Cards(Context context) {

        CardBuilder cards = new CardBuilder();
        // One full-row card using the subscription-failed layout, with no aspect, no theme and a
        // 2-unit inset on each side.
        cards.add(new Card(context, R.layout.subscription_failed_card).aspect(ICardView.Aspect.None).inset(2, 2, 2, 2).theme(Theme.THEME_NONE).singleRow(true));

        return cards.build();
      }
    };
  }

  public PlayBuilder create(Context context) {

    PlayBuilder play = PlayBuilder.Builder();
    // Without a tag code the empty builder is returned at once, so neither tabs nor the fallback
    // card below are added.
    if (TextUtils.isEmpty(Hub.getSettings(context).getTagCode()))
      return play;

    IPage homepageCard = FeatureCollection.getInstance(context).getFeature(HOME_FEATURE);

    if (homepageCard != null)
      play.addPart(CardFragment.Builder().cards(getCards(homepageCard.getPageTitle())).title(homepageCard.getPageTitle()).swipeable(true).extension(RefreshDashBoardPlugin.class).build());

    // Ungrouped mode shows one tab of all non-home pages under the this-device title; grouped mode
    // adds one grid tab per collection title.
    if (!Hub.getSettings(context).isGroupedDashboard()) {
      play.addPart(CardFragment.Builder().cards(getAllCards()).title(context.getString(R.string.common__this_device)).swipeable(true).build());
    } else {
      Iterable<String> groups = FeatureCollection.getInstance(context).getTitles();
      for (String group : groups) {
        // Skips the group whose title matches the home page so its cards are not shown in a second
        // tab.
        if (homepageCard != null && group.equals(homepageCard.getPageTitle()))
          continue;
        play.addPart(CardFragment.Builder().cards(getCards(group)).gridType(CardFragment.GridType.GRID).title(group).swipeable(true).build());
      }
    }

    //Show a fallback card if no features exist
    if (!play.hasParts()) {
      // The fallback tab has no title and shows only the noFeatures card.
      play.addPart(CardFragment.Builder().cards(noFeatures()).build());
    }

    return play;
  }

  @Override
  public Play getPlay(Context context) {
    // getClass() gives the runtime class, so a subclass passes its own type as the refresh
    // parameter.
    return create(context)
            .screenName("Dashboard")
            .title(new SettingsAdapter(context).getAppName())
            .addExtension(DrawerPlugin.class)
            .addExtension(TabStripPlugin.class)
            .addExtension(DashboardPlugin.class)
            .addParam("REFRESH_KEY", getClass())
            .padActionBar(true).build();
  }
}
