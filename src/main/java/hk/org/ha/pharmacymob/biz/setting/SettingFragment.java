/*
 * Hosts the preference screen and triggers initPreferences once its view exists, through an
 * AndroidAnnotations view-changed notifier. onCreate registers the fragment with its own notifier,
 * and onViewCreated fires that notifier, which calls onViewChanged. rootView holds the view
 * between onCreateView and onDestroyView, and lookups return null outside that window.
 */
package hk.org.ha.pharmacymob.biz.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import hk.org.ha.pharmacymob.R;

public final class SettingFragment extends PreferenceSettingsFragment implements HasViews, OnViewChangedListener {

	@Override
	public <T extends View> T internalFindViewById(int id){
		return rootView == null ? null : rootView.findViewById(id);
	}

	private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
	private View rootView;

	private void registerInjector(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		rootView = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Uses the parent preference view when one is given and falls back to the fragment_setting
		// layout only if it is null.
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_setting, container, false);
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Fires the listener registered in onCreate, which leads to initPreferences.
		injector.notifyViewChanged(this);

	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		initPreferences();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Register with this fragment's own notifier, then restore the previous one
		OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(injector);

		registerInjector(savedInstanceState);
		super.onCreate(savedInstanceState);

		OnViewChangedNotifier.replaceNotifier(previous);
	}
}
