/*
 * Drives the list's multi-select mode. The constructor installs this object as the list's
 * MultiChoiceModeListener. When the mode starts, it adds the delete menu, changes child clicks to
 * toggle selection and shows the selected count. A confirmed delete collects the checked
 * workstores and ends the mode. onDestroyActionMode then asks the fragment to restore its normal
 * click listener. actionMode is only set in onCreateActionMode, so updateTitle depends on that
 * call having happened.
 */
package hk.org.ha.pharmacymob.biz.workstore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import hk.org.ha.pharmacymob.R;
import hk.org.ha.pharmacymob.vo.Workstore;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-select action mode on the workstore list. A confirmed delete hands the selected workstores
 * to fragment.removeFromHistory.
 */
public class WorkstoreMultiChoiceListener implements AbsListView.MultiChoiceModeListener {

  WorkstoreListFragment fragment;
  ExpandableListView listView;
  ActionMode actionMode;
  Resources resources;

  public WorkstoreMultiChoiceListener(WorkstoreListFragment fragment) {
    this.fragment=fragment;
    // The fragment's list view must already exist when this object is built.
    listView=fragment.getListView();
    listView.setMultiChoiceModeListener(this);
    resources=fragment.getResources();
  }

  public void deleteSelected() {
    List<Workstore> workstores=new ArrayList<Workstore>();
    SparseBooleanArray checked=listView.getCheckedItemPositions();
    // The array can keep false entries for positions that were unchecked, and instanceof drops
    // header rows. For example, {2:true, 5:false, 7:true} with a group header at 2 collects only
    // the workstore at 7.
    for(int i=0; i<checked.size(); i++) {
      if(checked.valueAt(i) && listView.getItemAtPosition(checked.keyAt(i)) instanceof Workstore) {
        workstores.add((Workstore)listView.getItemAtPosition(checked.keyAt(i)));
      }
    }
    // The list passed on may be empty if only headers were checked.
    fragment.removeFromHistory(workstores);
  }

  public void updateTitle() {
    // Formats the string resource with the current checked count, for example 3 selected rows.
    actionMode.setTitle(resources.getString(R.string.action_bar_item_selected, listView.getCheckedItemCount()));
  }

  @Override
  public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
    updateTitle();
  }

  @Override
  public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
    switch(item.getItemId()) {
      case R.id.action_delete:
        AlertDialog.Builder builder=new AlertDialog.Builder(fragment.getHostActivity());

        builder.setTitle(resources.getString(R.string.confirm_delete_title));
        builder.setMessage(resources.getString(R.string.confirm_delete_history));
        // With this off, the dialog closes only through its buttons; the cancel button has a null
        // listener, so it just dismisses and keeps the selection.
        builder.setCancelable(false);
        builder.setPositiveButton(resources.getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              deleteSelected();
              // Finishing the mode leads to onDestroyActionMode, which restores the fragment's
              // usual click handling.
              actionMode.finish();
            }
          });
        builder.setNegativeButton(resources.getString(R.string.cancel), null);
        builder.show();
    }
    return false;
  }

  @Override
  public boolean onCreateActionMode(ActionMode mode, Menu menu) {
    actionMode=mode;
    fragment.getHostActivity().getMenuInflater().inflate(R.menu.delete, menu);
    // While selecting, a child click toggles its checked state instead of opening it.
    listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
          // Checked state is indexed by flat list position, so the group and child pair is packed
          // and converted first; returning true consumes the click.
          int position=parent.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition));
          parent.setItemChecked(position, !parent.isItemChecked(position));
          return true;
        }
      });
    updateTitle();
    return true;
  }

  @Override
  public void onDestroyActionMode(ActionMode mode) {
    // Undoes the toggle listener set in onCreateActionMode.
    fragment.reattachClickListener();
  }

  @Override
  public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    // The menu is never changed after creation, so no update is reported.
    return false;
  }
}
