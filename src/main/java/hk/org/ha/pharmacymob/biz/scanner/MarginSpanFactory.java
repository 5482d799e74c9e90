package hk.org.ha.pharmacymob.biz.scanner;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;

import e.a.a.m;

/**
 * Supplies margin spans that keep their indent but paint nothing in it.
 */
public class MarginSpanFactory extends e.a.a.q.e.e_2{

    @Override
    public Object a(e.a.a.e_2 state, m node) {
        return new MarginSpanFactory.MarginSpan(state.d(), e.a.a.q.b_2.d.b(node).intValue());
    }

    /**
     * Only drawLeadingMargin is overridden, so the margin width still comes from the superclass,
     * at the level read from the node.
     */
    private class MarginSpan extends e.a.a.q.f.f{
        private MarginSpan(e.a.a.q.c_2 parent, int level) {
            super(parent, level);
        }

        // draws nothing in the leading margin
        @Override
        public void drawLeadingMargin(Canvas c, Paint p, int x, int dir,
                                      int top, int baseline, int bottom, CharSequence text,
                                      int start, int end, boolean first, Layout layout) {
        }
    }
}
