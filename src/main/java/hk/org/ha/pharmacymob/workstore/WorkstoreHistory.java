/*
 * Keeps the loaded workstores keyed by id in load order and marks which ones are in the history.
 * Each history entry's sequence number is stored in the WORKSTORE_HISTORY preferences.
 * loadWorkstores must run first: it replaces the map, restores history flags from the preferences
 * and sets the refresh time used by isStale. addHistory and removeHistory then change a loaded
 * workstore and write the change through.
 */
package hk.org.ha.pharmacymob.workstore;

import android.content.Context;
import android.content.SharedPreferences;

import hk.org.ha.pharmacymob.vo.Workstore;
import hk.org.ha.pharmacymob.vo.WorkstorePK;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

public class WorkstoreHistory {

    /**
     * 1000 * 60 milliseconds, compared against System.currentTimeMillis.
     */
    private final static long STALE_THRESHOLD = 1000 * 60;

    Context context;

    private LinkedHashMap<WorkstorePK, Workstore> workstores = new LinkedHashMap<>();

    private long lastRefreshTime = 0;
    /**
     * Highest sequence number in use; addHistory hands out the next one, so the latest entry has
     * the largest value. loadWorkstores only ever raises it.
     */
    private int historyCounter = 0;

    private SharedPreferences getHistoryPreferences() {
        return context.getSharedPreferences("WORKSTORE_HISTORY", Context.MODE_PRIVATE);
    }

    public void addHistory(WorkstorePK id) {
        Workstore workstore = workstores.get(id);
        // id must be among the workstores from the last loadWorkstores, or get returns null. With
        // the counter at 5, an entry at 3 moves to 6, and an entry already at 5 is left as it is.
        if (!workstore.isHistory()) {
            // if the history is not set, just add to the last position
            workstore.setHistory(true);
            workstore.setHistorySeq(++historyCounter);
        } else if (workstore.getHistorySeq() != historyCounter) {
            // if the history is found but not the last in the history, bump it to the last position
            workstore.setHistorySeq(++historyCounter);
        }
        getHistoryPreferences().edit().putInt(id.asString(), workstore.getHistorySeq()).apply();
    }

    public void loadWorkstores(Collection<Workstore> workstores) {
        SharedPreferences prefs = getHistoryPreferences();
        this.workstores.clear();
        for (Workstore workstore : workstores) {
            String id = workstore.getId().asString();
            if (prefs.contains(id)) {
                workstore.setHistory(true);
                int historySeq = prefs.getInt(id, 0);
                workstore.setHistorySeq(historySeq);
                // Keeps the counter at or above every stored sequence, so new entries sort after
                // the restored ones.
                if (historySeq > historyCounter) {
                    historyCounter = historySeq;
                }
            }
            this.workstores.put(workstore.getId(), workstore);
        }
        lastRefreshTime = System.currentTimeMillis();
    }

    public boolean hasHistory() {
        for (Workstore workstore : workstores.values()) {
            if (workstore.isHistory()) {
                return true;
            }
        }
        return false;
    }

    public List<Workstore> getWorkstores() {
        return new ArrayList<>(workstores.values());
    }

    public void removeHistory(WorkstorePK id) {
        Workstore workstore = workstores.get(id);
        if (workstore.isHistory()) {
            workstore.setHistory(false);
            workstore.setHistorySeq(0);
            getHistoryPreferences().edit().remove(id.asString()).apply();
        }
    }

    public boolean isEmpty() {
        return workstores.isEmpty();
    }

    public boolean isStale() {
        if (isEmpty()) {
            return true;
        }
        // Stale once more than the threshold has passed since loadWorkstores: loaded at t and
        // checked at t + 60001 ms gives true.
        return System.currentTimeMillis() - STALE_THRESHOLD > lastRefreshTime;
    }
}
