/*
 * A PreferenceGroup that shows an icon read from its XML attributes. The constructor loads the
 * pref_icon attribute into the icon field and getIcon returns that field. onBindView then puts the
 * icon into the layout's pref_icon ImageView.
 */
package com.fenvilix.common.settings.customwidgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceGroup;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.fenvilix.R;

public class IconCompatPreferenceScreen extends PreferenceGroup {
    public Drawable icon;

    public IconCompatPreferenceScreen(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconCompatPreferenceScreen(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setLayoutResource(R.layout.preference_icon);

        // The TypedArray is recycled as soon as the drawable is read. A missing attribute leaves
        // icon null.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconPreferenceScreen, defStyle, 0);
        icon = a.getDrawable(R.styleable.IconPreferenceScreen_pref_icon);
        a.recycle();
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        ImageView iv = view.findViewById(R.id.pref_icon);
        // Binding skips the image when the layout has no pref_icon view or no icon was set.
        if (iv != null && icon != null) {
            iv.setImageDrawable(icon);
        }
    }
}
