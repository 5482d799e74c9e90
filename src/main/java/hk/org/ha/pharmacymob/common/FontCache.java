package hk.org.ha.pharmacymob.common;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class FontCache {

    private Map<String, Typeface> typefaces = new HashMap<>();

    public Typeface getTypeface(Context context, String fontName) {
        // load each font from the assets only once and reuse it afterwards
        Typeface tf = typefaces.get(fontName);
        if (tf == null) {
            // Fonts are looked up under fonts/ in the assets. A missing file throws and nothing is
            // cached.
            tf = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/" + fontName);
            typefaces.put(fontName, tf);
        }
        return tf;
    }

}
