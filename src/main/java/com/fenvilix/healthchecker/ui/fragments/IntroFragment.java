/*
 * Shows a test's intro page: a title, a caption, go and skip buttons, an optional underlined
 * punch-out link and an optional tutorial video with a preview frame and a scrim. The fragment
 * arguments decide what appears. Playback starts from selected(), onResume() or a tap on the play
 * icon, and stops in onPause(). pauseVideo and startVideo hand the playback position to each other
 * through the scratch pad under "StopPosition". Go launches the test play, skip advances the
 * player, and the punch-out link launches a separate play. Key events on the buttons and the video
 * go to AccessibilityOverride.
 */
package com.fenvilix.healthchecker.ui.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvilix.common.utils.HtmlUtils;
import com.fenvilix.common.utils.MarkdownParser;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;

import jaltaria.tracking.HealthEventSender;

public class IntroFragment extends IntroBaseFragment implements View.OnClickListener
{
    private Button screenTestGo;
    private Button screenTestSkip;
    /**
     * Made visible by pauseVideo and hidden by startVideo, so it covers the video only while
     * playback is paused.
     */
    private FrameLayout screenTestScrim;
    private VideoView introVideoView;
    /**
     * Holds the still frame taken in onCreateView until startVideo hides it; with no frame it
     * stays blank.
     */
    private ImageView previewImageView;

    /**
     * Registers this fragment as click listener only when the layout has a Button with that id, so
     * layouts without it are skipped quietly.
     */
    private void attachOnClick(View layout, @IdRes int id)
    {
        Button button;

        button = layout.findViewById(id);
        if (button != null)
            button.setOnClickListener(this);
    }

    /**
     * Ignores the view and returns AccessibilityOverride's result, which the key listener uses as
     * its consumed flag.
     */
    private boolean handleKeyEvent(View v, int keyCode, KeyEvent event) {
        return AccessibilityOverride.setAccessibilityKeyListeners(keyCode, event);
    }

    /**
     * Does nothing unless this page is selected and the layout has a video view. Otherwise it
     * shows the scrim and saves the position before pausing.
     */
    private void pauseVideo()
    {
        if (!isSelected() || introVideoView == null)
            return;

        if (screenTestScrim != null)
            screenTestScrim.setVisibility(View.VISIBLE);

        // Saved so that the next startVideo can seek back; for example, 7350 ms played resumes at
        // 7350 ms.
        getScratchPad().put("StopPosition", introVideoView.getCurrentPosition());

        introVideoView.pause();
    }

    private void setArrowListeners()
    {
        // The go button takes focus first, so key navigation begins on it.
        if (screenTestGo != null) {
            screenTestGo.requestFocus();
            screenTestGo.setOnKeyListener(this::handleKeyEvent);
        }
        if (screenTestSkip != null)
            screenTestSkip.setOnKeyListener(this::handleKeyEvent);

        if (introVideoView != null)
            introVideoView.setOnKeyListener(this::handleKeyEvent);
    }

    /**
     * A null or empty PUNCH_OUT_CAPTION hides the link. Any other caption is shown underlined, and
     * a tap on it reaches onClick.
     */
    private void setPunchOut(View layout)
    {
        String caption = requireArguments().getString("PUNCH_OUT_CAPTION");
        TextView punchOut = layout.findViewById(R.id.punch_out);

        if (TextUtils.isEmpty(caption) && punchOut != null) {
            punchOut.setVisibility(View.GONE);
        } else if (punchOut != null) {
            SpannableString content = new SpannableString(caption);
            // The span covers the whole caption, for example characters 0 to 12 of a 12-character
            // caption.
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

            punchOut.setText(content);
            punchOut.setVisibility(View.VISIBLE);
            punchOut.setOnClickListener(this);
        }
    }

    /**
     * Needs the same selected-and-present conditions as pauseVideo, so a page that is not selected
     * never plays.
     */
    private void startVideo() {
        if (!isSelected() || introVideoView == null)
            return;

        if (getScratchPad() != null && getScratchPad().containsKey("StopPosition")) {
            // The value must be an Integer, which pauseVideo stores by boxing
            // getCurrentPosition().
            int stopPosition = (Integer) getScratchPad().get("StopPosition");
            // A saved position of 0 means the video was still at its start, so no seek is needed.
            if (stopPosition > 0) {
                introVideoView.seekTo(stopPosition);
            }
            // The key is removed after one use, so a later start does not jump back to a stale
            // position.
            getScratchPad().removeKey("StopPosition");
        }

        if (screenTestScrim != null)
            screenTestScrim.setVisibility(View.GONE);
        if (previewImageView != null)
            previewImageView.setVisibility(View.GONE);

        introVideoView.start();
    }

    @Override
    public void onClick(View view)
    {
        // The play icon starts the video. Go calls the base class's launchTestPlay, and skip moves
        // the player to its next part.
        if (view.getId() == R.id.intro_tutorial_play)
            startVideo();
        else if (view.getId() == R.id.intro_go_button)
            launchTestPlay();
        else if (view.getId() == R.id.punch_out) {
            // The punch-out target arrives as a serialized Play under PUNCH_OUT_PLAY and is
            // wrapped in a new play before launch.
            PlayBuilder builder = new PlayBuilder();
            builder.play((Play) requireArguments().getSerializable("PUNCH_OUT_PLAY"));
            getPlayer().nav().launch(builder.build());
        } else if (view.getId() == R.id.intro_skip_button)
            getPlayer().nav().goNext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        View view;
        String title;
        TextView viewTitle;
        TextView subtitle;

        // LAYOUT can swap the layout, so every view lookup below is null-checked.
        view = inflater.inflate(requireArguments().getInt("LAYOUT", R.layout.fragment_intro), container, false);

        if (!TextUtils.isEmpty(getArguments().getString("TITLE_TEXT")))
        {
            title = getArguments().getString("TITLE_TEXT");
            viewTitle = view.findViewById(R.id.intro_title);
            if (viewTitle != null)
                viewTitle.setText(title);
        }

        subtitle = view.findViewById(R.id.intro_subtitle);
        if (subtitle != null)
        {
            String caption = getArguments().getString("CAPTION");
            if (!TextUtils.isEmpty(caption) )
            {
                // A caption is parsed as Markdown only when "**" first appears at index 2 or
                // later. "A **b**" goes to Markdown, while "**b**" (index 0) and text with no "**"
                // go to HTML.
                if (caption.indexOf("**") > 1)
                    subtitle.setText(new MarkdownParser().getSpannable(context, caption, true));
                else
                    subtitle.setText(HtmlUtils.fromHtml(context, caption));
            }
        }

        screenTestGo = view.findViewById(R.id.intro_go_button);
        if (screenTestGo != null)
        {
            // The default button text stays unless the key is present.
            if (getArguments().containsKey("GO_BUTTON_CAPTION"))
                screenTestGo.setText(getArguments().getString("GO_BUTTON_CAPTION"));
            screenTestGo.setOnClickListener(this);
        }

        screenTestSkip = view.findViewById(R.id.intro_skip_button);
        if (screenTestSkip != null) {
            // When hidden, the skip button gets no click listener.
            if (getArguments().getBoolean("HIDE_SKIP", false)) {
                screenTestSkip.setVisibility(View.GONE);
            } else {
                screenTestSkip.setOnClickListener(this);
            }
        }

        // When this integer resource is 1, the v2 Lottie animation is hidden.
        if (context.getResources().getInteger(R.integer.MIRROR_TEST_VERSION) == 1) {
            LottieAnimationView mirrorTestAnimation = view.findViewById(R.id.mirror_test_v2);
            if (mirrorTestAnimation != null){
                mirrorTestAnimation.setVisibility(View.GONE);
            }
        }
        introVideoView = view.findViewById(R.id.intro_tutorial);
        previewImageView = view.findViewById(R.id.intro_tutorial_preview);

        // A VIDEO_ID of -1 means no video, and the video view stays without a source.
        if (introVideoView != null && getArguments().getInt("VIDEO_ID") != -1)
        {
            // Puts the video's surface above the window so that other views do not cover it.
            introVideoView.setZOrderOnTop(true);
            // Builds an android.resource URI that plays the raw resource whose id is VIDEO_ID.
            Uri path = Uri.parse("android.resource://" + requireContext().getPackageName() + "/" + getArguments().getInt("VIDEO_ID"));
            introVideoView.setVideoURI(path);

            MediaMetadataRetriever mdr = new MediaMetadataRetriever();
            mdr.setDataSource(requireActivity().getApplicationContext(), path);

            // The time is in microseconds, so this asks for the sync frame at or before 4 ms,
            // which is close to the first frame.
            Bitmap previewImage = mdr.getFrameAtTime(4000L, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
            try {
                mdr.release();
            } catch (Exception ignored) {
            }
            // With a preview frame, the video plays once. With no frame, the completion listener
            // restarts it, so it loops.
            if (previewImage != null) {
                if (previewImageView != null)
                    previewImageView.setBackground(new BitmapDrawable(context.getResources(), previewImage));
            } else
                introVideoView.setOnCompletionListener(mediaPlayer -> startVideo());
        }

        screenTestScrim = view.findViewById(R.id.intro_tutorial_scrim);
        ImageView playButton = view.findViewById(R.id.intro_tutorial_play);
        if (playButton != null)
            playButton.setOnClickListener(this);

        setPunchOut(view);
        setArrowListeners();

        return view;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Only a playing video is paused, so the scrim and the saved position reflect a real
        // interruption.
        if (isSelected() && introVideoView != null && introVideoView.isPlaying())
            pauseVideo();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Restarts the video when this page comes back in front while still selected.
        if (isSelected() && introVideoView != null && !introVideoView.isPlaying())
            startVideo();
    }

    @Override
    public void selected()
    {
        super.selected();

        // The analytics event fires only when the video is the mirror-test tutorial. Playback then
        // starts either way.
        if (introVideoView != null && requireArguments().getInt("VIDEO_ID") != -1 && getArguments().getInt("VIDEO_ID") == R.raw.mirror_test_tut)
            HealthEventSender.sendEvent(context, HealthAnalyticsEvent.MIRROR_TEST_INTRO_DISPLAYED);

        startVideo();
    }
}
