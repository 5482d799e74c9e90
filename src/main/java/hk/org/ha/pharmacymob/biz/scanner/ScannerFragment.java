/*
 * Connects ScannerBaseFragment to its layout and to threads through the AndroidAnnotations
 * runtime. onCreate fills the repository, network checker and tutorial helper, and registers this
 * fragment on its own notifier. onCreateView inflates fragment_scanner, and onViewCreated notifies
 * the binder, so onViewChanged finds myMedLayout and starts the scanner. The load methods run on a
 * background executor, and the show and error methods are posted back to the main thread, because
 * the base class calls them from inside the load work.
 */
package hk.org.ha.pharmacymob.biz.scanner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import hk.org.ha.pharmacymob.R;
import hk.org.ha.pharmacymob.SharedApiClient;
import hk.org.ha.pharmacymob.common.AppManager;
import hk.org.ha.pharmacymob.common.ConnectionHelper;
import hk.org.ha.pharmacymob.common.PushNotificationManager;
import hk.org.ha.pharmacymob.common.TutorialManager;
import hk.org.ha.pharmacymob.vo.DispOrderItem;
import hk.org.ha.pharmacymob.vo.DrugDoc;

public final class ScannerFragment extends ScannerBaseFragment implements HasViews, OnViewChangedListener {

    private View fragmentView;
    private final OnViewChangedNotifier binder = new OnViewChangedNotifier();

    @Override
    public void onDestroyView()  {
        super.onDestroyView();
        // Drops the references to the destroyed view hierarchy; the next onCreateView and
        // onViewChanged assign them again.
        this.fragmentView = null;
        this.myMedLayout = null;
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before a view is created and after onDestroyView() has cleared it.
        return this.fragmentView == null?null:this.fragmentView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base Fragment returns null here unless it was given a layout id, so the scanner
        // layout is inflated instead; attachToRoot is false because the framework adds the view
        // itself.
        this.fragmentView = super.onCreateView(inflater, container, savedInstanceState);
        if(this.fragmentView == null) {
            this.fragmentView = inflater.inflate(R.layout.fragment_scanner, container, false);
        }

        return this.fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once the view exists, so lookups succeed; because onViewChanged calls initScanner,
        // scanning starts again each time a view is created.
        this.binder.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        this.myMedLayout = finder.internalFindViewById(R.id.myMedicationLinearLayout);
        // myMedLayout must be set before initScanner, which posts the tutorial through it.
        this.initScanner();
    }

    private void injectDependencies(Bundle savedInstanceState) {
        // Attaches to whichever notifier is current, and onCreate has made that this fragment's
        // binder.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.repository = SharedApiClient.getInstance(this.getActivity());
        AppManager.getInstance(this.getActivity());
        this.networkChecker = ConnectionHelper.getInstance(this.getActivity());
        PushNotificationManager.getInstance(this.getActivity());
        this.tutorialHelper = TutorialManager.getInstance(this.getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes binder current so the registration in injectDependencies attaches to it. The
        // previous notifier is restored once super.onCreate returns.
        OnViewChangedNotifier old = OnViewChangedNotifier.replaceNotifier(this.binder);
        this.injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(old);
    }

    @Override
    public void showDispOrderItem(final DispOrderItem dispOrderItem) {
        // Queued on the main thread with no delay, since loadDispOrder reaches this method from a
        // background task and the method builds intents and starts activities.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ScannerFragment.super.showDispOrderItem(dispOrderItem);
            }
        }, 0L);
    }

    @Override
    public void showDrugDoc(final DrugDoc drugDoc) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ScannerFragment.super.showDrugDoc(drugDoc);
            }
        }, 0L);
    }

    @Override
    public void loadDispOrder(final String qrCode) {
        // Moves the repository fetch off the main thread. The base method catches errors from the
        // fetch itself, and anything that still escapes is handed to the default uncaught
        // exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ScannerFragment.super.loadDispOrder(qrCode);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }

            }
        });
    }

    @Override
    public void loadDrugDoc(final String itemCode) {
        // Runs the item-code lookup off the main thread, in the same way as loadDispOrder.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ScannerFragment.super.loadDrugDoc(itemCode);
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }

            }
        });
    }

    @Override
    public void showError(final String message) {
        // Posted to the main thread because the load methods call it from their background task
        // and it builds a dialog.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ScannerFragment.super.showError(message);
            }
        }, 0L);
    }
}
