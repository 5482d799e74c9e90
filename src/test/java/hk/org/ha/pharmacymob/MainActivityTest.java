package hk.org.ha.pharmacymob;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import hk.org.ha.pharmacymob.vo.DrawerItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void startServer() {
		StandIn.server();
	}

	@Test
	public void drawerListsNavTitles() {
		MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
		String[] titles = activity.getResources().getStringArray(R.array.nav_titles);
		ListView drawerList = activity.findViewById(R.id.drawerList);
		assertEquals(titles.length, drawerList.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((DrawerItem) drawerList.getAdapter().getItem(i)).getTitle());
		}
	}
}
