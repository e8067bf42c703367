package unnamed;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

public class SpannableTexts {
    /** The whole text in one Typeface style, such as Typeface.BOLD. */
    public static SpannableString create(int style, String text) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new StyleSpan(style), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
