/*
 * Tests WorkstoreHistory on the Robolectric application's own preferences. It checks that adding a
 * workstore gives it the next history sequence, that removing one clears it, and that both changes
 * reach the "WORKSTORE_HISTORY" preferences. It also checks that a new history loaded later
 * restores those sequences, and that the history counts as stale when it is empty or older than a
 * minute.
 */
package hk.org.ha.pharmacymob.workstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import hk.org.ha.pharmacymob.vo.Workstore;
import hk.org.ha.pharmacymob.vo.WorkstorePK;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WorkstoreHistoryTest {

	private static final WorkstorePK HVH = new WorkstorePK("HVH", "MAIN");
	private static final WorkstorePK KBH = new WorkstorePK("KBH", "MAIN");
	private static final WorkstorePK STV = new WorkstorePK("STV", "MAIN");

	/** A history over the app's own preferences, loaded with fresh workstores as after a fetch. */
	private static WorkstoreHistory loaded() {
		WorkstoreHistory history = new WorkstoreHistory();
		// The context is set before loadWorkstores so the history uses the same preferences that
		// stored() reads; the reload test depends on this.
		history.context = RuntimeEnvironment.getApplication();
		history.loadWorkstores(Arrays.asList(new Workstore("HVH", "MAIN"), new Workstore("KBH", "MAIN"),
				new Workstore("STV", "MAIN")));
		return history;
	}

	/**
	 * A workstore that is missing fails the test with its id rather than returning null.
	 */
	private static Workstore get(WorkstoreHistory history, WorkstorePK id) {
		for (Workstore workstore : history.getWorkstores()) {
			if (workstore.getId().equals(id)) {
				return workstore;
			}
		}
		throw new AssertionError("not loaded: " + id.asString());
	}

	/**
	 * Values are stored under "hospCode_workstoreCode" keys, as "HVH_MAIN" shows.
	 */
	private static SharedPreferences stored() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("WORKSTORE_HISTORY", Context.MODE_PRIVATE);
	}

	@Test
	public void addBumpsToNewestAndRemoveForgets() {
		WorkstoreHistory history = loaded();
		assertFalse(history.hasHistory());

		history.addHistory(HVH);
		history.addHistory(KBH);
		history.addHistory(KBH); // already the newest: keeps its place
		// Traced: HVH gets 1, KBH gets 2, and adding KBH again leaves it at 2 rather than 3.
		assertEquals(1, get(history, HVH).getHistorySeq());
		assertEquals(2, get(history, KBH).getHistorySeq());
		history.addHistory(HVH); // an older one is bumped to the newest
		// The next number after 2 is 3, so HVH moves above KBH, and the preferences hold the same
		// value.
		assertEquals(3, get(history, HVH).getHistorySeq());
		assertEquals(3, stored().getInt("HVH_MAIN", 0));
		assertTrue(history.hasHistory());

		history.removeHistory(HVH);
		history.removeHistory(STV); // never used: nothing happens
		assertFalse(get(history, HVH).isHistory());
		// Removal sets the sequence back to 0 and deletes the stored key, not just the flag.
		assertEquals(0, get(history, HVH).getHistorySeq());
		assertFalse(stored().contains("HVH_MAIN"));
		assertTrue(get(history, KBH).isHistory());
		history.removeHistory(KBH);
		assertFalse(history.hasHistory());
	}

	@Test
	public void reloadRestoresStoredHistoryAndCountsOn() {
		WorkstoreHistory before = loaded();
		before.addHistory(STV);
		before.addHistory(HVH);

		// After a restart: a new history over the same preferences and freshly fetched workstores.
		WorkstoreHistory after = loaded();
		assertTrue(get(after, STV).isHistory());
		// STV was stored with 1 and HVH with 2, so counting resumes after the highest stored value
		// and KBH gets 3.
		assertEquals(2, get(after, HVH).getHistorySeq());
		assertFalse(get(after, KBH).isHistory());
		after.addHistory(KBH);
		assertEquals(3, get(after, KBH).getHistorySeq());

		List<String> order = new ArrayList<>();
		for (Workstore workstore : after.getWorkstores()) {
			order.add(workstore.getId().asString());
		}
		// The order stays HVH, KBH, STV although the sequences are 2, 3, 1, so the history does
		// not reorder the list by use.
		assertEquals(Arrays.asList("HVH_MAIN", "KBH_MAIN", "STV_MAIN"), order);
	}

	/** The app's clock is the JVM's: the load time is moved back instead of waiting a minute. */
	private static void loadedAgo(WorkstoreHistory history, long millis) throws Exception {
		// Reflection moves the private load time back.
		Field lastRefreshTime = WorkstoreHistory.class.getDeclaredField("lastRefreshTime");
		lastRefreshTime.setAccessible(true);
		lastRefreshTime.setLong(history, System.currentTimeMillis() - millis);
	}

	@Test
	public void staleWhenEmptyOrAMinuteOld() throws Exception {
		WorkstoreHistory history = new WorkstoreHistory();
		history.context = RuntimeEnvironment.getApplication();
		assertTrue(history.isEmpty());
		assertTrue(history.isStale());

		history = loaded();
		assertFalse(history.isEmpty());
		assertFalse(history.isStale());
		// 55 s is still fresh and 65 s is stale, so the limit lies between them.
		loadedAgo(history, 55000);
		assertFalse(history.isStale());
		loadedAgo(history, 65000);
		assertTrue(history.isStale());

		// Loading an empty list makes the history stale even though it was just loaded.
		history.loadWorkstores(Collections.<Workstore>emptyList());
		assertTrue(history.isEmpty());
		assertTrue(history.isStale());
	}
}
