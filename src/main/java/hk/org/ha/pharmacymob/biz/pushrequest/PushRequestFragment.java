/*
 * Shows today's push requests for the user in an expandable list grouped by status, and accepts
 * new tickets typed in or scanned as barcodes. A subclass fills the fields and views and then
 * calls initialize(), which sets up the input and the list. Loading goes through
 * refreshIfConnected → loadRequests → displayRequests, and deletes end in refresh(). Each of these
 * is an overridable hook, so a subclass can move work between threads. The needsRefresh flag
 * decides whether onResume reloads: showCameraTutorial clears it, and the scan outcomes set it
 * again.
 */
package hk.org.ha.pharmacymob.biz.pushrequest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import hk.org.ha.pharmacymob.ApiClient;
import hk.org.ha.pharmacymob.CustomCaptureActivity;
import hk.org.ha.pharmacymob.IntentFactory;
import hk.org.ha.pharmacymob.MainActivity;
import hk.org.ha.pharmacymob.R;
import hk.org.ha.pharmacymob.common.ConnectionDialogHelper;
import hk.org.ha.pharmacymob.common.LocaleHelper;
import hk.org.ha.pharmacymob.common.PushRequestHandler;
import hk.org.ha.pharmacymob.common.TutorialPopup;
import hk.org.ha.pharmacymob.vo.PushRequest;
import hk.org.ha.pharmacymob.vo.Workstore;
import org.apache.commons.lang3.StringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PushRequestFragment extends Fragment {

    private static final String TAG = PushRequestFragment.class.getSimpleName();

    PushRequestAdapter adapter;
    ApiClient pushRequestStore;
    ConnectionDialogHelper progressHelper;
	PushRequestHandler pushRequestHelper;
    TutorialPopup tutorialHelper;

    ExpandableListView ticketListView;
    TextView headerView;
    TextView footerView;

    TextView ticketNumHeaderView;
    EditText ticketNumEditText;
    ImageButton scannerButton;

    InputMethodManager inputMethodManager;
    Context context;
    Resources resources;
    private MainActivity mainActivity;
    private IntentIntegrator scanIntegrator;
    private ExpandableListView.OnChildClickListener childClickListener;
    /**
     * When this flag is false, onResume skips the reload, so returning from the scanner does not
     * refetch before the scan result is handled.
     */
    private boolean needsRefresh = true;


    /**
     * Requires the view fields and the adapter to be set already, because setupTicketInput and
     * setupListView dereference them.
     */
    void initialize() {
        context = getActivity();
        resources = context.getResources();
        mainActivity = (MainActivity) getActivity();

        setupTicketInput();
        setupListView();

        // Add current date to header
        Locale uiLocale = LocaleHelper.getLocale(resources.getConfiguration());
        // Chinese UI languages get a pattern with the 年月日 characters and no padding. Every other
        // language gets a day, abbreviated month and four-digit year in US English.
        Locale locale = ("zh".equals(uiLocale.getLanguage())) ? Locale.TRADITIONAL_CHINESE : Locale.US;
        DateFormat dateFormat = new SimpleDateFormat(("zh".equals(uiLocale.getLanguage())) ? "yyyy年M月d日" : "dd-MMM-yyyy", locale);
        headerView.setText(getContext().getString(R.string.push_request_header, dateFormat.format(new Date())));
    }

    /**
     * The group click handler returns true, which consumes the click so users cannot collapse a
     * group. Every group is then expanded, so all requests stay visible.
     */
    private void expandAllGroups() {
        ticketListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView listView, View v, int groupPosition, long id) {
                return true;
            }
        });
        // The group count is read from the adapter after new data is set, so this must run after
        // setPushRequests.
        for (int i=0; i < adapter.getGroupCount(); i++) {
            ticketListView.expandGroup(i);
        }
    }

    private void setupListView() {
        ticketListView.setAdapter(adapter);
        // The listener is kept in a field so restoreChildClickListener can put it back later.
        childClickListener = new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView listView, View v, int groupPosition, int childPosition, long id) {
                PushRequest pushRequest = (PushRequest) adapter.getChild(groupPosition, childPosition);
                Workstore workstore = pushRequest.getWorkstore();
                Intent intent = IntentFactory.intentFor(mainActivity, AddPushRequestActivity.class)
                        .putExtra("workstore", workstore)
                        .putExtra("addPushRequest", false);
                mainActivity.startActivity(intent);
                return true;
            }
        };
        ticketListView.setOnChildClickListener(childClickListener);

        // The modal multi-choice mode lets a long press start a selection handled by
        // PushRequestSelectionCallback, which gets this fragment.
        ticketListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        ticketListView.setMultiChoiceModeListener(new PushRequestSelectionCallback(this));
    }

    private void setupTicketInput() {
        scanIntegrator = IntentIntegrator.forSupportFragment(this);
        scanIntegrator.setCaptureActivity(CustomCaptureActivity.class); // Customise barcode reader
        scanIntegrator.setPrompt(resources.getString(R.string.workstore_scanner_status)); // Add status text

        // Append today's date in local format
        Locale uiLocale = LocaleHelper.getLocale(resources.getConfiguration());
        Locale locale = ("zh".equals(uiLocale.getLanguage())) ? Locale.TRADITIONAL_CHINESE : Locale.US;
        DateFormat dateFormat = new SimpleDateFormat(("zh".equals(uiLocale.getLanguage())) ? "yyyy年M月d日" : "dd-MMM-yyyy", locale);
        ticketNumHeaderView.setText(getString(R.string.ticket_num_header, dateFormat.format(new Date())));

        // A chunk that is blank or holds any character outside A–Z, a–z and 0–9 is dropped whole.
        // For example, typing "7" is kept, but pasting "A-12" inserts nothing.
        InputFilter alphanumericFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (StringUtils.isBlank(source)) {
                    return "";
                } else if (source.toString().matches("[0-9a-zA-Z]+")) {
                    return source;
                }
                return "";
            }
        };

        ticketNumEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The filters are applied in order. AllCaps upper-cases the input first, LengthFilter caps
        // the field at 6 characters, and the alphanumeric check runs last.
        ticketNumEditText.setFilters(
                new InputFilter[] {
                        new InputFilter.AllCaps(),
                        new InputFilter.LengthFilter(6),
                        alphanumericFilter });

        ticketNumEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent e) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // parseTicketNumber splits the text into a prefix and a number. A null result
                    // means the text is not a valid ticket.
                    Pair<String, Integer> ticketNumber = pushRequestHelper.parseTicketNumber(ticketNumEditText.getText().toString());
                    if (ticketNumber != null) {
                        inputMethodManager.hideSoftInputFromWindow(ticketNumEditText.getWindowToken(), 0);
                        ticketNumEditText.setText("");
                        ticketNumEditText.clearFocus();

                        Intent ticketResponseIntent = new Intent(context, WorkstoreActivity_.class)
                                .putExtra("ticketPrefix", ticketNumber.first)
                                .putExtra("ticketNum", ticketNumber.second);
                        startActivity(ticketResponseIntent);
                        // Returning false lets the default Done handling go ahead in every branch.
                        return false;
                    } else {
                        showInvalidTicketDialog();
                        return false;
                    }
                }
                return false;
            }
        });

        scannerButton.setContentDescription(resources.getString(R.string.push_request_scan_button));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The load runs only when the flag is set. The flag starts true, so the first resume
        // always loads.
        if (needsRefresh) {
            refreshIfConnected();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The locale is applied again here, ahead of any dialog text, for the return from the
        // scanner activity.
        LocaleHelper.applyLocale(context);

        // This yields null for results that did not come from the barcode scanner, and those
        // results fall to the connection-error message below.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode,resultCode,intent);
        if (scanResult != null) {
            if(resultCode == Activity.RESULT_OK){
                Log.i(TAG, "Scanned from fragment: ["+scanResult.getFormatName()+"]"+scanResult.getContents());
                String barcode = scanResult.getContents();
                PushRequest pushRequest = pushRequestHelper.parsePushRequest(barcode);

                if (pushRequest == null) {
                    showMessageDialog(resources.getString(R.string.scanner_invalid_barcode));
                } else {
                    if (progressHelper.checkConnection(mainActivity)) {
	                    // The request is submitted only when a connection is present. Otherwise
	                    // nothing is sent.
	                    pushRequestHelper.submitPushRequest(mainActivity, pushRequest, new PushRequestHandler.PushRequestCallback() {
		                    @Override
		                    public void onConfirm() {
			                    refreshIfConnected();
                                // Both callbacks set needsRefresh again, undoing the clear in
                                // showCameraTutorial. onDismiss also reopens the scanner for the
                                // next barcode.
                                needsRefresh = true;
		                    }

		                    @Override
		                    public void onDismiss() {
			                    refreshIfConnected();
                                scanIntegrator.initiateScan();
                                needsRefresh = true;
		                    }
	                    });
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancelled scan sets the flag again, so the next onResume reloads the list.
                needsRefresh = true;
            }
        } else {
            showMessageDialog(resources.getString(R.string.connect_error));
        }
    }

    /**
     * Requests are deleted one at a time. The first failure stops the loop, leaves the rest
     * undeleted and shows the load error. The progress dialog is dismissed in every case.
     */
    public void deletePushRequests(List<PushRequest> pushRequests) {
        try {
            for (PushRequest pushRequest : pushRequests) {
                pushRequestStore.deletePushRequest(pushRequest.getId());
            }
            refresh();
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            showLoadError();
        } finally {
            progressHelper.dismissProgress();
        }
    }

    public void showMessageDialog(String message) {
        // Restart scanning once the message is acknowledged
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (scanIntegrator != null) {
                    scanIntegrator.initiateScan();
                }
            }
        });
        // The dialog cannot be cancelled, so only the OK button closes it and restarts the scan.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * The footer is stamped with the time of display. A null or empty list becomes an empty
     * adapter list, so stale rows are cleared.
     */
    void displayRequests(List<PushRequest> pushRequests) {
        Locale uiLocale = LocaleHelper.getLocale(resources.getConfiguration());
        Locale locale = ("zh".equals(uiLocale.getLanguage())) ? Locale.TRADITIONAL_CHINESE : Locale.US;
        // The non-Chinese pattern uses a twelve-hour clock with an AM/PM marker after the minutes.
        // The Chinese pattern puts the marker before the hour.
        DateFormat dateFormat = new SimpleDateFormat(("zh".equals(uiLocale.getLanguage())) ? "yyyy年M月d日 ahh:mm" : "dd-MMM-yyyy hh:mma", locale);
        footerView.setText(getContext().getString(R.string.collections_status_footer, dateFormat.format(new Date())));

        if (pushRequests != null && !pushRequests.isEmpty()) {
            adapter.setPushRequests(pushRequests);
        } else {
            adapter.setPushRequests(new ArrayList<PushRequest>());
        }
        expandAllGroups();
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public ExpandableListView getTicketListView() {
        return ticketListView;
    }

    /**
     * Any exception is logged and reported through showLoadError. The progress dialog is dismissed
     * whether the fetch succeeds or fails.
     */
    void loadRequests() {
        try {
	        displayRequests(pushRequestStore.getPushRequests());
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            showLoadError();
        } finally {
            progressHelper.dismissProgress();
        }
    }

	/**
	 * Nothing loads when checkConnection reports no connection.
	 */
	void refreshIfConnected() {
        if (progressHelper.checkConnection(mainActivity)) {
            loadRequests();
        }
    }

    /**
     * This entry point and refreshFromMenu do the same thing here, but each can be overridden on
     * its own.
     */
    public void refresh() {
        refreshIfConnected();
    }

    void refreshFromMenu() {
        refreshIfConnected();
    }

	/**
	 * Reinstalls the child-click listener built in setupListView, for callers that replaced it.
	 */
	public void restoreChildClickListener() {
		ticketListView.setOnChildClickListener(childClickListener);
	}

    void showLoadError() {
        progressHelper.showDefaultConnectError();
    }

    /**
     * The dialog cannot be cancelled, and its OK button clears the rejected ticket text.
     */
    void showInvalidTicketDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setMessage(context.getString(R.string.message_invalid));
        builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ticketNumEditText.setText("");
            }
        });
        builder.show();
    }

    /**
     * Clears needsRefresh so coming back from the camera does not reload until a scan outcome sets
     * it again. The tutorial is gated by the "tutorialMyTicketCamera" preference, which defaults
     * to true. Both branches end by calling scanIntegrator.initiateScan().
     */
    void showCameraTutorial() {
        needsRefresh = false;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPref.getBoolean("tutorialMyTicketCamera", true)) {
            String[] tutorialText = new String[1];
            tutorialText[0] = getString(R.string.tutorial_voice_my_ticket_camera);
            Locale uiLocale = LocaleHelper.getLocale(resources.getConfiguration());
            int[] tutorialImages = ("zh".equals(uiLocale.getLanguage())) ?
                    new int[] { R.drawable.tutorial_chi_my_ticket_camera } :
                    new int[] { R.drawable.tutorial_eng_my_ticket_camera };
            tutorialHelper.show(context, tutorialImages, tutorialText, "tutorialMyTicketCamera", new TutorialPopup.OnDismissListener() {
                @Override
                public void onDismiss() {
                    scanIntegrator.initiateScan();
                }
            });
        } else {
            scanIntegrator.initiateScan();
        }
    }

}
