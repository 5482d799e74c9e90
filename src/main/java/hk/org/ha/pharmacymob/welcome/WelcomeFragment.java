/*
 * Shows the welcome layout and hooks each tile to its navigation handler using the
 * AndroidAnnotations view-notification pattern. onCreate makes this fragment's own notifier
 * current while init registers the fragment as its listener. onCreateView inflates
 * fragment_welcome unless the superclass supplies a view, and onViewCreated fires the notifier so
 * onViewChanged runs once the views exist. onViewChanged looks each view up through
 * internalFindViewById, sets click listeners on those it finds, and finally calls setUpActionBar.
 */
package hk.org.ha.pharmacymob.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import hk.org.ha.pharmacymob.R;

// inflates the welcome layout and wires its views to the navigation handlers
public final class WelcomeFragment extends MainNavFragment implements HasViews, OnViewChangedListener {
    private View contentView;
    /**
     * Each fragment owns its notifier; onViewCreated is where it is fired.
     */
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    /**
     * This runs inside onCreate() while onViewChangedNotifier is current, so the registration here goes
     * with this fragment's notifier.
     */
    private void init(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Dropping contentView makes later lookups through internalFindViewById(int) return null instead of reaching a
     * discarded layout.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
    }

    /**
     * Returns null before the layout exists and after onDestroyView(), so callers must handle null.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        View contentView = this.contentView;
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The androidx Fragment default returns null here, so the inflate below normally supplies
        // the view. attachToRoot false leaves adding it to the container to the fragment manager.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_welcome, container, false);
        }
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after onCreateView has stored contentView, so the lookups in onViewChanged see the
        // inflated layout. Each re-creation of the view fires it again and re-attaches the
        // listeners.
        onViewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout yields null, and that view is simply left without a
        // listener.
        View pushRequestImageView = hasViews.internalFindViewById(R.id.pushRequestImageView);
        View pushRequestTextView = hasViews.internalFindViewById(R.id.pushRequestTextView);
        View scannerImageView = hasViews.internalFindViewById(R.id.scannerImageView);
        View scannerTextView = hasViews.internalFindViewById(R.id.scannerTextView);
        View searchPharmacyImageView = hasViews.internalFindViewById(R.id.searchPharmacyImageView);
        View searchPharmacyTextView = hasViews.internalFindViewById(R.id.searchPharmacyTextView);
        View medTipImageView = hasViews.internalFindViewById(R.id.medTipImageView);
        View medTipTextView = hasViews.internalFindViewById(R.id.medTipTextView);
        // The image and the text of each tile share one handler, so tapping either selects the
        // same item.
        if (pushRequestImageView != null) {
            pushRequestImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WelcomeFragment.this.pushRequestImageView(view);
                }
            });
        }
        if (pushRequestTextView != null) {
            pushRequestTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WelcomeFragment.this.pushRequestImageView(view);
                }
            });
        }
        if (scannerImageView != null) {
            scannerImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WelcomeFragment.this.scannerImageView(view);
                }
            });
        }
        if (scannerTextView != null) {
            scannerTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WelcomeFragment.this.scannerImageView(view);
                }
            });
        }
        if (searchPharmacyImageView != null) {
            searchPharmacyImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WelcomeFragment.this.searchPharmacyImageView(view);
                }
            });
        }
        if (searchPharmacyTextView != null) {
            searchPharmacyTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WelcomeFragment.this.searchPharmacyImageView(view);
                }
            });
        }
        if (medTipImageView != null) {
            medTipImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WelcomeFragment.this.medTipImageView(view);
                }
            });
        }
        if (medTipTextView != null) {
            medTipTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WelcomeFragment.this.medTipImageView(view);
                }
            });
        }
        // Runs on every view creation and re-reads the host activity and its action bar.
        setUpActionBar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // make this fragment's notifier current while it is being created
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the previous notifier so that later registrations elsewhere do not attach to
        // this fragment.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
}
