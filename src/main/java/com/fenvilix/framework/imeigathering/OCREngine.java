package com.fenvilix.framework.imeigathering;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds IMEI, MEID and serial numbers in ML Kit text blocks and reports them to the listener
 * passed to startOCR.
 */
public class OCREngine {
    /**
     * Shared by all instances: the first constructor creates it and only reset() clears it, so
     * reset() needs an engine to have been constructed first.
     */
    public static Map<String, String> cache=null;
    public boolean imeiFound;
    public String firstImei;
    public OCRData listener;

    public OCREngine() {
        if (cache == null) {
            cache = new HashMap<>();
        }
        imeiFound = false;
        firstImei = null;
    }

    public static void reset() {
        cache.clear();
    }

    public void startOCR(final Bitmap bitmap, final OCRData listener) {
        this.listener = listener;
        TextRecognizer recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
        InputImage image = InputImage.fromBitmap(bitmap, 0);
                recognizer.process(image)
                        .addOnSuccessListener(text -> {
                                List<Text.TextBlock> itsBlocks = text.getTextBlocks();
                                // Stops one short of the last block because each block is paired
                                // with the next one; a frame with a single block yields no pairs.
                                for (int i = 0; i < itsBlocks.size() - 1; i++) {
                                    if (!itsBlocks.get(i).getLines().isEmpty()) {
                                        for (int t = 0; t < itsBlocks.get(i).getLines().size(); t++) {
                                            // Each line is also checked alone with a null partner,
                                            // which isImei and isMeid treat as no match.
                                            processPair(itsBlocks.get(i).getLines().get(t).getText(), null);
                                        }
                                    }
                                    processPair(itsBlocks.get(i).getText(), itsBlocks.get(i + 1).getText());
                                }
                            // Fires even when nothing was found in the frame.
                            this.listener.frameProcessed();
                        })
                        .addOnFailureListener(
                                e -> listener.dataProcessingError(e.toString()))
                        .addOnCompleteListener(task -> recognizer.close());
    }

    public final boolean isImei(String imeiStr) {
        if (TextUtils.isEmpty(imeiStr)) return false;
        imeiStr = imeiStr.replace(" ", "").replace("-", "");
        if (!isFifteenDigits(imeiStr)) {
            return false;
        }
        return ORCEngine.isLuhnDigits(imeiStr);
    }

    public final boolean isMeid(String meid) {
        if (TextUtils.isEmpty(meid)) {
            return false;
        }

        meid = meid.replace(" ", "").replace("-", "");

        if (meid.length() != 14) {
            return false;
        }

        final char[] meidArr = meid.toCharArray();
        for (char c : meidArr) {
            if (!Character.isDigit(c)) {
                return false;
            }
        }
        return true;
    }

    public final boolean isSerialLabel(String serialLabelStr) {
        return serialLabelStr.equalsIgnoreCase("Serial number");
    }

    public final boolean isFifteenDigits(String str) {
        return str.matches("\\d{15}");
    }

    public static boolean isLuhnValid(long cardNumber) {

        // Convert to string and verify length

        String len = Long.toString(cardNumber);
        int length = len.length();
        if (length != 15) {
            return false;
        }

        // Use Luhn algorithm to verify the number

        int sum = 0;

        // Walks from the rightmost digit. Every second digit from the right is doubled and its
        // digits are summed, e.g. 7 doubles to 14, which counts as 5.
        while (length >= 1) {
            int last_digit = (int) (cardNumber % 10);
            if (length % 2 == 0) {
                last_digit = last_digit * 2;
            }
            sum += digitSum(last_digit);
            cardNumber = cardNumber / 10;
            length--;
        }
        return (sum % 10 == 0);
    }

    public static int digitSum(int n) {
        int s = 0;
        while (n > 0) {
            s += n % 10;
            n = n / 10;
        }
        return s;
    }

    public final void processPair(String lineStr, String nextLineStr) {
        // Only the first partner seen for a text is stored; later pairings never overwrite it.
        if (!cache.containsKey(lineStr)) {
            cache.put(lineStr, nextLineStr);
        }
        if (!cache.containsKey(nextLineStr)) {
            cache.put(nextLineStr, lineStr);
        }

        // The first IMEI is remembered in firstImei and reported once; later IMEIs that differ
        // from it are reported once too.
        if (isImei(nextLineStr)) {
            if (!imeiFound) {
                imeiFound = true;
                firstImei = nextLineStr;
            } else if (!nextLineStr.equals(firstImei)) {
                listener.dataFound_IMEI(nextLineStr);
                return;
            }
            listener.dataFound_IMEI(nextLineStr);

        } else if (isMeid(lineStr)) {
            listener.dataFound_MEID(lineStr);
        } else if (isMeid(nextLineStr)) {
            listener.dataFound_MEID(nextLineStr);
        } else {
            // Needs the exact label "Serial number" in any case; the partner text is reported as
            // the serial.
            if (isSerialLabel(lineStr)) {
                listener.dataFound_SERIAL(nextLineStr);
            }
        }
    }


}
