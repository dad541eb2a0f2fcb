/*
 * Shared helpers for the health-check test screens that extend this fragment: random QR code
 * bitmaps and their mirror images, audio control for the shutter sound and a silent-mode beep,
 * advancing to the next step, and recording a skipped test. generateQRCodes() fills the public
 * random1/random2 and bmp1/bmp2 fields, which subclasses read after the call. goNextWithDelay()
 * either waits for a TalkBack user to tap the given view or advances by itself after two seconds.
 * setResultStateOnSkip() is static and works only through the stored result for the given test
 * type.
 */
package com.fenvilix.healthchecker.ui.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.stats.TestResultProvider;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class TestBaseFragment extends PlayerBaseFragment {

    /**
     * Filled by generateQRCodes(); each bitmap encodes the random string with the same number.
     */
    public Bitmap bmp1 = null;
    public Bitmap bmp2 = null;
    public String random1;
    public String random2;
    private static final int autoAdvanceMillis = 2000;

    /**
     * Builds length characters drawn uniformly from alphabet with SecureRandom. An empty alphabet
     * with length above zero throws, because nextInt(0) rejects its bound.
     */
    private String generateRandomString(String alphabet, int length) {
        StringBuilder sb = new StringBuilder(length);
        Random rnd = new SecureRandom();
        for (int i=0; i<length; i++)
            sb.append(alphabet.charAt(rnd.nextInt(alphabet.length())));

        return sb.toString();
    }

    public static void setResultStateOnSkip(Context context, TestResultType testResultType) {
        TestResultProvider resultProvider = new TestResultProvider(context.getApplicationContext());
        TestResult storedResult = resultProvider.getTestResultByType(testResultType);
        //1st check if the current test is already executed? if yes then no need to change anything, if not then override it with INDETERMINATE
        if (storedResult == null) return;

        // Both matching states end as INDETERMINATE, so a repeated call gives the same state. The
        // result goes to TestResultBus when the BMP setting is off, or when it is on and the test
        // name is display-lcd-crack. With BMP on, a skipped test of any other name has its state
        // changed on the object but is not published.
        if(storedResult.getState().equalsIgnoreCase("STATE_NOT_RUN") ||
                storedResult.getState().equalsIgnoreCase("INDETERMINATE")
        ) {
            storedResult.setState("INDETERMINATE");
            SettingsAdapter adapter = new SettingsAdapter(context);
            if (adapter.isBMPEnabled() && testResultType.getTestName().equalsIgnoreCase("display-lcd-crack")) {
                TestResultBus.onTestResult(storedResult);
            } else if (!adapter.isBMPEnabled()) {
                TestResultBus.onTestResult(storedResult);
            }
        }
    }

    /**
     * true mutes the system stream and false unmutes it, so the shutter sound plays only when
     * mute is false.
     */
    public void muteShutterSound(boolean mute) {
        AudioManager mgr = (AudioManager)requireActivity().getSystemService(Context.AUDIO_SERVICE);
        mgr.setStreamMute(AudioManager.STREAM_SYSTEM, mute);
    }

    public void generateQRCodes() {

        Log.d("generating qr", "generating qr");

        // Both codes are rebuilt when either bitmap is missing, so a call that finds one missing
        // replaces both strings and both bitmaps.
        if (bmp1 == null || bmp2 == null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // The screen width is used for both sides, which gives a square code as wide as the
            // display in pixels.
            int width = displayMetrics.widthPixels;

            for (int i = 0; i < 2; i++) {
                // 350 characters drawn from a 14-character alphabet. Low error correction and a
                // one-module margin keep the modules as large as the width allows.
                String randomString = generateRandomString("123456abcdABCD", 350);
                Map<EncodeHintType, Object> hintMap = new HashMap<EncodeHintType, Object>();
                hintMap.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
                hintMap.put(EncodeHintType.MARGIN, 1);

                try {
                    if (i == 0) {
                        random1 = randomString;
                        MultiFormatWriter writer1 = new MultiFormatWriter();
                        BitMatrix bitMatrix1 = writer1.encode(random1, BarcodeFormat.QR_CODE, width, width, hintMap);
                        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                        bmp1 = barcodeEncoder.createBitmap(bitMatrix1);
                    } else {
                        random2 = randomString;
                        MultiFormatWriter writer2 = new MultiFormatWriter();
                        BitMatrix bitMatrix2 = writer2.encode(random2, BarcodeFormat.QR_CODE, width, width, hintMap);
                        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                        bmp2 = barcodeEncoder.createBitmap(bitMatrix2);
                    }
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public Bitmap getMirrorBitmap(Bitmap bmp) {
        Matrix matrix = new Matrix();
        // preScale(-1, 1) flips the image horizontally, so the copy is the left-right mirror of
        // the source at the same size. Its density is set to the default of 160 dpi.
        matrix.preScale(-1, 1);
        Bitmap flippedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
        flippedBitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        return flippedBitmap;
    }

    public void goNextWithDelay(View view, View focusView) {
        // Under TalkBack the step never advances by itself: the view is enabled, shown and given a
        // click listener that moves to the next step, replacing any earlier listener.
        if (AccessibilityOverride.isTalkBackEnabled(context)) {
            try {
                view.setEnabled(true);

                AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
                // Focus is requested only when an AccessibilityManager exists but touch
                // exploration is not fully on.
                boolean isTalkBackEnabled = am != null && am.isEnabled() && am.isTouchExplorationEnabled();
                if (am != null && !isTalkBackEnabled) {
                    view.setFocusableInTouchMode(true);
                    view.requestFocus();
                }

                view.setVisibility(View.VISIBLE);


                view.setOnClickListener(v -> {
                    getPlayer().nav().goNext();
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without TalkBack, the delayed advance is posted only while this fragment is visible
            // and is the selected step. The no-argument Handler binds to the calling thread's
            // looper.
            if (isVisible() && isSelected()) {
                final Handler handler = new Handler();
                handler.postDelayed(() -> getPlayer().nav().goNext(), autoAdvanceMillis);
            }
        }
    }

    public void playBeep() {

        try {
            AudioManager audio = (AudioManager) requireContext().getSystemService(Context.AUDIO_SERVICE);
            // The beep plays only when the system stream volume is 0. It uses the alarm stream at
            // volume 50 for 50 ms, and the generator is released 250 ms later on the main looper.
            switch (audio.getStreamVolume(AudioManager.STREAM_SYSTEM)) {
                case 0:
                    ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, 50);
                    toneGenerator.startTone(93, 50);
                    new Handler(Looper.getMainLooper()).postDelayed(toneGenerator::release, 250);
                    break;
            }
        } catch(Throwable e)
        {
            e.printStackTrace();
        }
    }



}
