/*
 * Collects Part objects in order and turns them into a Play through PlayBuilder, adding fixed
 * player settings on top. Callers chain add, title and startAt, then call build. build copies the
 * parts in insertion order, sets the off-screen page count to the number of parts, turns off
 * cancel on back press and attaches an optional completion event. The start part is applied only
 * when its name matches a part already added, and the action bar icon depends on a boolean
 * resource.
 */
package com.fenvilix.healthchecker.trade.ui;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.healthchecker.R;

import java.util.ArrayList;
import java.util.List;

public class ConditionPlayBuilder
{
    /**
     * Parts in the order add received them; build hands them to PlayBuilder in that same order.
     */
    private List<Part> parts;
    private Context context;
    String title = "";
    String startAtPart = "";
    public ConditionPlayBuilder(Context context)
    {
        // Only the application context is kept; build uses it just to read the action bar icon
        // boolean resource.
        this.context = context.getApplicationContext();
        parts = new ArrayList<>();
    }

    public ConditionPlayBuilder add(Part part)
    {
        // Null parts are dropped, so a DeviceConditionView whose build returned null can be passed
        // straight in.
        if (part != null)
        {
            part.backStack(part.getBackStack());
            parts.add(part);
        }
        return this;
    }

    public Play build()
    {
        return build(null);
    }

    public ConditionPlayBuilder startAt(String startAtPart)
    {
        this.startAtPart = startAtPart;

        return this;
    }

    public ConditionPlayBuilder title(String title)
    {
        this.title = title;

        return this;
    }

    public Play build(Class<? extends ICompleteEvent> event)
    {
        PlayBuilder builder = new PlayBuilder();
        for (int i = 0; i < parts.size(); i++)
        {
            builder.addPart(parts.get(i));
        }

        // The off-screen page count equals the number of parts: three parts keep three pages
        // alive, and no parts gives zero.
        builder.offScreenPages(parts.size())
                .actionBarColorRes(R.color.action_bar_background)
                .cancelOnBackPressed(false)
                .title(title)
                .addEvent(event);
        // An empty start name, or one no added part has, is ignored, so the Play starts at its
        // default part.
        if (!TextUtils.isEmpty(startAtPart))
        {
            if (builder.getPart(startAtPart) != null)
            {
                builder.startAt(startAtPart);
            }
        }
        if (context.getResources().getBoolean(R.bool.use_action_bar_icon))
        {
            builder.hasActionBarIcon(true);
        }
        return builder.build();
    }
}
