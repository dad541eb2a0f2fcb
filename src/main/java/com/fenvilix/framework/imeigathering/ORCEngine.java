package com.fenvilix.framework.imeigathering;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Rebuilds printed rows from individual words by position. Each row is split into a label (all but
 * the last word) and a value (the last word).
 */
public class ORCEngine {
    /**
     * Shared by all instances and cleared only by reset(), which needs an engine to have been
     * constructed first.
     */
    public static Map<String, String> cache=null;
    /**
     * Set after a "Serial" label whose value is "Number", so that the next single-word row is
     * reported as the serial.
     */
    public boolean pendingSerial;
    public boolean imeiFound;
    public String firstImei;
    public OCRData listener;

    public ORCEngine() {
        if (cache == null) {
            cache = new HashMap<>();
        }
        pendingSerial = false;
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
                            List<Text.Element> allElements = new ArrayList<>();
                            List<Text.TextBlock> itsBlocks = text.getTextBlocks();

                            for (int i = 0; i < itsBlocks.size(); i++) {
                                List<Text.Line> lines = itsBlocks.get(i).getLines();

                                for (int j = 0; j < lines.size(); j++) {
                                    List<Text.Element> elements = lines.get(j).getElements();

                                    allElements.addAll(elements);
                                }
                            }

                            // Words from all blocks are merged and reordered by position, so a
                            // printed row joins up even when ML Kit splits it across blocks.
                            allElements = sortElements(allElements);
                            List<String> lines = groupLines(allElements);

                            for (String line : lines) {
                                // Rows end with a trailing space, so the trim finds the last real
                                // gap: "IMEI 351234 " gives label "IMEI" and value "351234 ". A
                                // single-word row is paired with itself.
                                if (line.trim().lastIndexOf(" ") != -1) {
                                    processPair(line.substring(0, line.trim().lastIndexOf(" ")), line.substring(line.trim().lastIndexOf(" ") + 1));
                                } else {
                                    processPair(line, line);
                                }

                            }
                            // Fires even when no words were found.
                            this.listener.frameProcessed();
                        })
                        .addOnFailureListener(
                                e -> listener.dataProcessingError(e.toString()))
                        .addOnCompleteListener(task -> recognizer.close());
    }

    public final List<Text.Element> sortElements(List<Text.Element> elements) {

        // Sorts in place. Words whose tops differ by no more than 35% of their average height
        // count as one row and are ordered left to right.
        Collections.sort(elements, (e1, e2) -> e1.getBoundingBox().top - e2.getBoundingBox().top);
        int start = 0;
        for (int i = 1; i <= elements.size(); i++) {
            if (i < elements.size()) {
                Text.Element first = elements.get(start);
                Text.Element next = elements.get(i);
                int yDiff = next.getBoundingBox().top - first.getBoundingBox().top;

                // Integer division happens before scaling: heights 41 and 40 give 40 * 0.35, a 14 px
                // tolerance.
                int diff = (int) ((first.getBoundingBox().height() + next.getBoundingBox().height()) / 2 * 0.35);

                if (yDiff <= diff) continue;
            }
            Collections.sort(elements.subList(start, i), (e1, e2) -> e1.getBoundingBox().left - e2.getBoundingBox().left);
            start = i;
        }

        return elements;
    }

    public final boolean isSerialLabel(String serialLabelStr) {
        return serialLabelStr.toLowerCase().contains("serial");
    }

    public final boolean sameLine(Text.Element a, Text.Element b) {
        int yDiff = a.getBoundingBox().top - b.getBoundingBox().top;

        // Uses the summed heights, so heights 40 and 40 allow a 28 px difference here, against 14
        // px in sortElements.
        int maxHeight = (int) ((a.getBoundingBox().height() + b.getBoundingBox().height()) * 0.35);

        return Math.abs(yDiff) <= maxHeight;
    }

    /**
     * Starts a new row whenever a word is not on the same row as the previous one. Every word is
     * followed by one space, and no words gives an empty list.
     */
    public final List<String> groupLines(List<Text.Element> elements) {

        List<String> lines = new ArrayList<>();

        StringBuilder current = new StringBuilder();
        Text.Element prev = null;

        for (Text.Element e : elements) {

            if (prev != null && !sameLine(prev, e)) {
                lines.add(current.toString());
                current = new StringBuilder();
            }

            current.append(e.getText()).append(" ");

            prev = e;
        }

        if (current.length() > 0) {
            lines.add(current.toString());
        }

        return lines;
    }

    public final boolean isImei(String imeiStr) {
        if (TextUtils.isEmpty(imeiStr)) return false;
        // Spaces and dashes are ignored, including the trailing space that every row value
        // carries.
        imeiStr = imeiStr.replace(" ", "").replace("-", "");
        if (!isFifteenDigits(imeiStr)) {
            return false;
        }
        return isLuhnDigits(imeiStr);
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

        // Luhn check from the rightmost digit: every second digit from the right is doubled and
        // its digits are summed.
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

    static boolean isLuhnDigits(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            sum += digitSum(i % 2 == 1 ? d * 2 : d);
        }
        return sum % 10 == 0;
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
        if (!cache.containsKey(lineStr)) {
            cache.put(lineStr, nextLineStr);
        }
        if (!cache.containsKey(nextLineStr)) {
            cache.put(nextLineStr, lineStr);
        }

        if (isImei(nextLineStr)) {
            if (!imeiFound) {
                imeiFound = true;
                firstImei = nextLineStr;
            } else if (!Objects.equals(nextLineStr, firstImei)) {
                listener.dataFound_IMEI(nextLineStr);
                return;
            }
            listener.dataFound_IMEI(nextLineStr);

        } else if (isMeid(lineStr)) {
            listener.dataFound_MEID(lineStr);
        } else if (isMeid(nextLineStr)) {
            listener.dataFound_MEID(nextLineStr);
        } else {

            // Checked before the label test, so a pending serial is taken by the next single-word
            // row, which arrives with identical label and value.
            if (pendingSerial && lineStr.equals(nextLineStr)) {
                pendingSerial = false;
                listener.dataFound_SERIAL(nextLineStr);

            }

            if (isSerialLabel(lineStr)) {
                // "Serial Number" splits into label "Serial" and value "Number ", so the serial
                // itself comes on a later row. "Number " is not itself reported.
                if (nextLineStr.toLowerCase().contains("number")) {
                    pendingSerial = true;
                } else {
                    listener.dataFound_SERIAL(nextLineStr);
                }
            }
        }
    }

}
