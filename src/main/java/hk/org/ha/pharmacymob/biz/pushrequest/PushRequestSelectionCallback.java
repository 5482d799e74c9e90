/*
 * Runs multi-choice selection and deletion on the screen's expandable push request list. The
 * constructor registers this object as the list's multi-choice listener. Starting an action mode
 * inflates the delete menu, swaps in a child click listener that toggles check state, and sets the
 * bar title to the checked count; each check change refreshes that title. Confirming delete passes
 * the checked PushRequest rows to the screen and ends the mode, and onDestroyActionMode then asks
 * the screen to restore its normal child click listener.
 */
package hk.org.ha.pharmacymob.biz.pushrequest;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import hk.org.ha.pharmacymob.R;
import hk.org.ha.pharmacymob.vo.PushRequest;

import java.util.ArrayList;
import java.util.List;

public class PushRequestSelectionCallback implements AbsListView.MultiChoiceModeListener {

    ExpandableListView listView;
    PushRequestFragment screen;
    /**
     * Set only in onCreateActionMode, and updateSelectionTitle dereferences it, so the title can
     * only be updated once a mode has started.
     */
    ActionMode actionMode;
    Resources resources;

    /**
     * getTicketListView must already return the list when this is constructed, because the
     * listener is registered on it here.
     */
    public PushRequestSelectionCallback(PushRequestFragment screen) {

        this.screen = screen;
        listView = screen.getTicketListView();
        listView.setMultiChoiceModeListener(this);
        resources = screen.getResources();
    }

    public void deleteCheckedRequests() {
        List<PushRequest> checkedRequests = new ArrayList<>();
        // Entries can be false for rows that were checked and then unchecked, so valueAt is
        // tested. Positions are flat and include group rows, so only PushRequest items are kept.
        // deletePushRequests may receive an empty list.
        SparseBooleanArray checkedItemPositions = listView.getCheckedItemPositions();
        for (int i = 0; i < checkedItemPositions.size(); i++) {
            if(checkedItemPositions.valueAt(i) &&
                    (listView.getItemAtPosition(checkedItemPositions.keyAt(i)) instanceof PushRequest)) {

                checkedRequests.add((PushRequest)listView.getItemAtPosition(checkedItemPositions.keyAt(i)));
            }
        }
        screen.deletePushRequests(checkedRequests);
    }

    public void updateSelectionTitle() {

        // The string resource is formatted with the number of checked rows, so three checked rows
        // give the resource text filled with 3.
        actionMode.setTitle(resources.getString(R.string.action_bar_item_selected, listView.getCheckedItemCount()));
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {

        actionMode = mode;
        MenuInflater inflater = screen.getMainActivity().getMenuInflater();
        inflater.inflate(R.menu.delete, menu);

        // Replaces the screen's child click handling for as long as the mode lasts;
        // onDestroyActionMode puts the screen's own listener back.
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                // Check state is kept by flat list position, which counts group rows, so the group
                // and child indexes are converted first: with group 0 expanded and holding two
                // children, child 1 of group 0 is flat position 2.
                int position = parent.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition));
                parent.setItemChecked(position, !parent.isItemChecked(position));
                // Returning true consumes the click, so tapping a row while selecting only toggles
                // it.
                return true;
            }
        });
        updateSelectionTitle();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {

        screen.restoreChildClickListener();
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

        updateSelectionTitle();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        int i = item.getItemId();
        if (i == R.id.action_delete) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(screen.getMainActivity());
            alertBuilder.setTitle(resources.getString(R.string.confirm_delete_title));
            alertBuilder.setMessage(resources.getString(R.string.confirm_delete_ticket));
            // Back presses and taps outside do not dismiss the dialog, so the user must pick yes
            // or cancel.
            alertBuilder.setCancelable(false);
            alertBuilder.setPositiveButton(resources.getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteCheckedRequests();
                    // Ending the mode calls onDestroyActionMode, which restores the normal child
                    // click listener.
                    actionMode.finish();
                }
            });
            // Cancel only closes the dialog, and the selection and action mode stay as they were.
            alertBuilder.setNegativeButton(resources.getString(R.string.cancel), null);
            alertBuilder.show();
        }
        return false;
    }

}
