/*
 * Drives a scan-and-show loop. initScanner sets up a ZXing scanner with a custom capture activity,
 * may show a camera tutorial first, then starts scanning. onActivityResult upper-cases a
 * 6-character code and looks it up as a drug item, splits a longer QR code on "|" to load a
 * dispensing order, and shows an error for anything else. The load methods fetch from the
 * repository and pass the result to showDispOrderItem or showDrugDoc, which open a detail screen.
 * Returning OK from that screen, or pressing OK on an error dialog, starts scanning again.
 * initScanner must run first, because it sets context, resources and scanner.
 */
package hk.org.ha.pharmacymob.biz.scanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import hk.org.ha.pharmacymob.ApiClient;
import hk.org.ha.pharmacymob.CustomCaptureActivity;
import hk.org.ha.pharmacymob.IntentFactory;
import hk.org.ha.pharmacymob.MainActivity;
import hk.org.ha.pharmacymob.R;
import hk.org.ha.pharmacymob.common.ConnectionDialogHelper;
import hk.org.ha.pharmacymob.common.LocaleHelper;
import hk.org.ha.pharmacymob.common.TutorialPopup;
import hk.org.ha.pharmacymob.vo.DispOrderItem;
import hk.org.ha.pharmacymob.vo.DrugDoc;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import java.nio.charset.StandardCharsets;

public class ScannerBaseFragment extends Fragment {

    private static final String TAG = ScannerBaseFragment.class.getSimpleName();

    /**
     * This class never assigns these three; the subclass sets them in onCreate before any scan
     * runs.
     */
    ApiClient repository;
    ConnectionDialogHelper networkChecker;
    TutorialPopup tutorialHelper;

    /**
     * Set by the subclass once the view exists; initScanner posts the tutorial through it.
     */
    LinearLayout myMedLayout;

    private Context context;
    private Resources resources;
    private IntentIntegrator scanner;

    /**
     * Filled from the QR fields by loadDispOrder and passed on as extras; reset to null when the
     * order fails to load or is invalid.
     */
    private String engPatName;
    private String chiPatName;
    private String labelLang;

    /**
     * Base64 text is turned into bytes, and the bytes are read as UTF-16LE. For example, "QQA="
     * gives the bytes 0x41 0x00, which read as "A". Blank input, or any failure while decoding,
     * gives "".
     */
    private String decodeName(String base64Name) {
        if (StringUtils.isBlank(base64Name)) {
            return "";
        }
        try {
            return new String(Base64.decode(base64Name, Base64.DEFAULT), StandardCharsets.UTF_16LE);
        } catch (Exception e) {
            return "";
        }
    }

    private void handleQrCode(String qrCode) {
        // The -1 limit keeps trailing empty fields: "a|b||" splits into four items, where the
        // default limit would give only two.
        String[] items = qrCode.split("\\|", -1);
        // Needs exactly four fields, and the first must be 36 characters; the whole code is passed
        // on, and loadDispOrder splits it again.
        if (items.length == 4 && items[0].length() == 36) {
            if (networkChecker.checkConnection(context))
                loadDispOrder(qrCode);
        } else {
            showError(resources.getString(R.string.scanner_invalid_qr_code));
        }
    }

    private void lookupByCode(String itemCode) {
        if (networkChecker.checkConnection(context))
            loadDrugDoc(itemCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LocaleHelper.applyLocale(context);
        // ZXing returns null here for any request code other than its own, so a detail screen
        // returning with a code other than OK ends up in the connect_error branch.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // Every detail screen is started with 7245. Coming back with OK from one only resumes
        // scanning.
        if (requestCode == 7245 && resultCode == Activity.RESULT_OK) {
            //From InstructionsOnLabel or MyMedication or DrugInfo
            if (scanner != null)
                scanner.initiateScan();
        } else {
            //From Scanner
            if (scanResult != null) {
                if (resultCode == Activity.RESULT_OK) {
                    Log.i(TAG, "Scanned from fragment: [" + scanResult.getFormatName() + "]");
                    boolean isQrCode = scanResult.getFormatName().equals(BarcodeFormat.QR_CODE.toString());
                    // Any format with exactly 6 characters counts as an item code, e.g. "abc123"
                    // is looked up as "ABC123".
                    if (scanResult.getContents() != null && scanResult.getContents().length() == 6) {
                        lookupByCode(scanResult.getContents().toUpperCase());
                        return;
                    } else {
                        if (scanResult.getContents() != null && scanResult.getContents().length() > 6 && isQrCode) {
                            handleQrCode(scanResult.getContents());
                            return;
                        } else {
                            // Null contents, a QR code of 6 characters or fewer, or a non-QR
                            // barcode longer than 6 all end here, each with the message for its
                            // format.
                            if (isQrCode)
                                showError(resources.getString(R.string.scanner_invalid_qr_code));
                            else
                                showError(resources.getString(R.string.scanner_invalid_barcode));
                        }
                    }
                } else {
                    // A cancelled scan returns to MainActivity, and CLEAR_TOP removes any
                    // activities above it in the task. Other non-OK results do nothing.
                    if (resultCode == Activity.RESULT_CANCELED)
                        startActivity(IntentFactory.intentFor(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
            } else {
                showError(resources.getString(R.string.connect_error));
            }
        }
    }

    public void showDispOrderItem(DispOrderItem dispOrderItem) {
        Intent intent;
        if (dispOrderItem != null && StringUtils.isNotBlank(dispOrderItem.getItemCode())) {
            // An item that has neither doc sections nor videos opens the label-only screen; if it
            // has either one, the medication screen opens.
            if ((dispOrderItem.getDrugDoc() == null || ArrayUtils.isEmpty(dispOrderItem.getDrugDoc().getSections())) &&
                    (dispOrderItem.getDrugVideoList() == null || dispOrderItem.getDrugVideoList().size() == 0)) {
                intent = new Intent(context.getApplicationContext(), InstructionsOnLabelActivity_.class);
            } else {
                intent = new Intent(context.getApplicationContext(), MyMedActivity_.class);
            }
            intent.putExtra("engPatName", engPatName);
            intent.putExtra("chiPatName", chiPatName);
            intent.putExtra("labelLang", labelLang);
            intent.putExtra("dispOrderItem", dispOrderItem);
            startActivityForResult(intent, 7245);
        } else {
            // Clears the patient details taken from the QR code so they cannot carry over to a
            // later scan.
            engPatName = null;
            chiPatName = null;
            labelLang = null;
            Log.i(TAG, "dispOrderItem is null");
            showError(resources.getString(R.string.scanner_invalid_qr_code));
        }
    }

    public void showDrugDoc(DrugDoc drugDoc) {
        Intent intent;
        // A doc with no sections is treated the same as a missing one.
        if (drugDoc != null && ArrayUtils.isNotEmpty(drugDoc.getSections())) {
            intent = new Intent(context.getApplicationContext(), DrugInfoActivity_.class);
            intent.putExtra("drugInfoMd", drugDoc.getSections());
            intent.putExtra("drugInfoMdVoice", drugDoc.getVoiceSections());
            startActivityForResult(intent, 7245);
        } else {
            Log.i(TAG, "drugDoc is null");
            showError(resources.getString(R.string.scanner_no_drug_info));
        }
    }

    /**
     * Public and may be called without handleQrCode's check: a code with fewer than four fields
     * throws ArrayIndexOutOfBoundsException here, which the catch turns into the connect_error
     * dialog.
     */
    public void loadDispOrder(String qrCode) {
        try {
            String[] items = qrCode.split("\\|", -1);
            int lang_index = 3;
            String dispOrderId = items[0];
            engPatName = items[1];
            chiPatName = decodeName(items[2]);
            labelLang = items[lang_index];
            // Any exception from the fetch or from showDispOrderItem is caught below, and the
            // progress indicator is dismissed in finally whether the call succeeds or fails.
            showDispOrderItem(repository.getDispOrderItem(dispOrderId, labelLang));
        } catch (Exception e) {
            engPatName = null;
            chiPatName = null;
            labelLang = null;
            Log.e(TAG, String.valueOf(e.getMessage()));
            showError(resources.getString(R.string.connect_error));
        } finally {
            networkChecker.dismissProgress();
        }
    }

    public void loadDrugDoc(String itemCode) {
        try {
            showDrugDoc(repository.getDrugDoc(itemCode));
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            showError(resources.getString(R.string.connect_error));
        } finally {
            networkChecker.dismissProgress();
        }
    }

    void initScanner() {
        context = getActivity();
        resources = context.getResources();
        // Built for this support fragment, so the scan result returns to this fragment's
        // onActivityResult.
        scanner = IntentIntegrator.forSupportFragment(this);
        scanner.setCaptureActivity(CustomCaptureActivity.class);
        scanner.setPrompt(resources.getString(R.string.scanner_status));
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so the tutorial appears when the key has never been stored.
        Boolean tutorialCameraShow = sharedPreferences.getBoolean("tutorialMyMedCamera", true);
        if (tutorialCameraShow) {
            // Posting defers the popup until myMedLayout has been attached and laid out;
            // myMedLayout must therefore be set before this method runs.
            myMedLayout.post(new Runnable() {
                @Override
                public void run() {
                    String[] text = new String[]{getString(R.string.tutorial_voice_my_med_camera)};
                    // A "zh" locale selects the Chinese tutorial image; any other language gets
                    // the English one.
                    boolean isCH = "zh".equals(LocaleHelper.getLocale(resources.getConfiguration()).getLanguage());
                    int[] image = isCH ? new int[]{R.drawable.tutorial_chi_my_med_camera} : new int[]{R.drawable.tutorial_eng_my_med_camera};
                    tutorialHelper.show(context, image, text, "tutorialMyMedCamera", new TutorialPopup.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // When the tutorial is shown, scanning starts only after it is
                            // dismissed.
                            scanner.initiateScan();
                        }
                    });
                }
            });
        } else {
            scanner.initiateScan();
        }
    }

    /**
     * Shows the message in a dialog; the scan restarts once it is dismissed.
     */
    public void showError(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(resources.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if (scanner != null)
                            scanner.initiateScan();
                    }
                });
        // Back cannot close the dialog, so OK is the only way out, and OK always restarts the scan
        // when a scanner exists.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

}
