package hk.org.ha.pharmacymob;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import hk.org.ha.pharmacymob.stub.PharmacyServer;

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
