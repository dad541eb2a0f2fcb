/*
 * Collects parts, a title and an optional start key, then turns them into a Play through
 * PlayBuilder with fixed settings: as many off-screen pages as parts, the action bar color
 * resource, back press not cancelling the play, and an optional completion event. Setters return
 * this for chaining, and build reads whatever has been added so far.
 */
package jaltaria.tradein2;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.healthchecker.R;

import java.util.ArrayList;
import java.util.List;

public class PlayComposer
{
    public Context context;
    public String title;
    public String startPartKey;
    public List<Part> parts;

    public PlayComposer(Context context)
    {
        this.context = context.getApplicationContext();
        this.title = "";
        this.startPartKey = "";
        this.parts = new ArrayList<>();
    }

    public PlayComposer addPart(Part part)
    {
        // Null parts are skipped silently rather than added.
        if (part != null)
        {
            part.backStack(part.getBackStack());
            parts.add(part);
        }
        return this;
    }

    public PlayComposer setTitle(String title)
    {
        this.title = title;
        return this;
    }

    public PlayComposer setStartAt(String partKey)
    {
        startPartKey = partKey;
        return this;
    }

    public Play build()
    {
        // Same as buildWithEvent with no completion event.
        return buildWithEvent((Class)null);
    }

    public Play buildWithEvent(Class<? extends ICompleteEvent> endPlayEvent)
    {
        PlayBuilder builder = new PlayBuilder();
        for (int i = 0; i < parts.size(); i++)
        {
            builder.addPart(parts.get(i));
        }

        // The off-screen page count equals the part count, so with three parts the builder is
        // given 3 and keeps all parts created.
        builder.offScreenPages(parts.size())
                .actionBarColorRes(R.color.action_bar_background)
                .cancelOnBackPressed(false)
                .title(title)
                .addEvent(endPlayEvent);

        // The start key is applied only if it names an added part; an empty or unknown key leaves
        // the builder's default start.
        if (!TextUtils.isEmpty(startPartKey) && builder.getPart(startPartKey) != null)
            builder.startAt(startPartKey);

        // The action bar icon is turned on only when the use_action_bar_icon boolean resource is
        // true.
        if (context.getResources().getBoolean(R.bool.use_action_bar_icon))
            builder.hasActionBarIcon(true);

        return builder.build();
    }
}
