/*
 * Lists InfoLink entries and opens the chosen one in a viewer app. initViews attaches the adapter
 * and, when the connection check passes, calls loadLinks, which fetches the links and hands them
 * to showLinks, or on any exception logs it and calls showError; the progress indicator is
 * dismissed either way. The adapter, service and progress fields are filled by
 * InfoLinkBoundFragment before initViews runs.
 */
package hk.org.ha.pharmacymob.infolink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.ListView;

import hk.org.ha.pharmacymob.ApiClient;
import hk.org.ha.pharmacymob.common.ConnectionDialogHelper;
import hk.org.ha.pharmacymob.common.LocaleHelper;
import hk.org.ha.pharmacymob.vo.InfoLink;

import java.util.List;
import java.util.Locale;

public class InfoLinkFragment extends androidx.fragment.app.Fragment  {

    private static final String TAG = InfoLinkFragment.class.getSimpleName();

    InfoLinkAdapter adapter;
    ApiClient infoLinkService;
    private Context context;
    ConnectionDialogHelper progressController;

    ListView listView;

    void openLink(InfoLink link) {

        // context is assigned in initViews, so openLink relies on initViews having run first.
        Locale locale = LocaleHelper.getLocale(context.getResources().getConfiguration());

        String url = "";
        // Worked case: language "en" takes getHyperlink, "zh" takes getHyperlinkTc, and any other
        // language leaves url empty, so getUrl is used below.
        if ("en".equals(locale.getLanguage())) {
            url = link.getHyperlink();
        } else if ("zh".equals(locale.getLanguage())) {
            url = link.getHyperlinkTc();
        }

        // getUrl() replaces the localized link whenever StringUtils.isEmpty(url) holds.
        if (org.apache.commons.lang3.StringUtils.isEmpty(url)) {
            url = link.getUrl();
        }

        Uri uriUrl = Uri.parse(url);

        // ACTION_VIEW with the parsed URI lets the system choose an activity that handles the
        // link.
        startActivity(new Intent(Intent.ACTION_VIEW, uriUrl));

    }

    void showLinks(List<InfoLink> links) {
        adapter.setLinks(links);
    }

    void initViews() {
        context = getActivity();
        listView.setAdapter(adapter);

        if (progressController.checkConnection(getActivity())) {
            loadLinks();
        }

    }

    void loadLinks() {

        try {
            List<InfoLink> infoLinks = infoLinkService.getInfoLinks();
            showLinks(infoLinks);
        } catch (Exception e) {
            // String.valueOf turns a null message into the text "null" before it is logged.
            Log.e(TAG, String.valueOf(e.getMessage()));
            showError();
        } finally {
            // In finally, so the progress indicator is dismissed after success and after failure
            // alike.
            progressController.dismissProgress();
        }
    }

    void showError() {
        progressController.showDefaultConnectError();
    }


}
