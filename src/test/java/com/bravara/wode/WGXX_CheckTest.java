/*
 * Drives a repair order (InfoID 1) as user 1005 through the read-only detail screen ("cx") to its
 * completion screen, WGXX_Check. The detail log's 完工信息 link starts that screen. The Intent it
 * starts is taken with nextStarted and built by hand, because Robolectric only records started
 * activities. The test then walks the completion screen's hours rows (GSAdapter), its material
 * rows (CLAdapter) and its four photos. It also pins repeated taps: a second materials tap empties
 * the rows while a touch still lands on a drawn row, and a double photo tap must still end with
 * all four images shown.
 */
package com.bravara.wode;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravara.ServerTest;
import com.bravara.adapter.CLAdapter;
import com.bravara.adapter.GSAdapter;
import com.bravara.pingtai.WXFW_Accept_Detail;
import com.example.fragmenttabhost_njlg.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WGXX_CheckTest extends ServerTest {

	@Test
	public void completionEntryOfTheLogOpensTheOrdersHoursMaterialsAndPhotos() {
		login("1005", "王芳");
		WXFW_Accept_Detail d = Robolectric.buildActivity(WXFW_Accept_Detail.class,
				new Intent().putExtra("InfoID", "1").putExtra("state", "cx")).setup().get();
		ListView log = d.findViewById(R.id.pingtai_wxfw_accept_detail_listview);
		waitFor(() -> log.getAdapter() != null);
		// Log row 4's check link is hidden; row 5's link reads 完工信息 and is the one that leads on.
		assertEquals(View.GONE, check(log, 4).getVisibility());
		TextView done = check(log, 5);
		assertEquals("完工信息", done.getText().toString());
		done.performClick();
		Intent intent = nextStarted(d);
		assertEquals("1", intent.getStringExtra("InfoID"));
		WGXX_Check c = Robolectric.buildActivity(WGXX_Check.class, intent).setup().get();
		ListView rows = c.findViewById(R.id.wode_baoxiu_check_wgxx_listview);
		waitFor(() -> rows.getAdapter() instanceof GSAdapter);
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("王强", row(rows, 0).get("UserName"));
		assertEquals("2", row(rows, 0).get("WorkHours"));
		c.findViewById(R.id.wode_baoxiu_check_wgxx_cl).performClick();
		// The adapter swap alone is not enough: the touch below needs child 1 laid out, so this
		// also waits for two drawn rows.
		waitFor(() -> rows.getAdapter() instanceof CLAdapter && rows.getChildCount() == 2);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("水龙头", row(rows, 0).get("Material_Name"));
		assertEquals("2", row(rows, 1).get("Material_Num"));
		// Tapped again, the tab empties its rows: a tap on a row still drawn must not fail.
		c.findViewById(R.id.wode_baoxiu_check_wgxx_cl).performClick();
		View shown = rows.getChildAt(1);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// DOWN then UP at x 10 and the vertical middle of the second drawn row makes a tap on
			// that row.
			MotionEvent event = MotionEvent.obtain(0, 0, action, 10, shown.getTop() + shown.getHeight() / 2, 0);
			rows.dispatchTouchEvent(event);
			event.recycle();
		}
		View photos = c.findViewById(R.id.wode_baoxiu_check_wgxx_pic);
		photos.performClick();
		photos.performClick(); // again, while the first tap's photos are still coming
		int[] images = { R.id.wode_baoxiu_check_wgxx_img1, R.id.wode_baoxiu_check_wgxx_img2,
				R.id.wode_baoxiu_check_wgxx_img3, R.id.wode_baoxiu_check_wgxx_img4 };
		for (int id : images) {
			waitFor(() -> c.findViewById(id).getVisibility() == View.VISIBLE);
		}
		// Once all four photos show, the list is hidden in their place.
		assertEquals(View.GONE, rows.getVisibility());
		photos.performClick(); // the photos go with their lists until they come again
		for (int id : images) {
			assertEquals(View.GONE, c.findViewById(id).getVisibility());
		}
		for (int id : images) {
			waitFor(() -> c.findViewById(id).getVisibility() == View.VISIBLE);
		}
	}

	private static TextView check(ListView log, int i) {
		// Builds log row i fresh from the adapter, with no recycled view, so the row need not be
		// on screen.
		return (TextView) log.getAdapter().getView(i, null, log).findViewById(R.id.wode_baoxiu_detail_item_check);
	}

	private static Map<?, ?> row(ListView list, int i) {
		return (Map<?, ?>) list.getAdapter().getItem(i);
	}
}
