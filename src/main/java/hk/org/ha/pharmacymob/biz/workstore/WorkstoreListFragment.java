/*
 * Lists workstores for the user to pick, grouped by area, with tabs for all areas, history and
 * single areas, plus live search. initFromArguments reads the ticket arguments, attaches the
 * adapter and click handlers, then loads workstores if a connection is available. listView,
 * adapter, tabGroup and the helpers must be set before it runs. Picking a workstore either opens
 * AddPushRequestActivity or, when the arguments ask to add a ticket request, confirms and submits
 * a push request for that ticket. Each tab change, search edit and history removal reruns the
 * adapter's filter with the current query.
 */
package hk.org.ha.pharmacymob.biz.workstore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;

import hk.org.ha.pharmacymob.ApiClient;
import hk.org.ha.pharmacymob.IntentFactory;
import hk.org.ha.pharmacymob.MainActivity;
import hk.org.ha.pharmacymob.R;
import hk.org.ha.pharmacymob.biz.pushrequest.AddPushRequestActivity;
import hk.org.ha.pharmacymob.common.ConnectionDialogHelper;
import hk.org.ha.pharmacymob.common.PushRequestHandler;
import hk.org.ha.pharmacymob.vo.PushRequest;
import hk.org.ha.pharmacymob.vo.Workstore;
import hk.org.ha.pharmacymob.workstore.WorkstoreHistory;
import org.apache.commons.lang3.StringUtils;

import java.text.DecimalFormat;
import java.util.List;

public class WorkstoreListFragment extends Fragment {

	private static final String TAG = WorkstoreListFragment.class.getSimpleName();

	/**
	 * Captured in initFromArguments and used for intents, dialogs and strings, including inside
	 * callbacks.
	 */
	private Activity activity;

	/**
	 * Ticket details from the fragment arguments; they matter only when addTicketRequest is true.
	 */
	private String ticketPrefix;

	private Integer ticketNum;

	private boolean addTicketRequest = false;

	/**
	 * Null until the options menu is created, so until then applyFilter falls back to an empty
	 * query.
	 */
	private SearchView searchView;

	/**
	 * Kept so that reattachClickListener can put it back on the list.
	 */
	private ExpandableListView.OnChildClickListener childClickListener;

	WorkstoreAdapter adapter;

	ApiClient apiClient;

	ConnectionDialogHelper loadingHelper;

	WorkstoreHistory workstoreRepository;

	ExpandableListView listView;

	RadioGroup tabGroup;

	PushRequestHandler pushRequestService;

	void onTabChecked(CompoundButton button, boolean checked) {
		// Any id not listed keeps the empty string as the area.
		String area = "";
		switch (button.getId()) {
			case R.id.tabAll: area = null; break;
			case R.id.tabHistoy: area = "HISTORY"; break;
			case R.id.tabKln: area = "KLN"; break;
			case R.id.tabNt: area = "NT"; break;
			case R.id.tabHk: area = "HK"; break;
		}
		// Switching tabs reports both the tab being unchecked and the one being checked; only the
		// checked one acts.
		if (checked) {
			adapter.setSelectedArea(area);
			// The history tab allows multi-select in a contextual action mode, handled by
			// WorkstoreMultiChoiceListener; other tabs allow one checked item.
			listView.setChoiceMode(button.getId() != R.id.tabHistoy ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE_MODAL);
			applyFilter();
		}
	}

	/**
	 * Each id is removed from history, then the list is refiltered so the history tab reflects it.
	 */
	public void removeFromHistory(List<Workstore> workstores) {
		for (Workstore workstore: workstores) {
			workstoreRepository.removeHistory(workstore.getId());
		}
		applyFilter();
	}

	void showWorkstores(List<Workstore> workstores) {
		adapter.setWorkstores(workstores);
		int initTab = R.id.tabAll;
		// The list opens on the history tab whenever there is history. setWorkstores alone builds
		// no groups, so the check must fire even when a restored screen has that tab checked.
		if (workstoreRepository.hasHistory()) {
			initTab = R.id.tabHistoy;
		}
		tabGroup.clearCheck();
		tabGroup.check(initTab);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		final SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
		searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
		// The hint is wrapped in a font tag to draw it in light grey.
		searchView.setQueryHint(Html.fromHtml("<font color='#cccccc'>"+ getResources().getString(R.string.pharmacy_search)+"</font>"));

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				adapter.getFilter().filter(query);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String query) {
				// Filtering also runs on each keystroke, so the list follows the text as it is
				// typed.
				adapter.getFilter().filter(query);
				return true;
			}
		});
	}

	public Activity getHostActivity() {
		return activity;
	}

	void initFromArguments () {
		activity = getActivity();

		if (getArguments() != null) {
			// getBoolean and getInt give false and 0 when a key is missing.
			this.addTicketRequest = getArguments().getBoolean("addTicketRequest");
			ticketPrefix = getArguments().getString("ticketPrefix");
			ticketNum = getArguments().getInt("ticketNum");
		}

		setupList();
		loadIfConnected();
	}

	private void setupList() {
		listView.setAdapter(adapter);

		this.childClickListener = new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {
				final Workstore workstore = adapter.getChild(groupPosition, childPosition);
				// In normal mode, the push request form opens for the chosen workstore.
				if (!addTicketRequest) {
					Intent intent = IntentFactory.intentFor(activity, AddPushRequestActivity.class)
						.putExtra("workstore", workstore)
						.putExtra("addPushRequest", true);
					activity.startActivity(intent);
				} else {
					StringBuilder ticketNo = new StringBuilder();
					// A prefix pads the number to four digits: prefix "A" and 12 give "A0012".
					// With no prefix, 12 stays "12".
					if (ticketPrefix != null) {
						ticketNo.append(StringUtils.defaultString(ticketPrefix));
						DecimalFormat formatter = new DecimalFormat("0000");
						ticketNo.append(formatter.format(ticketNum));
					} else {
						ticketNo.append(ticketNum);
					}
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
					dialogBuilder.setTitle(activity.getString(R.string.workstore_confirm_dialog_header));
					dialogBuilder.setMessage(activity.getString(R.string.workstore_confirm_dialog_message, ticketNo.toString(), workstore.getDisplayName(activity)));
					dialogBuilder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Without a connection, nothing is submitted.
							if (!loadingHelper.checkConnection(activity)) {
								return;
							}

							PushRequest pushRequest = pushRequestService.createPushRequest(workstore.getHospCode(), workstore.getWorkstoreCode(),
								ticketPrefix, ticketNum, null);
							pushRequestService.submitPushRequest(activity, pushRequest, new PushRequestHandler.PushRequestCallback() {
								@Override
								public void onConfirm() {
									// On confirm, the app returns to MainActivity flagged with
									// pushRequest, clearing activities above it.
									Intent intent = IntentFactory.intentFor(activity, MainActivity.class).putExtra("pushRequest", true)
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									activity.startActivity(intent);
								}

								@Override
								public void onDismiss() {
									// On dismiss, the user stays here and the list is filtered
									// again.
									applyFilter();
								}
							});
						}
					});
					dialogBuilder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					AlertDialog dialog = dialogBuilder.create();
					dialog.show();
				}
				// Returning true marks the click as handled.
				return true;
			}
		};

		listView.setOnChildClickListener(this.childClickListener);
		listView.setMultiChoiceModeListener(new WorkstoreMultiChoiceListener(this));
	}

	private void applyFilter() {
		Filter filter = adapter.getFilter();
		// Reuses the current search text, so a tab change or history removal keeps the text
		// filter.
		filter.filter(searchView==null? "" : searchView.getQuery());
	}

	void loadIfConnected() {
		// With no connection, nothing is loaded and the list keeps its current content.
		if (loadingHelper.checkConnection(activity)) {
			loadData();
		}
	}

	void loadData() {
		try {
			// The fetched list goes through the repository first, and the screen shows the
			// repository's list rather than the raw response.
			workstoreRepository.loadWorkstores(apiClient.getWorkstores());
			showWorkstores(workstoreRepository.getWorkstores());
		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
			showErrorState();
		} finally {
			// The progress indicator is dismissed on success and failure alike.
			loadingHelper.dismissProgress();
		}
	}

	void showErrorState() {
		loadingHelper.showDefaultConnectError();
	}

	public ExpandableListView getListView() {
		return this.listView;
	}

	public void reattachClickListener() {
		// Puts the saved child click listener back on the list.
		this.listView.setOnChildClickListener(this.childClickListener);
	}
}
