package com.fenvilix.framework.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.CustomViewPager;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.fenvilix.start.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class PlayerPagerTest {

    /** The player's pager after a vertical part: the parts held beside it are back on their slots. */
    @Test
    public void aVerticalPartLeavesNoPageMovedWhenTheNextPartScrollsSideways() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomViewPager pager = new CustomViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
        activity.setContentView(pager);
        shadowOf(Looper.getMainLooper()).idle();

        pager.setVertical(true);
        pager.setCurrentItem(1, false);
        pager.setVertical(false);

        assertEquals(3, pager.getChildCount());
        for (int i = 0; i < pager.getChildCount(); i++) {
            assertEquals(0f, pager.getChildAt(i).getTranslationX(), 0f);
            assertEquals(0f, pager.getChildAt(i).getTranslationY(), 0f);
        }
    }
}
