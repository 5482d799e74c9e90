package hk.org.ha.pharmacymob.biz.scanner;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;

import ru.noties.markwon.MarkwonConfiguration;
import ru.noties.markwon.RenderProps;
import ru.noties.markwon.core.CoreProps;
import ru.noties.markwon.core.MarkwonTheme;
import ru.noties.markwon.core.factory.HeadingSpanFactory;
import ru.noties.markwon.core.spans.HeadingSpan;

/**
 * Supplies margin spans that keep their indent but paint nothing in it.
 */
public class MarginSpanFactory extends HeadingSpanFactory{

    @Override
    public Object getSpans(MarkwonConfiguration state, RenderProps node) {
        return new MarginSpanFactory.MarginSpan(state.theme(), CoreProps.HEADING_LEVEL.require(node).intValue());
    }

    /**
     * Only drawLeadingMargin is overridden, so the margin width still comes from the superclass,
     * at the level read from the node.
     */
    private class MarginSpan extends HeadingSpan{
        private MarginSpan(MarkwonTheme parent, int level) {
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
