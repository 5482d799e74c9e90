/*
 * Supplies the list rows for drug videos. setVideos swaps in the backing list and tells the list
 * view to refresh. getView then fills one RelatedVideoItemView per position, reusing a recycled
 * row when the list view offers one. New rows are built from the context field, which a subclass
 * sets.
 */
package hk.org.ha.pharmacymob.biz.scanner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import hk.org.ha.pharmacymob.vo.DrugVideo;

import java.util.ArrayList;
import java.util.List;

public class DrugVideoAdapter extends BaseAdapter {

	Context context;
	/**
	 * Starts empty, so getCount is 0 until setVideos receives a list.
	 */
	List<DrugVideo> videos = new ArrayList<DrugVideo>();

	/**
	 * A null list keeps the current list, but the refresh still fires. The caller's list is stored
	 * by reference, so later changes to it show on the next refresh.
	 */
	public void setVideos(List<DrugVideo> videos) {
		if (videos != null) {
			this.videos = videos;
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public DrugVideo getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelatedVideoItemView view = null;
		if (convertView == null) {
			view = RelatedVideoItemLayout.create(context);
		} else {
			// The cast relies on every recycled row having been built by this method.
			view = (RelatedVideoItemView) convertView;
		}
		view.setVideoName(getItem(position));
		return view;
	}
}
