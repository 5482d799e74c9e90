/*
 * A text span that draws and measures text in a given Typeface while keeping the style the text
 * already had. applyTypeface compares the paint's current style with the new typeface's style, and
 * fakes any bold or italic that the new typeface lacks.
 */
package hk.org.ha.pharmacymob.biz.scanner;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

@SuppressLint("ParcelCreator")
public class StyledTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;

    public StyledTypefaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    private static void applyTypeface(Paint paint, Typeface tf) {
        int oldStyle;

        Typeface old = paint.getTypeface();

        // A paint with no typeface counts as NORMAL, so nothing is faked for it.
        if (old == null) {
            oldStyle = Typeface.NORMAL;
        } else {
            oldStyle = old.getStyle();
        }

        // For example, an old style of BOLD_ITALIC (3) with a NORMAL (0) typeface gives 3, so both
        // fake bold and the skew are applied. With a BOLD (1) typeface the result is 2, so only
        // the skew is added.
        int fake = oldStyle & ~tf.getStyle();

        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            // A negative skew slants the glyphs to the right, standing in for italic.
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(tf);
    }


    @Override
    public void updateDrawState(TextPaint ds) {
        // Drawing and measuring apply the same change, so measured widths match the drawn text.
        applyTypeface(ds, typeface);
    }


    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypeface(paint, typeface);
    }
}
