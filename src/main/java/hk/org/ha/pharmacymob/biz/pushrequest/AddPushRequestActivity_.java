/*
 * Gives the base activity its services, extras and views, then runs its initViews once the layout
 * is set. onCreate installs this activity's view-changed notifier while init_ and the parent
 * onCreate run, restores the previous one, and only then sets the layout, which fires
 * onViewChanged to bind views and call initViews. The board request runs off the UI thread while
 * its result and error handling are posted back, because they touch views. The options menu adds
 * home and refresh actions.
 */
package hk.org.ha.pharmacymob.biz.pushrequest;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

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
import hk.org.ha.pharmacymob.dispwindow.DispWindowListAdapterFactory;
import hk.org.ha.pharmacymob.vo.DispBoard;
import hk.org.ha.pharmacymob.vo.Workstore;
import hk.org.ha.pharmacymob.workstore.WorkstoreHistoryManager;

/**
 * Binds the services, extras and views for the base class. It also reroutes updateBoard,
 * fetchBoard and showFetchError through UiThreadExecutor and BackgroundExecutor.
 */
public final class AddPushRequestActivity_ extends AddPushRequestActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is kept here and restored right after the parent onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last means init_ has already filled every service and extra that
        // initViews reads.
        setContentView(R.layout.activity_add_pushrequest);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        dispBoardService = SharedApiClient.getInstance(this);
        adapter = DispWindowListAdapterFactory.create(this);
        AppManager.getInstance(this);
        loadingHelper = ConnectionHelper.getInstance(this);
        receiverFactory = PushNotificationManager.getInstance(this);
        sessionManager = WorkstoreHistoryManager.getInstance(this);
        // Extras are read before the layout exists, so workstore and addPushRequestMode are ready
        // when initViews runs.
        loadExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies the listener, so a later call rebinds the views and
        // runs initViews, and with it a new board load, again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent refreshes workstore and the mode flag, but the views and the current board
        // are not rebuilt.
        loadExtras();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            closeScreen();
            return true;
        }
        if (itemId == R.id.action_refresh) {
            // Refresh reloads with a progress indicator through refreshBoard(true).
            onRefreshRequested();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        workstoreTitle = hasViews.internalFindViewById(R.id.workstoreTitle);
        dispWindowList = hasViews.internalFindViewById(R.id.dispWindowList);
        collectionsStatusFooter = hasViews.internalFindViewById(R.id.collectionsStatusFooter);
        collectionStatusHeader = hasViews.internalFindViewById(R.id.collectionStatusHeader);
        pharmInfoButton = hasViews.internalFindViewById(R.id.pharmInfo);
        {
            // The click handler is attached only when the layout has a view with that id.
            if (pharmInfoButton!= null) {
                pharmInfoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openWorkstoreDetail();
                    }
                });
            }
        }
        // initViews runs after all view fields are assigned, since it uses them directly.
        initViews();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * The base fetchBoard calls this from the background thread, so the work moves to the UI
     * thread; scheduleReload's new Handler is then created there and reloads post to the main
     * thread.
     */
    @Override
    void updateBoard(final DispBoard board) {
        // The base updateBoard runs inside a Runnable given to UiThreadExecutor.runTask with delay 0. board is
        // final so the Runnable can capture it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AddPushRequestActivity_.super.updateBoard(board);
            }
        }, 0);
    }

    /**
     * The board request leaves the UI thread here; the base finally block that dismisses progress
     * also runs on that background thread.
     */
    @Override
    void fetchBoard() {
        // The base fetchBoard already catches Exception, so mainly Errors reach this catch. They
        // go to the default uncaught-exception handler rather than being thrown out of execute().
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    AddPushRequestActivity_.super.fetchBoard();
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    /**
     * Posted to the UI thread for the same reason as updateBoard, since showing the error dialog
     * is UI work.
     */
    @Override
    void showFetchError() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                AddPushRequestActivity_.super.showFetchError();
            }
        }, 0);
    }

    private void loadExtras() {
        // Missing extras or keys leave the fields at their defaults, workstore null and
        // addPushRequestMode false.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("workstore")) {
                // The workstore arrives as a Serializable, the same way openWorkstoreDetail passes
                // it on.
                workstore = ((Workstore) extras_.getSerializable("workstore"));
            }
            if (extras_.containsKey("addPushRequest")) {
                addPushRequestMode = extras_.getBoolean("addPushRequest");
            }
        }
    }

}
