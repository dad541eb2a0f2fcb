/*
 * Splits the auto-complete text into space-separated words. The start and end searches bound the
 * word around the cursor, which the text view filters suggestions on, and terminateToken leaves
 * exactly one trailing space after a chosen completion, keeping any spans.
 */
package com.fenvilix.features.provider;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

/**
 * SpaceTokenizer allows multiple completion values to be added to an edit view with a
 * dropdown for each token.
 *
 */
public class SpaceTokenizer implements MultiAutoCompleteTextView.Tokenizer {
    @Override
    public int findTokenStart(CharSequence text, int cursor) {
        int i = cursor;

        // Walks back to the character after the previous space, then skips spaces up to the
        // cursor; for "ab cd" with cursor 5 the result is 3.
        while (i > 0 && text.charAt(i - 1) != ' ') {
            i--;
        }
        while (i < cursor && text.charAt(i) == ' ') {
            i++;
        }

        return i;
    }

    @Override
    public int findTokenEnd(CharSequence text, int cursor) {
        int i = cursor;
        int len = text.length();

        while (i < len) {
            if (text.charAt(i) == ' ') {
                return i;
            } else {
                i++;
            }
        }

        return len;
    }

    @Override
    public CharSequence terminateToken(CharSequence text) {
        int i = text.length();

        while (i > 0 && text.charAt(i - 1) == ' ') {
            i--;
        }

        // Exactly one trailing space returns the text unchanged; otherwise trailing spaces are
        // trimmed and one is added, so "abc" and "abc  " both become "abc ".
        if (i == text.length() - 1) {
            return text;
        } else {
            text = text.subSequence(0, i);
            if (text instanceof Spanned) {
                SpannableString sp = new SpannableString(text + " ");
                TextUtils.copySpansFrom((Spanned) text, 0, text.length(),
                        Object.class, sp, 0);
                return sp;
            } else {
                return text + " ";
            }
        }
    }
}
