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
 * Supplies heading spans that draw no break line under the heading.
 */
public class MarginSpanFactory extends HeadingSpanFactory{

    @Override
    public Object getSpans(MarkwonConfiguration configuration, RenderProps props) {
        return new MarginSpanFactory.MarginSpan(configuration.theme(), CoreProps.HEADING_LEVEL.require(props).intValue());
    }

    /**
     * Only drawLeadingMargin is overridden, so the text style still comes from the superclass, at
     * the level read from the props.
     */
    private class MarginSpan extends HeadingSpan{
        private MarginSpan(MarkwonTheme theme, int level) {
            super(theme, level);
        }

        // draws nothing in the leading margin
        @Override
        public void drawLeadingMargin(Canvas c, Paint p, int x, int dir,
                                      int top, int baseline, int bottom, CharSequence text,
                                      int start, int end, boolean first, Layout layout) {
        }
    }
}
