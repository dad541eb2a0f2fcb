/*
 * Builds an intro screen from its argument bundle. It picks a layout, fills an optional icon,
 * title, caption and markdown note, and wires the intro button to launchTestPlay from
 * IntroBaseFragment, which decides whether to start a test play or move on. On each resume the
 * root view takes focus and sends its key events through AccessibilityOverride.
 */
package com.fenvilix.healthchecker.ui.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.fenvilix.common.utils.MarkdownParser;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;

public class IconIntroFragment extends IntroBaseFragment
{
    /**
     * Root view set in onCreateView; setArrowListeners relies on it, which holds because onResume
     * runs after the view is created.
     */
    private View view;

    public IconIntroFragment() { }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the camera_test_icon_intro layout is taken from the LAYOUT argument; any other
        // value, including a missing key (read by getInt as 0), falls back to fragment_icon_intro.
        if(requireArguments().getInt("LAYOUT") == R.layout.camera_test_icon_intro)
            view = inflater.inflate(requireArguments().getInt("LAYOUT", R.layout.fragment_icon_intro), container, false);
        else
            view = inflater.inflate(R.layout.fragment_icon_intro, container, false);

        ImageView icon = view.findViewById(R.id.introImageView);
        TextView title = view.findViewById(R.id.titleTextView);
        TextView caption = view.findViewById(R.id.captionText);
        AppCompatButton introButton = view.findViewById(R.id.introButton);
        TextView noteText = view.findViewById(R.id.noteText);

        // Each view is null-checked, so a layout lacking one is left as inflated; the note text is
        // rendered from a markdown string resource.
        if(noteText != null){
            noteText.setText(new MarkdownParser().getSpannable(context, context.getString(R.string.health_checker__camera_fallback_note), true));
        }

        if(introButton != null){
            introButton.setOnClickListener(view -> launchTestPlay());
        }

        if(icon != null)
        {
            // An ICON_ID of -1 keeps whatever image the layout declares.
            if(requireArguments().getInt("ICON_ID") != -1)
                icon.setImageResource(requireArguments().getInt("ICON_ID"));
        }

        if(title != null && requireArguments().containsKey("TITLE_TEXT"))
        {
            String getTitle = requireArguments().getString("TITLE_TEXT");
            // A null or empty title keeps the layout's own text, but the heading role below is
            // still applied because the key exists.
            if(!TextUtils.isEmpty(getTitle))
                title.setText(getTitle);

            // Marks the title as a heading for accessibility services and gives it a localized
            // role description.
            ViewCompat.setAccessibilityDelegate(title, new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, @NonNull AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setHeading(true);
                    info.setRoleDescription(context.getString(R.string.common__heading));
                }
            });
        }

        if(caption != null && requireArguments().containsKey("CAPTION"))
        {
            String getCaption = requireArguments().getString("CAPTION");
            if(!TextUtils.isEmpty(getCaption))
                caption.setText(getCaption);
        }



        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();


        // Runs again on every resume so the root view regains focus and keeps its key listener.
        setArrowListeners();
    }

    @Override
    public void selected() {
        super.selected();
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setArrowListeners()
    {
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // Key handling is left to AccessibilityOverride; returning true from an OnKeyListener
        // consumes the event, and false lets normal handling continue.
        view.setOnKeyListener((v, keyCode, event) ->
        {
            return AccessibilityOverride.setAccessibilityKeyListeners(keyCode, event);
        });
    }

}
