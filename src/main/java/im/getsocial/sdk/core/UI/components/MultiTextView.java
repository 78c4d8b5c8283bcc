/*
 * Builds its text by appending pieces, each coloured and sized from its own text style; clear
 * empties it so the next piece starts a new text.
 */
package im.getsocial.sdk.core.UI.components;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import im.getsocial.sdk.core.configuration.Configuration;

/**
 * A text view built from pieces, each in its own text style.
 */
public class MultiTextView extends TextView {

    public MultiTextView(Context context) {
        super(context);
    }

    public void clear() {
        setText("");
    }

    public void addText(String text, Configuration.TextStyle textStyle) {
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(textStyle.color), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The true flag reads the size as dp, so the text scales with screen density like the
        // configuration's other dimensions.
        spannable.setSpan(new AbsoluteSizeSpan(textStyle.size, true), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        append(spannable);
    }
}
