/*
 * Feeds an expandable list with dispensing windows grouped by section number. setBoard rebuilds
 * three pieces of shared state from a board: the window list, the section numbers sorted
 * ascending, and a map from each section to its windows in board order. Group positions index the
 * sorted numbers, and child positions index each section's list. Row and header views are created
 * through the inflating subclasses or reused from convertView. The context must be set, as the
 * factory does, before any view is requested.
 */
package hk.org.ha.pharmacymob.dispwindow;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import hk.org.ha.pharmacymob.vo.DispBoard;
import hk.org.ha.pharmacymob.vo.DispWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DispWindowListAdapter extends BaseExpandableListAdapter  {
	
	Context context;
	
    List<DispWindow> windows = new ArrayList<DispWindow>();
    
    private List<Integer> sectionNums = new ArrayList<Integer>();
    
    private Map<Integer, List<DispWindow>> windowsBySection = new HashMap<Integer, List<DispWindow>>(); 
    
	private void clearAll() {
		windows.clear();
		sectionNums.clear();
		windowsBySection.clear();
	}
	
    public void setBoard(DispBoard board) {
    	clearAll();
    	// A copy, so clearing it on the next board leaves the board's own windows alone.
    	windows = new ArrayList<DispWindow>(board.getDispWindows());
        // A section number is added to sectionNums only the first time it is seen, so each number
        // appears once. For example, windows in sections 2, 0, 2 give sectionNums [0, 2], with
        // group 0 holding one window and group 1 holding both section-2 windows in board order.
        for (DispWindow window : windows) {
        	if (windowsBySection.get(window.getSectionNum()) == null) {
        		sectionNums.add(window.getSectionNum());
        		List<DispWindow> sectionWindows = new ArrayList<DispWindow>();
        		sectionWindows.add(window);
        		windowsBySection.put(window.getSectionNum(), sectionWindows);
        	}
        	else {
        		windowsBySection.get(window.getSectionNum()).add(window);
        	}
        }
        Collections.sort(sectionNums);
    	notifyDataSetChanged();
    }

    public Object getChild(int groupPosition, int childPosition) {
    	return windowsBySection.get(sectionNums.get(groupPosition)).get(childPosition);
    }

    /**
     * Ids are plain positions and hasStableIds returns false, so ids shift whenever setBoard
     * regroups the data.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    	DispWindowItemView windowView;
    	// A recycled view is cast back to DispWindowItemView, so convertView has to be a row this
    	// method built.
    	if (convertView == null) {
    		windowView = DispWindowItemInflated.create(context);
    	} else {
    		windowView = (DispWindowItemView) convertView;
    	}
    	windowView.bindWindow((DispWindow)getChild(groupPosition, childPosition));
        return windowView;
    }

    public int getChildrenCount(int groupPosition) {
        if(!sectionNums.isEmpty()) {
            return windowsBySection.get(sectionNums.get(groupPosition)).size();
        }
        else {
    	    return 0;
    	}
    }

    public Object getGroup(int groupPosition) {
        if(!sectionNums.isEmpty()) 
    	    return sectionNums.get(groupPosition);
        else 
        	return null;
    }

    public int getGroupCount() {
        if(!sectionNums.isEmpty()) 
    	    return sectionNums.size();
        else
        	return 0;
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    	DispWindowSectionHeaderView headerView;
    	if (convertView == null) {
    		headerView = DispWindowSectionHeaderInflated.create(context);
    	} else {
    		headerView = (DispWindowSectionHeaderView) convertView;
    	}
    	// The section number itself is passed to the header as its status.
    	headerView.setStatus((Integer)getGroup(groupPosition));
        return headerView;
    }

    public boolean hasStableIds() {
        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
