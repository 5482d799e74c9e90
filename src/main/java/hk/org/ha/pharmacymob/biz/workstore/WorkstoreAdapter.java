/*
 * Backs an expandable list of workstores grouped by area, with a filter that rebuilds the groups.
 * setWorkstores stores the full list, but groups appear only after the Filter runs.
 * performFiltering picks the workstores that match both the query and the selected area, and
 * publishResults rebuilds areas and workstoresByArea from that result. getGroup, getChild and
 * their counts read those two structures, so the two must stay in step. The HISTORY area works
 * differently: it becomes a single group sorted by history sequence instead of one group per area.
 */
package hk.org.ha.pharmacymob.biz.workstore;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;

import hk.org.ha.pharmacymob.vo.Workstore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WorkstoreAdapter extends BaseExpandableListAdapter implements Filterable {
	/**
	 * Used to build row and header views. The no-argument constructor leaves it null, so
	 * ContextWorkstoreAdapter sets it.
	 */
	Context context;
	/**
	 * The full unfiltered list. setWorkstores replaces the reference and does not copy the list.
	 */
	private List<Workstore> workstores = new ArrayList<Workstore>();
	/**
	 * Group contents keyed by area name, rebuilt each time a filter result is published.
	 */
	private Map<String, List<Workstore>> workstoresByArea = new HashMap<String, List<Workstore>>();
	/**
	 * Group order: areas in the order they first appear in the filtered list, where each index is
	 * the group position.
	 */
	private List<String> areas = new ArrayList<String>();
	/**
	 * Null means every area, and "HISTORY" switches the filter to the history view. A change has
	 * no effect until the filter runs again.
	 */
	private String selectedArea = null;

	public WorkstoreAdapter() {}

	public void setSelectedArea(String area) {
		this.selectedArea = area;
	}

	public void setWorkstores(List<Workstore> workstores) {
		this.workstores = workstores;
		// Only the source list changes here, so the groups still reflect the previous filter.
		notifyDataSetChanged();
	}

	@Override
	public Workstore getChild(int groupPosition, int childPosition) {
		return workstoresByArea.get(areas.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids repeat across groups (the first child of every group is 0), which is why
		// hasStableIds reports false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		WorkstoreItemView itemView;
		if (convertView == null) {
			itemView = WorkstoreItemViewImpl.create(context);
		} else {
			itemView = (WorkstoreItemView) convertView;
		}
		ExpandableListView listView = (ExpandableListView) parent;
		// The list keeps checked state by flat position, so the group and child pair is packed and
		// converted before the list is asked.
		int index = listView.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition));
		boolean checked = listView.isItemChecked(index);
		// A checked row is drawn in light blue and any other row in the light background.
		itemView.setBackgroundResource(checked ? android.R.color.holo_blue_light : android.R.color.background_light);
		itemView.bind(getChild(groupPosition, childPosition));
		return itemView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return workstoresByArea.get(areas.get(groupPosition)).size();
	}

	@Override
	public Filter getFilter() {
		return new Filter() {

			private boolean matches(Workstore workstore, String query) {
				// A match means the query occurs anywhere in the English name or the hosp code,
				// ignoring case under US rules, or in the Chinese name as typed. For example, "qm"
				// matches a name containing "QM".
				int matchLatinName = workstore.getName().toLowerCase(Locale.US).indexOf(query.toLowerCase(Locale.US));
				int matchChineseName = workstore.getNameTc().indexOf(query);
				int matchHospCode = workstore.getHospCode().toLowerCase(Locale.US).indexOf(query.toLowerCase(Locale.US));
				return matchLatinName != -1 || matchChineseName != -1 || matchHospCode != -1;
			}

			private boolean isHistoryTab(String area) {
				return "HISTORY".equals(area);
			}

			@Override
			protected FilterResults performFiltering(CharSequence query) {
				FilterResults results = new FilterResults();
				List<Workstore> filteredList = new ArrayList<Workstore>();
				for (Workstore workstore: workstores) {
					if (matches(workstore, query.toString())) {
						// A workstore is kept when it is in history while the history tab is on,
						// when no area is chosen, or when its area equals the chosen one.
						if ((isHistoryTab(selectedArea) && workstore.isHistory()) ||
							(selectedArea == null || workstore.getArea().equals(selectedArea))) {
							filteredList.add(workstore);
						}
					}
				}
				// On the history tab, results are ordered by history sequence, highest first. For
				// example, sequences 1, 3, 2 come out as 3, 2, 1.
				if (isHistoryTab(selectedArea)) {
					Collections.sort(filteredList, new Comparator<Workstore>() {
						@Override
						public int compare(Workstore lhs, Workstore rhs) {
							return Integer.valueOf(lhs.getHistorySeq()).compareTo(Integer.valueOf(rhs.getHistorySeq())) * -1;
						}
					});
				}

				results.values = filteredList;
				results.count = filteredList.size();
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				List<Workstore> filteredWorkstores = (List<Workstore>) results.values;
				// New collections replace the old ones, so groups from the previous filter are
				// dropped entirely.
				workstoresByArea = new HashMap<String, List<Workstore>>();
				areas = new ArrayList<String>();
				if (isHistoryTab(selectedArea)) {
					// An empty history result gives no groups at all rather than an empty HISTORY
					// header.
					if (!filteredWorkstores.isEmpty()) {
						areas.add(selectedArea);
						workstoresByArea.put(selectedArea, filteredWorkstores);
					}
				} else {
					// Groups follow the order areas are first seen. For example, KLN a, HK b, KLN
					// c give areas [KLN, HK] with KLN holding [a, c].
					for (Workstore workstore: filteredWorkstores) {
						List<Workstore> workstoreList = workstoresByArea.get(workstore.getArea());
						if (workstoreList == null) {
							workstoreList = new ArrayList<Workstore>();
							workstoresByArea.put(workstore.getArea(), workstoreList);
							areas.add(workstore.getArea());
						}
						workstoreList.add(workstore);
					}
				}
				notifyDataSetChanged();
			}
		};
	}

	@Override
	public String getGroup(int groupPosition) {
		return areas.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return areas.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		WorkstoreGroupTitleView groupView;
		if (convertView == null) {
			groupView = WorkstoreGroupView.create(context);
		} else {
			groupView = (WorkstoreGroupTitleView) convertView;
		}
		groupView.setTabTitle(getGroup(groupPosition));
		// A group drawn collapsed is expanded at once, so every child is always shown.
		if (!isExpanded) {
			((ExpandableListView) parent).expandGroup(groupPosition);
		}

		// The listener consumes every touch on the header, which keeps taps from reaching the
		// list's group handling, so a header cannot collapse its group.
		groupView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		return groupView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children report as selectable so the list's child clicks and choice modes act on them.
		return true;
	}
}
