/*
 * Wires InfoLinkFragment into AndroidAnnotations view binding and threading. onCreate makes this
 * fragment's own notifier current while dependencies are created and the listener is registered.
 * onCreateView inflates the layout if the parent returned none, and onViewCreated fires
 * onViewChanged, which finds the list, hooks up item clicks and calls initViews. loadLinks is
 * moved onto a background task, while showLinks and showError are posted to the UI thread, so the
 * fetch runs off the UI thread and adapter and dialog updates run on it.
 */
package hk.org.ha.pharmacymob.infolink;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import hk.org.ha.pharmacymob.R;
import hk.org.ha.pharmacymob.SharedApiClient;
import hk.org.ha.pharmacymob.common.ConnectionHelper;
import hk.org.ha.pharmacymob.vo.InfoLink;

import java.util.List;

public final class InfoLinkBoundFragment extends InfoLinkFragment implements HasViews, OnViewChangedListener {
  private View rootView;
  private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

  /**
   * Runs inside onCreate() while viewBinder is the current notifier, so the registration below attaches
   * this fragment to viewBinder.
   */
  private void initDependencies(Bundle arguments) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Created before super.onCreate, so the adapter exists by the time initViews sets it on the
    // list.
    adapter = InfoLinkAdapterFactory.create(getActivity());
    infoLinkService = SharedApiClient.getInstance(getActivity());
    progressController = ConnectionHelper.getInstance(getActivity());
  }

  /**
   * After super.onDestroyView() the view references are dropped, and internalFindViewById returns null from
   * then on.
   */
  @Override public void onDestroyView() {
    super.onDestroyView();
    rootView = null;
    listView = null;
  }

  @Override public <T extends View> T internalFindViewById(int id) {
    return rootView == null ? null : rootView.findViewById(id);
  }

  @Override public View onCreateView(LayoutInflater p_inflater, ViewGroup p_container,
      Bundle p_savedInstanceState) {
    rootView = super.onCreateView(p_inflater, p_container, p_savedInstanceState);
    if (rootView == null) {
      rootView = p_inflater.inflate(R.layout.fragment_infolink, p_container, false);
    }
    return rootView;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    viewBinder.notifyViewChanged(this);
  }

  @Override public void onViewChanged(HasViews finder) {
    listView = finder.internalFindViewById(R.id.infoLinkListView);
    if (listView != null) {
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
          // The item is read from the list's own adapter at the clicked position, the same object
          // getView bound to that row.
          openLink((InfoLink) adapterView.getAdapter().getItem(position));
        }
      });
    }
    // initViews sets the adapter on listView, so it has to run after listView is assigned above.
    initViews();
  }

  @Override void showLinks(final List<InfoLink> links) {
    // Posts the call to the UI thread.
    class ShowLinksRunnable implements Runnable {
      @Override public void run() {
        InfoLinkBoundFragment.super.showLinks(links);
      }
    }
    ;
    Runnable runnable = new ShowLinksRunnable();
    // Hands the runnable to the UI thread executor with an empty id and no delay.
    UiThreadExecutor.runTask("", runnable, 0L);
  }

  @Override public void onCreate(Bundle arguments) {
    // replaceNotifier returns the notifier that was current, which is put back afterwards so
    // registrations made elsewhere do not land on this fragment's binder.
    OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(viewBinder);
    initDependencies(arguments);
    // super.onCreate still runs with viewBinder current, so any listener registered during it also
    // binds to this fragment's views.
    super.onCreate(arguments);
    OnViewChangedNotifier.replaceNotifier(previous);
  }

  @Override void loadLinks() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override public void execute() {
        try {
          // Runs InfoLinkFragment.loadLinks on the background thread; its calls to showLinks and
          // showError dispatch to this class's overrides, which post back to the UI thread.
          InfoLinkBoundFragment.super.loadLinks();
        } catch (Throwable e) {
          // loadLinks already catches Exception, so only other throwables such as Errors reach
          // here; they go to the process-wide default handler.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override void showError() {
    // Posts the call to the UI thread.
    class ShowErrorRunnable implements Runnable {
      @Override public void run() {
        InfoLinkBoundFragment.super.showError();
      }
    }
    ;
    Runnable runnable = new ShowErrorRunnable();
    UiThreadExecutor.runTask("", runnable, 0L);
  }
}
