/*
 * Decodes a scanned ticket code into a PushRequest, sends it through the ApiClient and reports the
 * server's answer in a dialog. parsePushRequest checks the fixed-width layout, hands the trailing
 * ticket part to parseTicketNumber, and returns null on any mismatch. submitPushRequest makes a
 * blocking call; showAddTicketMessage then maps the result code to a title and message, records
 * the workstore in the history for most codes, and calls the callback when OK is pressed. The
 * package-private api, connectionHelper and workstoreHistory fields must be set before submitting.
 */
package hk.org.ha.pharmacymob.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.util.Pair;

import org.apache.commons.lang3.StringUtils;

import hk.org.ha.pharmacymob.ApiClient;
import hk.org.ha.pharmacymob.R;
import hk.org.ha.pharmacymob.vo.PushRequest;
import hk.org.ha.pharmacymob.vo.ReturnResult;
import hk.org.ha.pharmacymob.vo.Workstore;
import hk.org.ha.pharmacymob.workstore.WorkstoreHistory;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class PushRequestHandler {

    /**
     * onConfirm follows OK on outcomes that set confirmOnOk, and onDismiss follows OK on the rest.
     * Neither is called when the send throws or returns a null result.
     */
    public interface PushRequestCallback {
        public void onConfirm();

        public void onDismiss();
    }

    private static final String TAG = PushRequestHandler.class.getSimpleName();


    /**
     * Counter numbers in a -3 result that select the enquiry wording; readyCounterCode selects the
     * plain ready wording instead.
     */
    private static final Integer[] enquiryCodes = new Integer[]{17, 18, 19, 20};
    private static final Integer readyCounterCode = 16;

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy");

    ApiClient api;
    ConnectionDialogHelper connectionHelper;
    WorkstoreHistory workstoreHistory;

    /**
     * Expected layout: 3-char hospital, 4-char workstore, 8-digit ddMMyyyy date, then the ticket.
     * That gives 3+4+8+4 = 19 characters with a bare 4-digit number, or 3+4+8+6 = 21 with a
     * 2-character prefix. For 19 characters substring(15) is 4 long, so parseTicketNumber returns
     * a null prefix.
     */
    public PushRequest parsePushRequest(String qr) {
        if (StringUtils.isBlank(qr)) {
            return null;
        }

        boolean hasPrefix;
        if (qr.length() == 19) {
            hasPrefix = false;
        } else if (qr.length() == 21) {
            hasPrefix = true;
        } else {
            return null;
        }

        String hosp = qr.substring(0, 3).trim();
        String ws = qr.substring(3, 7).trim();
        if (StringUtils.isBlank(hosp)
                || StringUtils.isBlank(ws)) {
            return null;
        }

        Date date = null;
        try {
            date = dateFormat.parse(qr.substring(7, 15));
        } catch (Exception e) {
            return null;
        }

        Pair<String, Integer> ticket = parseTicketNumber(qr.substring(15));
        if (ticket == null) {
            return null;
        }

        // A 21-character code must carry a prefix that passes the same StringUtils.isBlank check as the hospital
        // and workstore codes.
        if (hasPrefix && StringUtils.isBlank(ticket.first)) {
            return null;
        }
        return createPushRequest(hosp, ws, ticket.first, ticket.second, date);
    }


    /**
     * Stores the values without checking them. A null prefix stays null, which later makes the
     * displayed ticket number unpadded.
     */
    public PushRequest createPushRequest(String hospCode, String workstoreCode, String ticketPrefix, Integer ticketNumber, Date ticketDate) {
        PushRequest request = new PushRequest();
        request.setTicketPrefix(ticketPrefix);

        request.setWorkstore(new Workstore(hospCode, workstoreCode));

        request.setTicketNum(ticketNumber);
        request.setTicketDate(ticketDate);
        return request;
    }

    void showConnectError() {
        connectionHelper.showDefaultConnectError();
    }

    public void submitPushRequest(Context context, PushRequest request, PushRequestCallback callback) {
        try {
            // Runs on the calling thread; BackgroundPushRequestHandler moves this whole method
            // into a background task.
            ReturnResult returnResult = api.sendPushRequest(request);
            showAddTicketMessage(context, returnResult, request, callback);
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            showConnectError();
        } finally {
            // Runs on success and failure alike, so a progress dialog left by an earlier
            // connection check is always closed.
            connectionHelper.dismissProgress();
        }

    }


    void showAddTicketMessage(Context context, ReturnResult returnResult, PushRequest request, final PushRequestCallback callback) {
        // No dialog and no callback in this case; the caller's flow stops here.
        if (returnResult == null) {
            Log.e(TAG, "showAddTicketMessage - returnResult is null");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        String title = "";
        String message;
        boolean confirmOnOk = false;
        boolean addWorkstoreHistory = true;

        StringBuilder ticketNumberBuilder = new StringBuilder();

        // Prefix "A" with number 12 gives "A0012", and a null prefix with 12 gives "12". An empty
        // prefix still takes the padded branch and gives "0012".
        if (request.getTicketPrefix() != null) {
            ticketNumberBuilder.append(StringUtils.defaultString(request.getTicketPrefix()));
            ticketNumberBuilder.append(new DecimalFormat("0000").format(request.getTicketNum()));
        } else {
            ticketNumberBuilder.append(request.getTicketNum());
        }

        // Codes -8, -7 and -6 show an error and leave the history untouched. Codes -5, -4, -3, -1,
        // 1 and 2 confirm on OK. Any other code shows the progress wording and dismisses.
        switch (returnResult.getCode()) {
            case -8:
                message = context.getString(R.string.message_invalid_workstore);
                addWorkstoreHistory = false;
                break;
            case -7:
                message = context.getString(R.string.message_invalid_ticket_date);
                addWorkstoreHistory = false;
                break;
            case -6:
                message = context.getString(R.string.message_fail);
                addWorkstoreHistory = false;
                break;
            case -5:
                title = context.getString(R.string.message_ready_title, ticketNumberBuilder.toString());
                message = context.getString(R.string.message_ready);
                confirmOnOk = true;
                break;
            case -4:
                message = context.getString(R.string.message_taken, ticketNumberBuilder.toString());
                confirmOnOk = true;
                break;
            case -3:
                // extra must hold a decimal integer, or parseInt throws. For example "18" selects
                // the enquiry wording, "16" the ready wording, and "5" the ready-counter wording
                // with "5".
                Integer counterCode = Integer.parseInt(returnResult.getExtra());
                if (Arrays.asList(enquiryCodes).contains(counterCode)) {
                    title = context.getString(R.string.message_enquiry_title, ticketNumberBuilder.toString());
                    message = context.getString(R.string.message_enquiry);
                } else if (readyCounterCode.equals(counterCode)) {
                    title = context.getString(R.string.message_ready_title, ticketNumberBuilder.toString());
                    message = context.getString(R.string.message_ready);
                } else {
                    title = context.getString(R.string.message_ready_title, ticketNumberBuilder.toString());
                    message = context.getString(R.string.message_ready_counter, counterCode.toString());
                }
                confirmOnOk = true;
                break;
            case 1:
            case 2:
            case -1:
                title = context.getString(R.string.message_progress_title, ticketNumberBuilder.toString());
                message = context.getString(R.string.message_progress);
                confirmOnOk = true;
                break;
            default:
                title = context.getString(R.string.message_progress_title, ticketNumberBuilder.toString());
                message = context.getString(R.string.message_progress);
                break;
        }
        // Looks the workstore up by id among those loaded into workstoreHistory, so that id must
        // be one of them.
        if (addWorkstoreHistory) {
            workstoreHistory.addHistory(request.getWorkstore().getId());
        }
        DialogInterface.OnClickListener okListener;

        // Outcomes with confirmOnOk call onConfirm and the rest call onDismiss. The dialog is not
        // cancelable, so OK is the only way out.
        if (confirmOnOk) {
            okListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.onConfirm();
                    }
                }
            };
        } else {
            okListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.onDismiss();
                    }
                    dialog.dismiss();
                }
            };
        }

        builder.setPositiveButton(context.getString(R.string.ok), okListener);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.show();
    }

    /**
     * Splits off a prefix by length: 5 characters give a 1-char prefix, 6 give a 2-char one, and 1
     * to 4 give none. Examples: "A0012" gives (A, 12), "0012" gives (null, 12), and "0000" gives
     * null because the number must be positive. Blank, over-long or non-numeric input returns
     * null.
     */
    public Pair<String, Integer> parseTicketNumber(String ticketNumber) {
        if (StringUtils.isBlank(ticketNumber) || ticketNumber.length() > 6) {
            return null;
        }
        try {
            String ticketPrefix = null;
            Integer ticketNum = null;

            String ticketNumStr = null;
            if (ticketNumber.length() == 5) {
                ticketPrefix = ticketNumber.substring(0, 1).trim();
                ticketNumStr = ticketNumber.substring(1);
            } else if (ticketNumber.length() == 6) {
                ticketPrefix = ticketNumber.substring(0, 2).trim();
                ticketNumStr = ticketNumber.substring(2);
            } else {
                ticketNumStr = ticketNumber;
            }
            ticketNum = Integer.parseInt(ticketNumStr);
            if (ticketNum <= 0) {
                return null;
            }
            return new Pair<>(ticketPrefix, ticketNum);
        } catch (Exception e) {
            return null;
        }
    }

}
