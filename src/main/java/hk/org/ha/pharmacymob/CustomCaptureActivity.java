package hk.org.ha.pharmacymob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import hk.org.ha.pharmacymob.common.LocaleHelper;

public class CustomCaptureActivity extends Activity {
    private CaptureManager capture;
    private DecoratedBarcodeView barcodeView;
    /**
     * Subclasses may supply another layout, but it must hold a DecoratedBarcodeView with id
     * zxing_barcode_scanner or the cast fails.
     */
    protected DecoratedBarcodeView initBarcodeView() {
        setContentView(R.layout.zxing_capture);
        return findViewById(R.id.zxing_barcode_scanner);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Every resource lookup in this activity goes through the context returned by
        // LocaleHelper.applyLocale.
        super.attachBaseContext(LocaleHelper.applyLocale(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        barcodeView = initBarcodeView();
        // setTextSize with one argument uses scaled pixels, so 18 follows the user's font scale.
        barcodeView.getStatusView().setTextSize(18);
        // capture must exist before onResume, onPause and onDestroy, which all call into it.
        capture = new CaptureManager(this, barcodeView);
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view gets each key first; keys it does not handle fall back to default
        // handling.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
        // Permission results go to capture, which made the request.
        capture.onRequestPermissionsResult(code, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }
}
