/*
 * Opens MyMedActivity_ with the intent the scanner would build, and checks three things. The rows
 * show or hide by the item's content, each row starts the right screen with the right extras, and
 * video playback depends on the network. On Wi-Fi a single video starts at once, on mobile data a
 * dialog asks first, and with no network an error shows. When an item has several videos, a list
 * screen opens first, and tapping a row plays that video with its title. The started helper
 * consumes the next started intent, so the calls within a test check launches in the order they
 * happened.
 */
package hk.org.ha.pharmacymob.biz.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.devbrackets.android.exomedia.ui.widget.VideoView;

import hk.org.ha.pharmacymob.R;
import hk.org.ha.pharmacymob.SharedApiClient;
import hk.org.ha.pharmacymob.StandIn;
import hk.org.ha.pharmacymob.vo.DispOrderItem;
import hk.org.ha.pharmacymob.vo.DrugVideo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** My medication and its videos, opened with the extras the scanner passes. */
@RunWith(RobolectricTestRunner.class)
public class MyMedActivityTest {

	private Application app;

	@Before
	public void loadSession() {
		StandIn.server();
		app = RuntimeEnvironment.getApplication();
		StandIn.loadWorkstores();
	}

	/** The intent ScannerBaseFragment.showDispOrderItem starts, with the item from the stand-in. */
	private Intent fromScanner(Class<?> screen, String uuid, String labelLang) {
		DispOrderItem item = SharedApiClient.getInstance(app).getDispOrderItem(uuid, labelLang);
		return new Intent(app, screen).putExtra("engPatName", "CHAN TAI MAN").putExtra("chiPatName", "陳大文")
				.putExtra("labelLang", labelLang).putExtra("dispOrderItem", item);
	}

	private MyMedActivity_ open(String uuid) {
		// Every screen opened here uses the zh_TW label language.
		return Robolectric.buildActivity(MyMedActivity_.class, fromScanner(MyMedActivity_.class, uuid, "zh_TW")).setup().get();
	}

	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type means no active network at all. Any other type installs a connected,
		// available network of that type with subtype 0.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private Intent started(android.app.Activity from, Class<?> screen) {
		// getNextStartedActivity removes the intent from the queue, so calling this twice checks
		// two separate launches. If nothing was started, next is null and the test fails on a
		// NullPointerException.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void rowsShowByContentAndOpenTheirScreens() {
		MyMedActivity_ myMed = open("3f2c1a9e-5b7d-4e21-9c3a-1d2e3f4a5b6c");
		assertEquals(myMed.getString(R.string.my_med), myMed.getActionBar().getTitle());
		myMed.findViewById(R.id.drugInfoLayout).performClick();
		Intent info = started(myMed, DrugInfoActivity_.class);
		// The drug document arrives as three display sections and three matching voice sections.
		assertEquals(3, info.getStringArrayExtra("drugInfoMd").length);
		assertEquals(3, info.getStringArrayExtra("drugInfoMdVoice").length);
		myMed.findViewById(R.id.instructionsOnLabelLayout).performClick();
		Intent label = started(myMed, InstructionsOnLabelActivity_.class);
		assertEquals("陳大文", label.getStringExtra("chiPatName"));
		assertEquals("CHAN TAI MAN", label.getStringExtra("engPatName"));
		assertEquals("zh_TW", label.getStringExtra("labelLang"));
		// The label screen receives the same chiPatName, engPatName, labelLang and item that MyMed
		// itself was given.
		assertEquals("PARA01", ((DispOrderItem) label.getSerializableExtra("dispOrderItem")).getItemCode());
		assertEquals(View.VISIBLE, myMed.findViewById(R.id.relatedVideosLayout).getVisibility());

		// INSU01 has videos but no document, METF01 a document but no videos.
		assertEquals(View.GONE, open("c1d2e3f4-a5b6-4c7d-8e9f-0a1b2c3d4e5f").findViewById(R.id.drugInfoLayout).getVisibility());
		MyMedActivity_ noVideos = open("d4e5f6a7-b8c9-4d0e-9f1a-2b3c4d5e6f7a");
		assertEquals(View.VISIBLE, noVideos.findViewById(R.id.drugInfoLayout).getVisibility());
		assertEquals(View.GONE, noVideos.findViewById(R.id.relatedVideosLayout).getVisibility());
	}

	@Test
	public void oneVideoPlaysAtOnceOnWifiOtherwiseAsksFirst() {
		MyMedActivity_ myMed = open("c1d2e3f4-a5b6-4c7d-8e9f-0a1b2c3d4e5f");
		network(ConnectivityManager.TYPE_WIFI);
		// With exactly one video and a Wi-Fi connection, the row goes straight to the player and
		// passes that video as relatedVideo.
		myMed.findViewById(R.id.relatedVideosLayout).performClick();
		DrugVideo video = (DrugVideo) started(myMed, RelatedVideoActivity_.class).getSerializableExtra("relatedVideo");
		assertEquals("Using an insulin pen", video.getName());

		network(ConnectivityManager.TYPE_MOBILE);
		myMed.findViewById(R.id.relatedVideosLayout).performClick();
		// On mobile data nothing is started until the user confirms the dialog.
		assertNull(shadowOf(myMed).getNextStartedActivity());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(myMed.getString(R.string.dialog_confirm_play_video), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The main looper is idled so the start that follows the confirmation has run before it is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		started(myMed, RelatedVideoActivity_.class);

		network(-1);
		myMed.findViewById(R.id.relatedVideosLayout).performClick();
		// With no network, only the connect_error dialog appears and no screen starts.
		assertNull(shadowOf(myMed).getNextStartedActivity());
		assertEquals(myMed.getString(R.string.connect_error),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void severalVideosListThenTappedOnePlaysWithTitle() {
		MyMedActivity_ myMed = open("7a1b2c3d-4e5f-4a6b-8c7d-9e0f1a2b3c4d");
		myMed.findViewById(R.id.relatedVideosLayout).performClick();
		// This item has two videos, so the row opens the list screen instead of the player. The
		// list is built from the intent MyMed started.
		RelatedVideoListActivity_ list = Robolectric.buildActivity(RelatedVideoListActivity_.class,
				started(myMed, RelatedVideoListActivity_.class)).setup().get();
		ListView rows = list.findViewById(R.id.relatedVideoListView);
		// populateItems creates the row views without a layout pass, so getChildCount reflects the
		// adapter's two entries.
		shadowOf(rows).populateItems();
		assertEquals(2, rows.getChildCount());
		assertEquals("Using a spacer", ((TextView) rows.getChildAt(1).findViewById(R.id.relatedVideoText)).getText().toString());

		network(ConnectivityManager.TYPE_WIFI);
		// Position 1 is the second video, "Using a spacer". Wi-Fi is set first so the tap plays it
		// without asking.
		shadowOf(rows).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		RelatedVideoActivity_ player = Robolectric.buildActivity(RelatedVideoActivity_.class,
				started(list, RelatedVideoActivity_.class)).setup().get();
		VideoView video = player.findViewById(R.id.relatedVideoVideoView);
		// The library's VideoView wraps the platform VideoView as its first child, and the URI set
		// for playback is read back from there.
		android.widget.VideoView screen = (android.widget.VideoView) video.getChildAt(0);
		assertEquals("https://media.example.org/videos/spacer.mp4", shadowOf(screen).getVideoURIString());
		// The video's title appears as the first child of the player controls.
		assertEquals("Using a spacer", ((TextView) video.getVideoControls().getChildAt(0)).getText().toString());
	}
}
