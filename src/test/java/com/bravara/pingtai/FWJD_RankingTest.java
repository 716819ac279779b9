/*
 * Opens the ranking from the user page and checks the five departments it lists, in order, cell by
 * cell.
 */
package com.bravara.pingtai;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.example.fragmenttabhost_njlg.R;
import com.bravara.ServerTest;
import com.bravara.denglu.GeRenZhongXin;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FWJD_RankingTest extends ServerTest {

	@Test
	public void rankingFromTheUsersPageListsDepartmentsByOfficialReplies() {
		login("1001", "李明");
		GeRenZhongXin page = Robolectric.buildActivity(GeRenZhongXin.class).setup().get();
		page.findViewById(R.id.grzx_ranking).performClick();
		Intent intent = nextStarted(page);
		assertEquals(FWJD_Ranking.class.getName(), intent.getComponent().getClassName());
		FWJD_Ranking ranking = Robolectric.buildActivity(FWJD_Ranking.class, intent).setup().get();
		ListView list = (ListView) ranking.findViewById(R.id.pingtai_fwjd_ranking_listview);
		// getChildCount counts row views that are laid out, so this waits until the adapter exists
		// and all five rows are on screen.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() == 5);
		// Ties (one reply each) go to the department that answered last.
		String[][] rows = { { "1", "水电维修中心", "4", "2026-11-03 22:21:00" },
				{ "2", "膳食服务中心", "3", "2026-10-30 20:45:00" }, { "3", "宿舍管理中心", "2", "2026-10-22 21:16:00" },
				{ "4", "物业管理中心", "1", "2026-10-26 22:16:00" }, { "5", "空调维修中心", "1", "2026-10-12 14:24:00" } };
		for (int i = 0; i < rows.length; i++) {
			// texts gives a row's cells in order: rank, department, reply count and last reply
			// time.
			assertEquals(Arrays.asList(rows[i]), texts(list.getChildAt(i)));
		}
	}
}
