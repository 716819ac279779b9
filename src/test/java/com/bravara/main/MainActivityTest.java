/*
 * Launches MainActivity and checks that the first tab's list fills from the server with a page of
 * ten rows, the first having ID 15.
 */
package com.bravara.main;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.example.fragmenttabhost_njlg.R;
import com.bravara.ServerTest;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTest {

	@Test
	public void launcherShowsTheFirstTabsNewsFromTheServer() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.hqdt_listview);
		waitForRows(list);
		assertEquals(10, rowCount(list));
		// getItem is offset by getHeaderViewsCount, so the first data row is read rather than a
		// header.
		Map<?, ?> first = (Map<?, ?>) list.getAdapter().getItem(list.getHeaderViewsCount());
		assertEquals("15", first.get("ID"));
	}
}
