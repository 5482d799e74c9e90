/*
 * Supplies MedTipFragment with its dependencies and container view through AndroidAnnotations
 * binding. onCreate makes viewBinder current while initDependencies registers this fragment and
 * loads the highlight drawable and helper instances. onCreateView falls back to inflating
 * fragment_med_tip, and onViewCreated fires the notifier so onViewChanged finds medTipLayout and
 * calls initialize, which needs both the dependencies and the container.
 */
package hk.org.ha.pharmacymob.medtip;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import hk.org.ha.pharmacymob.R;
import hk.org.ha.pharmacymob.common.AppManager;
import hk.org.ha.pharmacymob.common.SpeechManager;

public final class MedTipBoundFragment extends MedTipFragment implements HasViews, OnViewChangedListener {
  private View rootView;
  private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

  private void initDependencies(Bundle arguments) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // This single drawable is set as the background of whichever tip is being spoken.
    highlightBackground = androidx.core.content.ContextCompat.getDrawable(getActivity(), R.drawable.tts_item_pressed);
    density = AppManager.getInstance(getActivity());
    speechHelper = SpeechManager.getInstance(getActivity());
  }

  /**
   * Drops the view references after super.onDestroyView(), and internalFindViewById returns null from then on.
   */
  @Override public void onDestroyView() {
    super.onDestroyView();
    rootView = null;
    container = null;
  }

  @Override public <T extends View> T internalFindViewById(int id) {
    return rootView == null ? null : rootView.findViewById(id);
  }

  @Override public View onCreateView(LayoutInflater p_inflater, ViewGroup p_container,
      Bundle p_savedInstanceState) {
    rootView = super.onCreateView(p_inflater, p_container, p_savedInstanceState);
    if (rootView == null) {
      rootView = p_inflater.inflate(R.layout.fragment_med_tip, p_container, false);
    }
    return rootView;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    viewBinder.notifyViewChanged(this);
  }

  @Override public void onViewChanged(HasViews finder) {
    container = finder.internalFindViewById(R.id.medTipLayout);
    // Runs each time a view is created, so the tips and the speech engine are rebuilt for every
    // new view.
    initialize();
  }

  @Override public void onCreate(Bundle arguments) {
    // The previous notifier is restored after super.onCreate, keeping viewBinder current only
    // during this fragment's setup.
    OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(viewBinder);
    initDependencies(arguments);
    super.onCreate(arguments);
    OnViewChangedNotifier.replaceNotifier(previous);
  }
}
