/*
 * Fluent builder for one hub card: layout, optional decor layout, size, theme, aspect, inset,
 * visibility rules, saved state, parameters, callbacks and a background task. CardBuilder runs the
 * card's IEvaluate rules before it keeps the card. getView inflates the content, placing it inside
 * the decor's main_content when there is a decor, into a new CardWrapper, themes it and keeps it
 * as a weak reference. bind then makes a light Card copy that points at that view, installs a task
 * executor, and runs the bind callback, the init callbacks and the click wiring against the copy.
 * The wrapper starts its executor when attached to a window and stops it when detached.
 */
package com.fenvilix.framework.cardbuilder;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Px;
import androidx.annotation.RequiresApi;

import com.fenvilix.R;
import com.fenvilix.common.cards.upsell.UpsellCards;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.StateAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.common.themes.ThemeManager;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.common.utils.view.FontUtils;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.hub.types.Inset;
import com.fenvilix.framework.player.interfaces.IPlayer;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParserException;

@SuppressWarnings({"WeakerAccess", "unused"})
public class Card<T> implements ICardView {
    private Theme theme;

    private ICardView.Aspect aspect;
    private Inset inset;
    // Always the application context, so a card that outlives a screen does not keep that screen's
    // activity.
    private final Context context;
    // Maps a view id to its click callback. Adding the same id again replaces the earlier
    // callback.
    private HashMap<Integer, ICallback> clickEvents;
    // Every rule must return true for CardBuilder to keep the card.
    private List<IEvaluate> evaluate;
    private ICallback bind;
    private StateAdapter<T> stateAdapter;
    private ICallback recycled;
    private HashMap<String, Object> params;
    private List<ICallback> init;
    // Weak, so the card does not keep the player alive. getPlayer returns null once it has been
    // collected.
    WeakReference<IPlayer> player;
    private boolean singleRow;

    private int layoutId;

    private int decorLayoutId;
    // Only tested for being positive. Any positive value sets the width to the parent's full
    // measured width, so 50 and 100 give the same size. heightPercent works the same way with
    // height.
    private Integer widthPercent;
    private Integer heightPercent;

    // Holds the CardWrapper built by getView, or whatever view setView passed.
    private WeakReference<View> view;

    private ICardTask cardTask;
    // Delay in milliseconds between task runs. A value of 0 runs the task once.
    private long repeat;

    // Bare constructor used by bind for its copy. Theme, aspect, inset, the callback lists, the
    // rule list and params are left null, so only fields set afterwards can be used.
    public Card(Context context) {
        this.context = context.getApplicationContext();
    }

    public Card(Context context, @LayoutRes int layoutId) {
        this.context = context.getApplicationContext();
        this.theme = Theme.THEME_NONE;

        this.layoutId = layoutId;
        // The default aspect comes from the card_default_square boolean resource.
        this.aspect = context.getResources().getBoolean(R.bool.card_default_square) ? ICardView.Aspect.Square : ICardView.Aspect.None;

        this.inset = Inset.getDefault(context);

        this.clickEvents = new HashMap<>();
        this.evaluate = new ArrayList<>();
        this.init = new ArrayList<>();

        this.params = new HashMap<>();
    }

    public Card widthPercentage(int value) {
        this.widthPercent = value;

        return this;
    }

    public Card heightPercentage(int value) {
        this.heightPercent = value;

        return this;
    }

    // A null callback is ignored, leaving any existing callback for that id in place.
    public Card addClickEvent(@IdRes int id, ICallback event) {
        if (event != null)
            clickEvents.put(id, event);

        return this;
    }

    public Card addInit(ICallback cb) {
        if (cb != null)
            this.init.add(cb);

        return this;
    }

    public Card enabled(IEvaluate evaluate) {
        this.evaluate.add(evaluate);

        return this;
    }

    // Adds a rule that keeps the card only when the stored state of the feature equals value. When
    // value is ENABLED and the user is not registered, a feature that needs an account fails the
    // rule even if its stored state is ENABLED.
    public Card is(ConfigFeature feature, ConfigFeatureState value) {

        evaluate.add(card -> {
            ISettings settings = new SettingsAdapter(card.context);
            if(ConfigFeatureState.ENABLED == value) {
                if(!settings.getRegistered() && UpsellCards.featureNeedsAccount(context, feature) == true) {
                    return false;
                }
            }

            return  settings.getFeatureState(feature) == value;
        });

        return this;
    }

    public Card bind(ICallback cb) {
        this.bind = cb;
        return this;
    }

    public Card recycled(ICallback recycled) {
        this.recycled = recycled;

        return this;
    }

    public Card state(Class<T> tClass, String key) {
        this.stateAdapter = new StateAdapter<>(context, tClass, key);

        return this;
    }

    // The default is saved only when nothing is stored under the key yet, so an existing value is
    // never overwritten. A null default stores nothing.
    public Card state(Class<T> tClass, String key, T defaultValue) {
        this.stateAdapter = new StateAdapter<>(context, tClass, key);
        if(stateAdapter.getState(context) == null && defaultValue != null)
            stateAdapter.saveState(context, defaultValue);

        return this;
    }

    public Card param(String key, Object value) {
        params.put(key, value);

        return this;
    }


    public Card layout(@LayoutRes int layout) {
        this.layoutId = layout;

        return this;
    }

    public Card decor(@LayoutRes int layout) {
        this.decorLayoutId = layout;

        return this;
    }

    public Card setPlayer(IPlayer player) {
        this.player = new WeakReference<>(player);

        return this;
    }

    public Card singleRow(boolean singleRow) {
        this.singleRow = singleRow;
        return this;
    }
    @Override
    public boolean getSingleRow() {
        return singleRow;
    }

    // Changes the Inset object already held rather than a copy, so an object passed earlier
    // through inset(Inset) changes too.
    public Card inset(@Px int left, @Px int top, @Px int right, @Px int bottom) {
        this.inset.setLeft(left);
        this.inset.setTop(top);
        this.inset.setRight(right);
        this.inset.setBottom(bottom);

        return this;
    }

    // A null argument keeps the current inset.
    public Card inset(Inset insets) {
        if ((insets != null))
            this.inset = insets;

        return this;
    }

    public Card theme(Theme theme) {
        this.theme = theme;
        return this;
    }

    public Card setView(View view) {
        this.view = new WeakReference<>(view);

        return this;
    }

    public Card aspect(Aspect aspect) {
        this.aspect = aspect;
        return this;
    }

    // Builds a new wrapper on every call and replaces the weakly held view with it.
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public View getView(ViewGroup parent) {

        CardWrapper wrapper = new CardWrapper(context);

        // Inflating against the parent with attachToRoot false gives the content its XML layout
        // params without adding it to the parent.
        View content = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        if(layoutId == R.layout.summary_card_layout)
            content.setBackgroundColor(context.getResources().getColor(R.color.transparent));

        View main = null;

        if (this.decorLayoutId > 0) {
            main = LayoutInflater.from(parent.getContext()).inflate(decorLayoutId, parent, false);

            // The wrapper takes the decor's layout params, while the decor itself fills the
            // wrapper.
            ViewGroup.LayoutParams mainLayout = main.getLayoutParams();
            if ((widthPercent != null) && (widthPercent > 0))
                mainLayout.width = parent.getMeasuredWidth();
            if ((heightPercent != null) && (heightPercent > 0))
                mainLayout.height = parent.getMeasuredHeight();
            wrapper.setLayoutParams(mainLayout);


            ViewGroup fill = main.findViewById(R.id.main_content);
            if (fill != null) {
                ViewGroup.LayoutParams oldLayout = content.getLayoutParams();

                // Inside the holder, the content keeps the width and height from its own XML.
                fill.addView(content, new FrameLayout.LayoutParams(oldLayout.width, oldLayout.height));
            } else {
                Toast.makeText(context, "main_content not found", Toast.LENGTH_LONG).show();
                // Without a content holder the bare content goes into the wrapper
                main = null;
            }
        } else {
            ViewGroup.LayoutParams mainLayout = content.getLayoutParams();
            if ((widthPercent != null) && (widthPercent > 0))
                mainLayout.width = parent.getMeasuredWidth();
            if ((heightPercent != null) && (heightPercent > 0))
                mainLayout.height = parent.getMeasuredHeight();
            wrapper.setLayoutParams(mainLayout);
        }

        // The outer view, decor or bare content, always fills the wrapper.
        wrapper.addView(main == null ? content : main, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        ThemeManager themeManager = getThemeManager();
        // Theming and font updates run after the whole tree is built, so both the content and the
        // decor are covered.
        themeManager.themeView(wrapper, theme);


        FontUtils.updateView(wrapper);

        // Kept so that view(), startTask, stopTask and bind can find the wrapper.
        view = new WeakReference<>(wrapper);

        return wrapper;
    }

    public Context getContext() {
        return this.context;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public List<IEvaluate> getEvaluate() {
        return evaluate;
    }

    // Returns null when the key is missing or maps to null. T is taken from the caller, as in
    // String title = card.getParam("title").
    @SuppressWarnings("unchecked")
    public <T> T getParam(String key) {
        if ((params == null) || (!params.containsKey(key)))
            return null;

        T value;
        try {
            value = (T) params.get(key);
        } catch (ClassCastException e) {
            return null;
        }
        return value;
    }

    public View view() {
        return view != null ? view.get() : null;
    }

    public T getState() {
        return stateAdapter == null ? null : stateAdapter.getState(context);
    }

    public void setState(T t) {
        if (stateAdapter == null)
            return;

        stateAdapter.saveState(context, t);

    }

    // setPlayer must be called first, because player is dereferenced without a check.
    public IPlayer getPlayer() {
        return this.player.get();
    }

    public ThemeManager getThemeManager() {
        return new ThemeManager(this.context);
    }


    @Override
    public ICardView.Aspect getAspect() {
        return aspect;
    }

    @Override
    public Inset getInset() {
        return inset;
    }

    // Null when no view is held or the view has been collected.
    public View getParent() {
        View view = view();
        return view != null ? (View) view.getParent() : null;
    }

    // Only stores the task. It takes effect when bind installs an executor or startTask restarts
    // one.
    public Card task(ICardTask cardTask, long repeat) {
        this.cardTask = cardTask;
        this.repeat = repeat;

        return this;
    }

    // Acts only when the held view is a CardWrapper that already has an executor, which bind
    // installs. It swaps in this card's task and delay and restarts the executor.
    public Card startTask() {
        View view = view();
        if (view instanceof CardWrapper) {
            CardWrapper wrapper = (CardWrapper) view;
            CardTaskExecutor task = wrapper.getTaskExecutor();
            if (task == null)
                return this;
            task.setTask(cardTask, repeat);
            wrapper.start();
        }

        return this;
    }

    public Card stopTask() {
        View view = view();
        if (view instanceof CardWrapper)
            ((CardWrapper) view).stop();

        return this;
    }

    // Runs the recycled callback with this card itself, not a copy, and rethrows checked
    // exceptions as RuntimeException.
    public Card recycled(View view) {
        if (recycled != null) {
            try {
                recycled.callback(view, this);
            } catch (XmlPullParserException e) {
                throw new RuntimeException(e);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        return this;
    }


    // getView or setView must already have given this card a CardWrapper, and a player must be
    // set. The steps run in a fixed order: executor, bind callback, init callbacks in the order
    // they were added, then click listeners.
    public void bind() {
        Card<T> card = new Card<>(context);
        card.setView(view());
        card.setPlayer(getPlayer());
        // The copy gets its own map with the same values, so callbacks that add params do not
        // change this card's map.
        card.params = (HashMap<String, Object>) params.clone();
        card.singleRow(getSingleRow());
        card.aspect(getAspect());

        CardWrapper backingView = (CardWrapper) card.view();

        // Each bind makes a new executor. setExecutor stops the previous one and starts the new
        // one when the wrapper is attached.
        CardTaskExecutor backup = new CardTaskExecutor(cardTask, repeat);
        backingView.setExecutor(backup);
        backingView.setSquare(aspect == ICardView.Aspect.Square);

        if (bind != null) {
            try {
                bind.callback(card.view(), card);
            } catch (XmlPullParserException e) {
                throw new RuntimeException(e);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        for (ICallback callback : init) {
            try {
                callback.callback(card.view(), card);
            } catch (XmlPullParserException e) {
                throw new RuntimeException(e);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        // Ids not found in the view are skipped. The callback is looked up in this card's map at
        // click time, so a later addClickEvent for the same id changes what runs.
        for (@IdRes final int id : clickEvents.keySet()) {
            View view = card.view().findViewById(id);
            if (view == null)
                continue;

            view.setOnClickListener(clicked -> {
                try {
                    Objects.requireNonNull(clickEvents.get(id)).callback(clicked, card);
                } catch (XmlPullParserException e) {
                    throw new RuntimeException(e);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            });
        }
    }



    // FrameLayout that hosts the card content, links its task executor to window attachment and
    // can force a square shape.
    public static class CardWrapper extends FrameLayout {
        public CardTaskExecutor taskExecutor;
        public boolean attached;

        public boolean square;

        public CardWrapper(@NonNull Context context) {
            super(context);
        }

        @Override
        public void onAttachedToWindow() {
            // Set before start so that setExecutor can tell whether a newly installed executor
            // should start at once.
            attached = true;
            super.onAttachedToWindow();
            start();
        }

        @Override
        public void onDetachedFromWindow() {
            attached = false;
            super.onDetachedFromWindow();
            stop();
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width spec is used for the height as well. For example, an exact 300px width
            // also gives a 300px height.
            if (square)
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);
            else
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        /**
         * The old executor is stopped first. The new one starts now only if attached; otherwise
         * onAttachedToWindow starts it.
         */
        public void setExecutor(CardTaskExecutor taskExecutor) {
            if (this.taskExecutor != null)
                stop();
            this.taskExecutor = taskExecutor;
            if (attached)
                start();
        }

        public CardTaskExecutor getTaskExecutor() {
            return this.taskExecutor;
        }


        public void setSquare(boolean square) {
            this.square = square;
            requestLayout();
        }


        public void start() {
            if (taskExecutor != null)
                taskExecutor.start(this);
        }

        public void stop() {
            if (taskExecutor != null)
                taskExecutor.stop();
        }
    }
}
