package hk.org.ha.pharmacymob;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import hk.org.ha.pharmacymob.stub.PharmacyServer;
import hk.org.ha.pharmacymob.workstore.WorkstoreHistory;
import hk.org.ha.pharmacymob.workstore.WorkstoreHistoryManager;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Test support: starts the pharmacy stand-in once per Robolectric sandbox, points the app at it,
 * and runs the main looper while the app's background tasks finish.
 */
public final class StandIn {

	private static PharmacyServer server;

	private StandIn() {
	}

	/** The running stand-in; ServerConfig.host points at it. */
	public static PharmacyServer server() {
		if (server == null) {
			server = PharmacyServer.start(0);
		}
		ServerConfig.host = server.host();
		return server;
	}

	/**
	 * Loads the stand-in's workstores into the history, as MainActivity's start does; screens go
	 * back to the main screen without them.
	 */
	public static WorkstoreHistory loadWorkstores() {
		WorkstoreHistory history = WorkstoreHistoryManager.getInstance(RuntimeEnvironment.getApplication());
		history.loadWorkstores(SharedApiClient.getInstance(RuntimeEnvironment.getApplication()).getWorkstores());
		return history;
	}

	/** Runs the main looper until done holds, failing after ten seconds. */
	public static void idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
