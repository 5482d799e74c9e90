/*
 * Sets up the workstore list screen: it injects shared services, binds views and moves work
 * between threads. onCreate makes binder the current notifier while injecting, so the registration
 * in injectDependencies lands in binder. Later, onViewCreated fires binder, and onViewChanged
 * looks up the list, the tab group and five tab buttons. It routes each button's checked changes
 * to onTabChecked and then calls initFromArguments. loadData runs the base version on a background
 * thread, and showWorkstores and showErrorState post their base versions back to the UI thread.
 */
package hk.org.ha.pharmacymob.biz.workstore;

import android.os.Bundle;
import android.view.View;

import hk.org.ha.pharmacymob.R;
import hk.org.ha.pharmacymob.SharedApiClient;
import hk.org.ha.pharmacymob.common.BackgroundPushRequestHandler;
import hk.org.ha.pharmacymob.common.ConnectionHelper;
import hk.org.ha.pharmacymob.workstore.WorkstoreHistoryManager;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WorkstoreFragment extends WorkstoreListFragment implements HasViews, OnViewChangedListener {

  private View rootView;
  /**
   * Holds the listeners registered during onCreate and notifies them once the view hierarchy
   * exists.
   */
  private final OnViewChangedNotifier binder=new OnViewChangedNotifier();

  private void injectDependencies(Bundle savedInstanceState) {
    // Registers with whichever notifier is current; onCreate makes that binder before calling
    // here.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    adapter=ContextWorkstoreAdapter.create(getActivity());
    apiClient=SharedApiClient.getInstance(getActivity());
    workstoreRepository=WorkstoreHistoryManager.getInstance(getActivity());
    loadingHelper=ConnectionHelper.getInstance(getActivity());
    pushRequestService=BackgroundPushRequestHandler.getInstance(getActivity());
    // Without this, the fragment host never calls onCreateOptionsMenu, and the search menu would
    // not appear.
    setHasOptionsMenu(true);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Dropping the view references stops them outliving the view; until the next onCreateView,
    // internalFindViewById returns null.
    rootView=null;
    listView=null;
    tabGroup=null;
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Returns null before onCreateView or after onDestroyView, so lookups made outside the view's
    // lifetime find nothing.
    return rootView==null?null:rootView.findViewById(id);
  }

  @Override
  public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
    rootView=super.onCreateView(inflater, container, savedInstanceState);
    // If the base class supplies no view, fragment_workstore is inflated; false leaves attaching
    // it to container to the fragment host.
    if(rootView==null) {
      rootView=inflater.inflate(R.layout.fragment_workstore, container, false);
    }
    return rootView;
  }

  @Override
  public void onCreateOptionsMenu(android.view.Menu menu, android.view.MenuInflater inflater) {
    // Search items go in first, and then the base class receives the already populated menu.
    inflater.inflate(R.menu.search, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Runs after the base onViewCreated and triggers onViewChanged, which assigns the view fields.
    binder.notifyViewChanged(this);
  }

  @Override
  public void onViewChanged(HasViews finder) {
    listView=finder.internalFindViewById(R.id.workstoreListView);
    tabGroup=finder.internalFindViewById(R.id.tabGroup);
    android.widget.CompoundButton tabHistory=finder.internalFindViewById(R.id.tabHistoy);
    android.widget.CompoundButton tabAll=finder.internalFindViewById(R.id.tabAll);
    android.widget.CompoundButton tabHk=finder.internalFindViewById(R.id.tabHk);
    android.widget.CompoundButton tabKln=finder.internalFindViewById(R.id.tabKln);
    android.widget.CompoundButton tabNt=finder.internalFindViewById(R.id.tabNt);
    // Each tab is optional; a button missing from the layout simply gets no listener, and all five
    // feed the same onTabChecked with the button and its state.
    if(tabHistory!=null) {
      tabHistory.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
          onTabChecked(buttonView, isChecked);
        }
      });
    }
    if(tabAll!=null) {
      tabAll.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
          onTabChecked(buttonView, isChecked);
        }
      });
    }
    if(tabHk!=null) {
      tabHk.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
          onTabChecked(buttonView, isChecked);
        }
      });
    }
    if(tabKln!=null) {
      tabKln.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
          onTabChecked(buttonView, isChecked);
        }
      });
    }
    if(tabNt!=null) {
      tabNt.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
          onTabChecked(buttonView, isChecked);
        }
      });
    }
    // Called last, so listView and tabGroup are already assigned when it runs.
    initFromArguments();
  }

  // Runs the base implementation on the UI thread.
  @Override
  void showWorkstores(final List<hk.org.ha.pharmacymob.vo.Workstore> workstores) {
    // A delay of 0L posts the base call to the UI thread as soon as possible; callers may be on
    // the background loadData thread.
    UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          WorkstoreFragment.super.showWorkstores(workstores);
        }
      }, 0L);
  }

  @Override
  public void onCreate(android.os.Bundle savedInstanceState) {
    // replaceNotifier returns the previous notifier, which is restored after super.onCreate so
    // only this fragment's setup registers into binder.
    OnViewChangedNotifier prevInjector=OnViewChangedNotifier.replaceNotifier(binder);
    injectDependencies(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(prevInjector);
  }

  // Runs the base implementation on a background thread.
  @Override
  void loadData() {
    // The base loadData runs off the UI thread, so it must use showWorkstores and showErrorState
    // to touch views.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
        @Override
        public void execute() {
          try {
            WorkstoreFragment.super.loadData();
          } catch(final Throwable e) {
            // Any Throwable from loading is handed to the default uncaught exception handler
            // instead of being dropped inside the task.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
          }
        }
      });
  }

  @Override
  void showErrorState() {
    // Posted like showWorkstores, so it can be called from the background loading thread.
    UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
          WorkstoreFragment.super.showErrorState();
        }
      }, 0L);
  }
}
