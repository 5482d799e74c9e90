/*
 * Hosts framework preferences inside a support Fragment. onCreate builds a PreferenceManager
 * through its non-public (Activity, int) constructor, and onCreateView supplies a bare ListView.
 * bindPreferences attaches the current PreferenceScreen to that list once both exist. Because
 * bindPreferences is called from both onViewCreated and addPreferencesFromResource, preferences
 * may be added before or after the view is created. Every non-public PreferenceManager call goes
 * through invoke, which turns any reflection failure into IllegalStateException.
 */
package hk.org.ha.pharmacymob.biz.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * A support Fragment that hosts framework (android.preference) preferences in a ListView
 * (android.R.id.list), the way the framework PreferenceFragment does. The PreferenceManager
 * constructor and the inflate/set/dispatch methods are hidden, so they are reached by reflection.
 */
public class BasePreferenceFragment extends Fragment {

    /**
     * Handed to the hidden PreferenceManager constructor as its int argument.
     */
    private static final int FIRST_REQUEST_CODE = 100;

    /**
     * Null until onCreate runs, which findPreference checks for.
     */
    private PreferenceManager preferenceManager;
    /**
     * Null until the first addPreferencesFromResource; each later call passes the same screen back
     * to inflateFromResource.
     */
    private PreferenceScreen preferenceScreen;
    /**
     * Non-null only between onCreateView and onDestroyView; bindPreferences skips binding while it
     * is null.
     */
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Constructor<PreferenceManager> constructor =
                    PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
            // The constructor is not public, so without setAccessible newInstance throws and
            // onCreate fails with the IllegalStateException below.
            constructor.setAccessible(true);
            preferenceManager = constructor.newInstance(getActivity(), FIRST_REQUEST_CODE);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create PreferenceManager", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds any preferences that were added before the view existed.
        bindPreferences();
    }

    @Override
    public void onDestroyView() {
        // Clearing the field stops a later addPreferencesFromResource from binding to a list that
        // is no longer shown.
        listView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        invoke("dispatchActivityDestroy", new Class<?>[0]);
    }

    /**
     * Inflates the XML preferences into the current screen (a new one the first time) and shows
     * them in the list once the view exists.
     */
    public void addPreferencesFromResource(int preferencesResId) {
        // Needs onCreate to have run first: with preferenceManager still null, Method.invoke on a
        // null instance fails, and invoke rethrows that as IllegalStateException.
        preferenceScreen = (PreferenceScreen) invoke("inflateFromResource",
                new Class<?>[] {Context.class, int.class, PreferenceScreen.class},
                getActivity(), preferencesResId, preferenceScreen);
        // Hands the screen to the manager, which findPreference then searches by key.
        invoke("setPreferences", new Class<?>[] {PreferenceScreen.class}, preferenceScreen);
        bindPreferences();
    }

    public Preference findPreference(CharSequence key) {
        // Returns null before onCreate rather than throwing.
        return preferenceManager == null ? null : preferenceManager.findPreference(key);
    }

    private void bindPreferences() {
        if (preferenceScreen != null && listView != null) {
            preferenceScreen.bind(listView);
        }
    }

    /**
     * getDeclaredMethod matches the exact name and parameter types on PreferenceManager itself, so
     * types must match the hidden signature; a wrong name or types, or an exception thrown inside
     * the call, all surface as IllegalStateException naming the method.
     */
    private Object invoke(String name, Class<?>[] types, Object... args) {
        try {
            Method method = PreferenceManager.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(preferenceManager, args);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot call PreferenceManager." + name, e);
        }
    }
}
