package xyz.klinker.enlarged_numbers;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the klinker enlarged-numbers library (served by no registry): styles the numbers inside a text.
 */
public final class EnlargedNumbersFactory {

    /** A number: digits, with any '.' or ',' that stands between digits ("1,024", "2.5"). */
    private static final Pattern NUMBER = Pattern.compile("\\d+(?:[.,]\\d+)*");

    private EnlargedNumbersFactory() {
    }

    /**
     * Returns the text with each of its numbers enlarged by the scale (2f: twice the text size), and bold when asked.
     */
    public static CharSequence build(String text, float scale, boolean bold) {
        SpannableString result = new SpannableString(text);
        Matcher number = NUMBER.matcher(text);
        while (number.find()) {
            result.setSpan(new RelativeSizeSpan(scale), number.start(), number.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (bold) {
                result.setSpan(new StyleSpan(Typeface.BOLD), number.start(), number.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return result;
    }
}
