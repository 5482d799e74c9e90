/*
 * Tests the pharmacy detail screen under Robolectric by starting it from an intent that carries a
 * Workstore extra. workstores() calls StandIn.server(), fetches the list through SharedApiClient
 * and loads it into the WorkstoreHistoryManager singleton, which the screen reads back. find()
 * picks one workstore by its "HOSP_WS" id string, and open() runs the activity through setup so
 * its views can be read at once. The tests check its texts in two languages, wait for its image,
 * click its address links, and check that an empty history sends it back to MainActivity_.
 */
package hk.org.ha.pharmacymob.biz.workstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import hk.org.ha.pharmacymob.MainActivity_;
import hk.org.ha.pharmacymob.R;
import hk.org.ha.pharmacymob.ServerConfig;
import hk.org.ha.pharmacymob.SharedApiClient;
import hk.org.ha.pharmacymob.StandIn;
import hk.org.ha.pharmacymob.vo.Workstore;
import hk.org.ha.pharmacymob.workstore.WorkstoreHistoryManager;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pharmacy detail screen, opened as a pharmacy row's detail button opens it. */
@RunWith(RobolectricTestRunner.class)
public class WorkstoreDetailActivityTest {

	/** The stand-in's workstores, loaded into the history as the app's start loads them. */
	private static List<Workstore> workstores() {
		StandIn.server();
		List<Workstore> workstores = SharedApiClient.getInstance(RuntimeEnvironment.getApplication()).getWorkstores();
		WorkstoreHistoryManager.getInstance(RuntimeEnvironment.getApplication()).loadWorkstores(workstores);
		return workstores;
	}

	/**
	 * Scans the list comparing getId().asString() with the id; an unknown id fails the test with
	 * an AssertionError carrying that id instead of returning null, so a missing fixture shows up
	 * by name.
	 */
	private static Workstore find(List<Workstore> workstores, String id) {
		for (Workstore workstore : workstores) {
			if (workstore.getId().asString().equals(id)) {
				return workstore;
			}
		}
		throw new AssertionError(id);
	}

	private static WorkstoreDetailActivity_ open(Workstore workstore) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkstoreDetailActivity_.class)
				.putExtra("workstore", workstore);
		// setup() takes the activity through create, start and resume and makes it visible, so
		// findViewById works on the returned activity.
		return Robolectric.buildActivity(WorkstoreDetailActivity_.class, intent).setup().get();
	}

	private static String text(WorkstoreDetailActivity_ activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTextsInEnglishOrChinese() {
		Workstore hvh = find(workstores(), "HVH_MAIN");
		WorkstoreDetailActivity_ en = open(hvh);
		assertEquals(en.getString(R.string.pharamacy_info), en.getActionBar().getTitle().toString());
		assertEquals("Harbour View Hospital Main Pharmacy", text(en, R.id.workstoreName));
		assertEquals("1 Harbour View Road, Pok Fu Lam, Hong Kong", text(en, R.id.workstoreAddress));
		assertEquals("Mon to Fri 09:00-19:00; Sat 09:00-13:00; closed on Sundays and public holidays",
				text(en, R.id.workstoreServiceHour));
		assertEquals("Ground floor, Block A", text(en, R.id.workstoreRemark));

		// The preference is written with commit so it is stored before the second open; the same
		// hvh object is reused, so the change of texts can come only from the "language"
		// preference.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("language", "zh").commit();
		WorkstoreDetailActivity_ zh = open(hvh);
		assertEquals(zh.getString(R.string.pharamacy_info), zh.getActionBar().getTitle().toString());
		assertEquals("海景醫院主藥房", text(zh, R.id.workstoreName));
		assertEquals("香港薄扶林海景道1號", text(zh, R.id.workstoreAddress));
		assertEquals("星期一至五 上午9時至下午7時；星期六 上午9時至下午1時；星期日及公眾假期休息",
				text(zh, R.id.workstoreServiceHour));
		assertEquals("A座地下", text(zh, R.id.workstoreRemark));
	}

	/** Opens the screen and waits until the image from url is shown. */
	private static void expectImage(Workstore workstore, String url) {
		// The memory cache is cleared before each open so the wait below cannot pass on a bitmap
		// left by an earlier call; the isInited check skips the clear when no screen has set the
		// loader up yet.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().clearMemoryCache();
		}
		ImageView image = open(workstore).findViewById(R.id.workstoreImageView);
		// Universal Image Loader's memory-cache keys are the URL followed by "_" and the target
		// size, so the "_" makes the match end at the URL: ".../hvh_main.png_" matches only
		// HVH_MAIN's key and not one for ".../hvh_main.png?absolute_".
		StandIn.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable
				&& ImageLoader.getInstance().getMemoryCache().keys().toString().contains(url + "_"));
	}

	@Test
	public void loadsImageByUrlFormOrShowsPlaceholder() {
		List<Workstore> workstores = workstores();
		// All three expected URLs sit under this https base on ServerConfig.host; the trailing
		// comments name the form each workstore's stored image URL takes.
		String images = "https://" + ServerConfig.host + "/pms-mob-iqds/images/";
		expectImage(find(workstores, "HVH_MAIN"), images + "hvh_main.png"); // bare file name
		expectImage(find(workstores, "HVH_SOPD"), images + "hvh_sopd.png"); // '/'-rooted
		Workstore absolute = find(workstores, "KBH_MAIN");
		// The workstore object from the list is changed in place to hold a full URL; the
		// "?absolute" query keeps its cache key apart from HVH_MAIN's, which points at the same
		// file.
		absolute.setImageUrl(images + "hvh_main.png?absolute");
		expectImage(absolute, images + "hvh_main.png?absolute");

		// ECH_OPD1 is expected to have no image, so the view keeps the no_image drawable; the
		// shadow records which resource id that drawable was created from.
		ImageView none = open(find(workstores, "ECH_OPD1")).findViewById(R.id.workstoreImageView);
		assertEquals(R.drawable.no_image, shadowOf(none.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void addressOpensGeoIntentOrMapPage() {
		WorkstoreDetailActivity_ activity = open(find(workstores(), "HVH_MAIN"));
		// With no app registered for a geo intent, tapping the address opens a web map URL built
		// from the same coordinates with zoom 18.
		activity.findViewById(R.id.workstoreAddress).performClick();
		assertEquals(Uri.parse("https://www.google.com/maps/@22.270000,114.131000,18z"),
				shadowOf(activity).getNextStartedActivity().getData());

		Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:22.270000,114.131000?z=18"));
		ResolveInfo maps = new ResolveInfo();
		maps.activityInfo = new ActivityInfo();
		maps.activityInfo.packageName = "com.example.maps";
		maps.activityInfo.name = "com.example.maps.MapActivity";
		// Registering a resolver for this exact geo intent makes it resolvable, so the icon's
		// click now starts the geo intent instead of the web page.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(geo, maps);
		activity.findViewById(R.id.workstoreAddressIcon).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(geo.getData(), started.getData());
	}

	@Test
	public void withNoWorkstoresLoadedReturnsToMain() {
		Workstore hvh = find(workstores(), "HVH_MAIN");
		// The workstore is found while the list is loaded and only then is the history emptied, so
		// the screen gets a valid extra but finds no loaded workstores and starts MainActivity_
		// with FLAG_ACTIVITY_CLEAR_TOP.
		WorkstoreHistoryManager.getInstance(RuntimeEnvironment.getApplication())
				.loadWorkstores(Collections.<Workstore>emptyList());
		WorkstoreDetailActivity_ activity = open(hvh);
		Intent main = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity_.class.getName(), main.getComponent().getClassName());
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
