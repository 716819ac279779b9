/*
 * Exercises the signed-in user's own screens: repairs, market posts, posts and replies, and the
 * work record tabs. It also covers what those screens do without a login. Each list is compared
 * row for row with a direct read of the same server URLs through HttpUtil and ParseUtil, so the
 * screen must show exactly the server's pages in order. The helpers work in data-row positions and
 * add the header count only where the ListView needs real positions. Load-more, refresh, tab
 * switches and failed or late network replies are each checked to leave the list holding only the
 * rows of the current page 1 or of pages loaded in order.
 */
package com.bravara.wode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravara.ServerTest;
import com.bravara.dating.ErShouShiChang_XX;
import com.bravara.dating.JianYanXianCe_HuiFu;
import com.bravara.denglu.DengLu;
import com.bravara.pingtai.WXFW_Accept_Detail;
import com.bravara.utils.HttpUtil;
import com.bravara.utils.ParseUtil;
import com.bravara.view.XListView;
import com.example.fragmenttabhost_njlg.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WoDeTest extends ServerTest {

	/**
	 * List URLs under this base add their own path parts and end with the page number.
	 */
	private static final String RSP = "http://repair.example/rspwcf/RspService/";

	/** A fresh read of a server list through the app's own HttpUtil and ParseUtil. */
	private static List<Object> read(String... urls) throws Exception {
		// Pages are joined in the order given, so read(url + 1, url + 2) is what a list shows
		// after one load-more. A failed fetch gives "", on which ParseUtil throws and fails the
		// test.
		List<Object> rows = new ArrayList<Object>();
		for (String url : urls) {
			rows.addAll(ParseUtil.getInfoList2(HttpUtil.sendGet(url)));
		}
		return rows;
	}

	/** The rows the list shows, without its own header and footer. */
	private static List<Object> rows(ListView list) {
		// Offsets by the header count so index 0 is the first data row. rowCount is used as the
		// number of data rows, so the footer is never read.
		List<Object> rows = new ArrayList<Object>();
		for (int i = 0; i < rowCount(list); i++) {
			rows.add(list.getAdapter().getItem(list.getHeaderViewsCount() + i));
		}
		return rows;
	}

	/** Taps a row at its real position (header included) and returns the screen it starts. */
	private static Intent tap(Activity activity, ListView list, int row) {
		// performItemClick takes the adapter position, which counts headers. The row view is built
		// fresh because the row may be off screen.
		int position = list.getHeaderViewsCount() + row;
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		return nextStarted(activity);
	}

	/** Taps the footer, which loads more, and waits until it is done loading. */
	private static void more(ListView list) {
		loadMore(list);
		// The footer goes back to 查看更多 when loading ends; that text is the signal waited for.
		waitFor(() -> "查看更多".equals(footer(list)));
	}

	/** Pulls the list down at its top and lets go, then waits until it is refreshed. */
	private static void refresh(ListView list) {
		pull(list);
		// Right after the release the header must read 正在刷新..., which proves the pull started a
		// refresh; 下拉刷新 marks its end.
		assertEquals("正在刷新...", header(list));
		waitFor(() -> "下拉刷新".equals(header(list)));
	}

	/** Puts a finger on the row that the list shows as its child i, and takes it off the list. */
	private static void touch(ListView list, int i) {
		View row = list.getChildAt(i);
		// CANCEL, not UP, so no click is made: only the press reaches the list, at x 50 and the
		// row's vertical middle.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL }) {
			MotionEvent event = MotionEvent.obtain(0, 0, action, 50, row.getTop() + row.getHeight() / 2, 0);
			list.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	/**
	 * Touch mode, as on a phone: out of it the list selects a row, and a reload keeps that row on
	 * top, above the idle refresh header, so a pull at the top could not refresh.
	 */
	@Before
	public void touchMode() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	@Test
	public void ownPagesWithoutLoginOpenTheLoginScreen() {
		// Each screen is opened with no login; the toast record is reset first so toast() reads
		// this screen's message.
		for (Class<? extends Activity> screen : List.of(WoDe_BaoXiu.class, WoDe_ErShouShiChang.class,
				WoDe_FaTie.class)) {
			ShadowToast.reset();
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			assertEquals(DengLu.class.getName(), nextStarted(activity).getComponent().getClassName());
			assertEquals("请先登录!", toast());
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void myRepairsPageAndOpenReadOnly() throws Exception {
		login("1001", "李明");
		// The page number is appended last: url + 1 is page 1.
		String url = RSP + "myrepairedlist/1001/all/";
		WoDe_BaoXiu activity = Robolectric.buildActivity(WoDe_BaoXiu.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.wode_baoxiu_listview);
		waitForRows(list);
		assertEquals(read(url + 1), rows(list));
		more(list);
		// After one load-more the list holds pages 1 and 2 together, 19 rows with this data.
		assertEquals(19, rowCount(list));
		assertEquals(read(url + 1, url + 2), rows(list));
		refresh(list);
		// A refresh goes back to page 1 alone and drops the second page.
		assertEquals(read(url + 1), rows(list));
		// The row is read before the tap so the started Intent can be matched against this row's
		// own InfoID.
		Map<?, ?> row = (Map<?, ?>) rows(list).get(2);
		Intent intent = tap(activity, list, 2);
		assertEquals(WXFW_Accept_Detail.class.getName(), intent.getComponent().getClassName());
		assertEquals(row.get("InfoID"), intent.getStringExtra("InfoID"));
		assertEquals("cx", intent.getStringExtra("state"));
		WXFW_Accept_Detail detail = Robolectric.buildActivity(WXFW_Accept_Detail.class, intent).setup().get();
		TextView content = (TextView) detail.findViewById(R.id.pingtai_wxfw_accept_detail_content);
		waitFor(() -> row.get("Bcontent").equals(content.getText().toString()));
		// Opened in state cx, the detail keeps the view with id pingtai_wxfw_accept_detail_cz
		// hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.pingtai_wxfw_accept_detail_cz).getVisibility());
		detail.findViewById(R.id.pingtai_wxfw_accept_detail_back).performClick();
		assertTrue(detail.isFinishing());
		// Back only finishes the detail; no other screen is started.
		assertNull(nextStarted(detail));
	}

	@Test
	public void myMarketPostsOpenTheirDetails() throws Exception {
		login("1001", "李明");
		String url = "http://repair.example/dshwcf/DshService/Mygetmarketlist/1001/";
		WoDe_ErShouShiChang activity = Robolectric.buildActivity(WoDe_ErShouShiChang.class).setup().get();
		assertEquals("我的出售求购", ((TextView) activity.findViewById(R.id.wode_baoxiu_title)).getText().toString());
		ListView list = (ListView) activity.findViewById(R.id.wode_baoxiu_listview);
		waitForRows(list);
		more(list);
		// Row 11 is the last of the 12 rows, so the tap works on a row that load-more added.
		assertEquals(12, rowCount(list));
		assertEquals(read(url + 1, url + 2), rows(list));
		Map<?, ?> row = (Map<?, ?>) rows(list).get(11);
		Intent intent = tap(activity, list, 11);
		assertEquals(ErShouShiChang_XX.class.getName(), intent.getComponent().getClassName());
		ErShouShiChang_XX detail = Robolectric.buildActivity(ErShouShiChang_XX.class, intent).setup().get();
		TextView title = (TextView) detail.findViewById(R.id.essc_xx_bt);
		waitFor(() -> row.get("Title").equals(title.getText().toString()));
	}

	@Test
	public void myPostsAndRepliesEachListTheirOwnRowsFromPageOne() throws Exception {
		login("1001", "李明");
		String url = "http://repair.example/sspwcf/SspService/mysspinfolist/1001/all/";
		WoDe_FaTie activity = Robolectric.buildActivity(WoDe_FaTie.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.wode_fatie_listview);
		TextView title = (TextView) activity.findViewById(R.id.wode_fatie_title);
		waitForRows(list);
		// The list type sits just before the page number: ft/1 for 我的发帖, gt/1 for 我的跟帖.
		assertEquals(read(url + "ft/1"), rows(list));
		more(list); // now on page 2: the tabs must start again from page 1
		// The tab switch comes after a load-more, so the new tab must start from page 1 and must
		// not keep the old tab's rows.
		activity.findViewById(R.id.wode_fatie_wdgt).performClick();
		touch(list, 3); // the other tab's rows are not there yet
		assertEquals("我的跟帖", title.getText().toString());
		waitForRows(list);
		assertEquals(read(url + "gt/1"), rows(list));
		activity.findViewById(R.id.wode_fatie_wdft).performClick();
		assertEquals("我的发帖", title.getText().toString());
		waitForRows(list);
		assertEquals(read(url + "ft/1"), rows(list));
		Map<?, ?> row = (Map<?, ?>) rows(list).get(1);
		// The started Intent carries both the InfoID and the Title of the tapped row.
		Intent intent = tap(activity, list, 1);
		assertEquals(JianYanXianCe_HuiFu.class.getName(), intent.getComponent().getClassName());
		assertEquals(row.get("InfoID"), intent.getStringExtra("InfoID"));
		assertEquals(row.get("Title"), intent.getStringExtra("Title"));
	}

	@Test
	public void aFailedRefreshEmptiesTheListAndEndsThePull() throws Exception {
		login("1001", "李明");
		for (Class<? extends Activity> screen : List.of(WoDe_BaoXiu.class, WoDe_ErShouShiChang.class,
				WoDe_FaTie.class)) {
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			ListView list = (ListView) activity.findViewById(
					screen == WoDe_FaTie.class ? R.id.wode_fatie_listview : R.id.wode_baoxiu_listview);
			waitForRows(list);
			more(list);
			// The screen's url is pointed at a host under .invalid, which never resolves. The
			// refresh must then empty the list, and refresh() checks that the header still returns
			// to 下拉刷新.
			address(activity, "url", "http://no-such-host.invalid/");
			refresh(list);
			assertEquals(0, rowCount(list));
		}
	}

	@Test
	public void myPostsThatComeAfterMyRepliesWereShownAreDropped() throws Exception {
		login("1001", "李明");
		String url = "http://repair.example/sspwcf/SspService/mysspinfolist/1001/all/";
		WoDe_FaTie activity = Robolectric.buildActivity(WoDe_FaTie.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.wode_fatie_listview);
		waitForRows(list);
		List<Object> replies = read(url + "gt/1");
		// ServerSocket(0) takes any free port. The screen's refresh of its posts is accepted here
		// but not answered until the replies tab shows its rows.
		try (ServerSocket slow = new ServerSocket(0)) {
			// A refresh of my posts that the network holds until my replies are shown.
			slow.setSoTimeout(10000);
			address(activity, "url", "http://localhost:" + slow.getLocalPort() + "/");
			pull(list);
			Socket held = slow.accept();
			held.setSoTimeout(10000);
			BufferedReader request = new BufferedReader(new InputStreamReader(held.getInputStream()));
			// Reads the request headers up to the blank line, so the request is fully received
			// before the tab switch.
			while (!request.readLine().isEmpty()) {
			}
			activity.findViewById(R.id.wode_fatie_wdgt).performClick();
			waitFor(() -> replies.equals(rows(list)));
			// The held answer carries the real posts page, so the screen gets valid rows and must
			// drop them only because they come late.
			byte[] posts = HttpUtil.sendGet(url + "ft/1").getBytes("UTF-8");
			// Content-Length plus Connection: close let the client read the body and stop.
			// shutdownOutput then ends the stream.
			held.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + posts.length
					+ "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
			held.getOutputStream().write(posts);
			held.shutdownOutput();
			// read() blocks until the client closes its side, that is after it read the posts.
			// settle(500) gives the screen time to act on them before the checks.
			request.read(); // the screen has read the posts and closed
			settle(500);
		}
		// The late posts must neither switch the title back nor replace the reply rows.
		assertEquals("我的跟帖", ((TextView) activity.findViewById(R.id.wode_fatie_title)).getText().toString());
		assertEquals(replies, rows(list));
	}

	@Test
	public void workRecordTabsLoadPageByPageThroughTheirOwnTasks() throws Exception {
		login("1003", "王强");
		WoDe_WorkRecord activity = Robolectric.buildActivity(WoDe_WorkRecord.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.wode_workrecord_listview);
		TextView title = (TextView) activity.findViewById(R.id.wode_workrecord_title);
		// Tabs, titles and server list names line up by index.
		int[] tabs = { R.id.wode_workrecord_gzjl, R.id.wode_workrecord_kq, R.id.wode_workrecord_dhhf };
		String[] names = { "工作记录", "考勤", "电话回访" };
		String[] lists = { "workrecordlist", "kaoqinglist", "phonechecklist" };
		for (int i = 0; i < tabs.length; i++) {
			activity.findViewById(tabs[i]).performClick();
			assertEquals(names[i], title.getText().toString());
			// Each task shows a progress dialog until its rows are handed over.
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			String url = RSP + lists[i] + "/1003/";
			assertEquals(read(url + 1), rows(list));
			more(list);
			// More than ten rows shows that the second page added rows to the first.
			assertTrue(rowCount(list) > 10);
			assertEquals(read(url + 1, url + 2), rows(list));
			refresh(list);
			assertEquals(read(url + 1), rows(list));
		}
		// A tab whose rows don't come shows none, not the rows of the tab before.
		address(activity, "url_basic", "http://no-such-host.invalid/");
		activity.findViewById(tabs[0]).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, rowCount(list));
	}
}
