/*
 * Feeds an ExpandableListView with push requests sorted by several keys and grouped by status, one
 * group per distinct status. setPushRequests rebuilds three shared collections together: the
 * sorted copy, the status list in order of first appearance, and the status-to-requests map; the
 * getters then index through groupStatuses into the map. The context field must be set before
 * sorting or building views, since display names and item views use it.
 */
package hk.org.ha.pharmacymob.biz.pushrequest;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import hk.org.ha.pharmacymob.vo.PushRequest;
import org.apache.commons.lang3.builder.CompareToBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushRequestAdapter extends BaseExpandableListAdapter {
	
	Context context;

	List<PushRequest> pushRequests = new ArrayList<PushRequest>();
	
	/**
	 * Group order: each status once, in the order it first appears in the sorted list.
	 */
	private List<String> groupStatuses = new ArrayList<String>();
	
	/**
	 * Maps each status to its requests, already in sorted order.
	 */
	private Map<String,List<PushRequest>> requestsByStatus = new HashMap<String,List<PushRequest>>();
	
	public PushRequestAdapter() {}

	
	private void clearData() {
		pushRequests.clear();
		groupStatuses.clear();
		requestsByStatus.clear();
	}
	
	public class PushRequestComparator implements Comparator<PushRequest> {

		@Override
		public int compare(PushRequest lhs, PushRequest rhs) {
			// Keys are passed in this order: status sort sequence (each request's new one when it
			// has it), workstore display name, ticket number, then ticket prefix.
			CompareToBuilder cc = new CompareToBuilder();
			
			// Example: lhs with no new sequence and old 3 against rhs with new 2 compares 3 with
			// 2, so lhs sorts after rhs; later keys only matter on a tie.
			cc.append(lhs.getStatusSortSeqNew() != null ? lhs.getStatusSortSeqNew() : lhs.getStatusSortSeq(),
					rhs.getStatusSortSeqNew() != null ? rhs.getStatusSortSeqNew() : rhs.getStatusSortSeq());
			// Needs context set, because display names are resolved through it.
			cc.append(lhs.getWorkstore().getDisplayName(context),
					  rhs.getWorkstore().getDisplayName(context));
			cc.append(lhs.getTicketNum(), rhs.getTicketNum());
			cc.append(lhs.getTicketPrefix(), rhs.getTicketPrefix());
			return cc.toComparison();
		}
		
	}
	
	public void setPushRequests(List<PushRequest> newRequests) {
		// Clearing first keeps no groups from an earlier list.
		clearData();
		// A copy is sorted, so the caller's list keeps its order and its items.
		pushRequests = new ArrayList<PushRequest>(newRequests);
		
		Collections.sort(pushRequests, new PushRequestComparator());
		
		for(PushRequest request : pushRequests) {
			// Sorting before grouping keeps each group's requests sorted; for sorted statuses A,
			// B, A the groups are [A, B] with two requests under A.
			if(requestsByStatus.get(request.getStatus()) == null) {
				groupStatuses.add(request.getStatus());
				List<PushRequest> requestsInGroup = new ArrayList<PushRequest>();
				requestsInGroup.add(request);
				requestsByStatus.put(request.getStatus(), requestsInGroup);
			} else {
				requestsByStatus.get(request.getStatus()).add(request);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		
		return requestsByStatus.get(groupStatuses.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions within a group only, in line with hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		PushRequestItemView view;
		if(convertView == null) {
			view = InjectedPushRequestItemView.create(context);
		} else {
			view = (PushRequestItemView)convertView;
		}
		ExpandableListView elv = (ExpandableListView)parent;
		// isItemChecked works on flat positions, so the group and child pair is converted first;
		// with group 0 expanded holding two children, child 0 of expanded group 1 is flat position
		// 4, headers being at 0 and 3.
		int listIndex = 
				elv.getFlatListPosition( 
						ExpandableListView.getPackedPositionForChild(groupPosition, childPosition) 
						);
		// A checked row is light blue, any other row uses the light background.
		int rowColor = elv.isItemChecked(listIndex) ? 
				 android.R.color.holo_blue_light :
				  android.R.color.background_light;
		view.setBackgroundResource(rowColor);

		view.bind((PushRequest)getChild(groupPosition, childPosition));
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The guard makes an empty adapter report 0 instead of indexing an empty list.
		if (!groupStatuses.isEmpty()) {
			return requestsByStatus.get(groupStatuses.get(groupPosition)).size();
		} else {
			return 0;
		}
		
	}

	@Override
	public Object getGroup(int groupPosition) {
		// An empty adapter returns null here rather than indexing.
		if (!groupStatuses.isEmpty()) {
			return groupStatuses.get(groupPosition);
		} else {
			return null;
		}
		
	}

	@Override
	public int getGroupCount() {
		if (!groupStatuses.isEmpty()) {
			return groupStatuses.size();
		} else {
			return 0;
		}
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		PushRequestGroupView view;
		if (convertView == null) {
			view = InjectedPushRequestGroupView.create(context);
		} else {
			view = (PushRequestGroupView)convertView;
		}
		
		view.setStatus((String) getGroup(groupPosition));
		
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consume the touch to remove the touch feedback
		        return true;
		       
			}
		});
		
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
