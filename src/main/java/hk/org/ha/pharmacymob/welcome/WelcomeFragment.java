package hk.org.ha.pharmacymob.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import d.a.a.c.a_2;
import d.a.a.c.b_2;
import d.a.a.c.c_2;

import hk.org.ha.pharmacymob.R;

// inflates the welcome layout and wires its views to the navigation handlers
public final class WelcomeFragment extends MainNavFragment implements a_2, b_2 {
    private View contentView;
    private final c_2 onViewChangedNotifier = new c_2();

    /**
     * This runs inside c() while onViewChangedNotifier is current, so the registration here goes
     * with this fragment's notifier.
     */
    private void init(Bundle savedInstanceState) {
        c_2.a((b_2) this);
    }

    /**
     * Dropping contentView makes later lookups through a(int) return null instead of reaching a
     * discarded layout.
     */
    @Override
    public void L() {
        super.L();
        contentView = null;
    }

    /**
     * Returns null before the layout exists and after L(), so callers must handle null.
     */
    @Override
    public <T extends View> T a(int id) {
        View contentView = this.contentView;
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The welcome layout is inflated only when super returns no view. It is inflated with
        // attachToRoot false, so it comes back unattached.
        contentView = super.a(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_welcome, container, false);
        }
        return contentView;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        // Passes this fragment as the view source once the view exists, so lookups reach the
        // inflated contentView.
        onViewChangedNotifier.a((a_2) this);
    }

    /**
     * Each image and its text label share one handler, so tapping either opens the same section.
     */
    @Override
    public void a(a_2 hasViews) {
        View pushRequestImageView = hasViews.a(R.id.pushRequestImageView);
        View pushRequestTextView = hasViews.a(R.id.pushRequestTextView);
        View scannerImageView = hasViews.a(R.id.scannerImageView);
        View scannerTextView = hasViews.a(R.id.scannerTextView);
        View searchPharmacyImageView = hasViews.a(R.id.searchPharmacyImageView);
        View searchPharmacyTextView = hasViews.a(R.id.searchPharmacyTextView);
        View medTipImageView = hasViews.a(R.id.medTipImageView);
        View medTipTextView = hasViews.a(R.id.medTipTextView);
        // A lookup is null when the layout lacks that id, so each listener is set only if its view
        // was found.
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
        // This runs after the listeners are set. The handlers need mainActivity, which
        // setUpActionBar assigns.
        setUpActionBar();
    }

    @Override
    public void c(Bundle savedInstanceState) {
        // make this fragment's notifier current while it is being created
        c_2 previousNotifier = c_2.a(onViewChangedNotifier);
        init(savedInstanceState);
        super.c(savedInstanceState);
        // Restores whatever notifier was current before, even null, so the swap stays local to
        // this creation.
        c_2.a(previousNotifier);
    }
}
