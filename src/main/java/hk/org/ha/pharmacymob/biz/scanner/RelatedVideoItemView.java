/*
 * Row view that shows one video's name; nameText is filled by a subclass after inflation, so
 * setVideoName needs that step done first.
 */
package hk.org.ha.pharmacymob.biz.scanner;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.org.ha.pharmacymob.vo.DrugVideo;

public class RelatedVideoItemView extends LinearLayout {

    TextView nameText;

    public RelatedVideoItemView(Context context) {
        super(context);
    }

    public void setVideoName(DrugVideo drugVideo) {
        nameText.setText(drugVideo.getName());
    }
}
