/*
 * Maps each welcome-screen tile to the item index passed to MainActivity.selectItem: pushRequest
 * 0, scanner 1, searchPharmacy 2, medTip 3. setUpActionBar must run before any handler, because
 * mainActivity stays null until then.
 */
package hk.org.ha.pharmacymob.welcome;

import android.app.ActionBar;
import android.view.View;

import androidx.fragment.app.Fragment;

import hk.org.ha.pharmacymob.MainActivity;

// navigation entry points shared by the welcome screen
public class MainNavFragment extends Fragment {
    private ActionBar actionBar;
    private MainActivity mainActivity;

    void pushRequestImageView(View view) {
        mainActivity.selectItem(0);
    }

    void searchPharmacyImageView(View view) {
        mainActivity.selectItem(2);
    }

    void medTipImageView(View view) {
        mainActivity.selectItem(3);
    }

    void scannerImageView(View view) {
        mainActivity.selectItem(1);
    }

    void setUpActionBar() {
        actionBar = getActivity().getActionBar();
        actionBar.setHomeButtonEnabled(true);
        // The cast throws unless getActivity() returns a MainActivity.
        mainActivity = (MainActivity) getActivity();
    }
}
