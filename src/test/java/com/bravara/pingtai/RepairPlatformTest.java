/*
 * Drives the repair platform's screens in Robolectric against the test server: it logs in as users
 * with different roles, taps through the accept list, the order detail and its action menu, and
 * the completed list. After each action it checks what the screens show and, through order(), what
 * the server now holds for that order. The private helpers at the end open activities, fetch the
 * latest popup or started activity and read list columns. col and the item clicks at position 1
 * assume one header row ahead of the data rows.
 */
package com.bravara.pingtai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravara.ServerTest;
import com.bravara.adapter.CLAdapter;
import com.bravara.adapter.GSAdapter;
import com.bravara.main.ImageActivty;
import com.bravara.utils.HttpUtil;
import com.bravara.utils.ParseUtil;
import com.bravara.view.XListView;
import com.bravara.wode.WGXX_Check;
import com.example.fragmenttabhost_njlg.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The repair platform: the accept list, an order's 响应, 驳回, 派工 and 转单, and completion. */
@RunWith(RobolectricTestRunner.class)
public class RepairPlatformTest extends ServerTest {

	/**
	 * The reserved .invalid domain never resolves, so any request made with this address fails.
	 */
	private static final String UNREACHABLE = "http://no-such-host.invalid/";

	@Test
	public void acceptListTabsPagesSearchAndOpensDetail() throws Exception {
		login("1002", "张建国");
		WXFW_Accept a = open(WXFW_Accept.class, null);
		XListView list = a.findViewById(R.id.pingtai_wxfw_accept_listview);
		waitForRows(list);
		// The newest order leads the first page.
		assertEquals("60", col(list, "InfoID").get(0));
		loadMore(list);
		waitFor(() -> rowCount(list) == 20);
		// Twenty distinct ids across two pages show that the second page repeats none of the
		// first.
		assertEquals(20, new HashSet<String>(col(list, "InfoID")).size());
		// a refresh whose request fails shows no rows, not the page loaded last
		String url = address(a, "url", UNREACHABLE);
		pull(list);
		// The header returning to its idle label marks the end of the refresh attempt.
		waitFor(() -> header(list).equals("下拉刷新"));
		assertEquals(0, rowCount(list));
		address(a, "url", url);
		pull(list);
		// the time in which the list would take the release for a tap on the row under the finger
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> rowCount(list) == 10);
		// Neither refresh may have opened a detail screen.
		assertNull(nextStarted(a));
		// tabs and states pair by index; the third tab lists every state, so the loop covers only
		// the first two and the third is clicked afterwards.
		int[] tabs = { R.id.pingtai_wxfw_accept_dxy, R.id.pingtai_wxfw_accept_dpg, R.id.pingtai_wxfw_accept_all };
		String[] states = { "待响应", "待派工" };
		for (int t = 0; t < 2; t++) {
			click(a, tabs[t]);
			// the last filter's rows are gone while the tab's rows are fetched
			drag(list, 300, 200, 50, 50); // up the list, which scrolls it
			waitForRows(list);
			// All ten rows of a filtered tab carry that tab's state.
			assertEquals(Collections.nCopies(10, states[t]), col(list, "Bstate"));
		}
		click(a, tabs[2]);
		waitForRows(list);
		type(a, R.id.pingtai_wxfw_accept_ett, "BX2026112300");
		click(a, R.id.pingtai_wxfw_accept_search);
		// A serial one digit short finds nothing, so the search does not match on a prefix of the
		// full serial.
		assertEquals("未查找数据", toast());
		type(a, R.id.pingtai_wxfw_accept_ett, "BX20261123001");
		click(a, R.id.pingtai_wxfw_accept_search);
		assertEquals(Arrays.asList("60"), col(list, "InfoID"));
		// Position 1 is the first data row, just after the header.
		list.performItemClick(null, 1, 0);
		Intent next = started(a, WXFW_Accept_Detail.class);
		// The detail receives the order id and the "sl" state that marks it as opened from the
		// accept list.
		assertEquals("60", next.getStringExtra("InfoID"));
		assertEquals("sl", next.getStringExtra("state"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void detailShowsOrderLogAndPhotoWhoseTapOpensTheViewer_menuNeedsTheAcceptRole() {
		// This user lacks the accept role, so the detail shows but its action button is refused
		// further down.
		login("1001", "李明");
		WXFW_Accept_Detail d = detail("3");
		assertEquals("插座没电", text(d, R.id.pingtai_wxfw_accept_detail_content));
		assertEquals("电气照明", text(d, R.id.pingtai_wxfw_accept_detail_project));
		assertEquals("学生公寓区2号楼215", text(d, R.id.pingtai_wxfw_accept_detail_dept));
		assertEquals("13812340005", text(d, R.id.pingtai_wxfw_accept_detail_tel));
		ListView log = d.findViewById(R.id.pingtai_wxfw_accept_detail_listview);
		List<String> labels = new ArrayList<String>();
		// Each log row is built through getView so its state label can be read without scrolling
		// the list.
		for (int i = 0; i < log.getAdapter().getCount(); i++) {
			labels.add(text(log.getAdapter().getView(i, null, log), R.id.wode_baoxiu_detail_item_logstate));
		}
		assertEquals(Arrays.asList("报修", "审核", "响应", "派工", "维修中", "完工"), labels);
		ImageView img1 = d.findViewById(R.id.pingtai_wxfw_accept_detail_img1);
		// The photo loads asynchronously; the order has one photo, so the second image stays
		// hidden.
		waitFor(() -> img1.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, d.findViewById(R.id.pingtai_wxfw_accept_detail_img2).getVisibility());
		img1.performClick();
		// The viewer starts only after the tap's own work is done, so the test waits for it to be
		// queued.
		waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
		Intent viewer = started(d, ImageActivty.class);
		assertEquals("r3.png", viewer.getStringExtra("imagename"));
		ImageView picture = open(ImageActivty.class, viewer).findViewById(R.id.image_picture);
		// A decoded width of 96 shows that the viewer loaded the real image from the server.
		assertEquals(96, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

		click(d, R.id.pingtai_wxfw_accept_detail_cz);
		waitForToast("你没有受理权限");
		// With the accept role, order 3's menu shows dispatch but hides respond.
		login("1002", "张建国");
		View menu = menu(detail("3"));
		assertEquals(View.GONE, menu.findViewById(R.id.pingtai_wxfw_accept_cz_xy).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.pingtai_wxfw_accept_cz_pg).getVisibility());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void detailOfAnOrderThatCannotBeHadStaysAsLaidOutAndOffersNoActions() {
		login("1002", "张建国");
		WXFW_Accept_Detail d = open(WXFW_Accept_Detail.class,
				new Intent().putExtra("InfoID", "999").putExtra("state", "sl"));
		ListView log = d.findViewById(R.id.pingtai_wxfw_accept_detail_listview);
		waitFor(() -> log.getAdapter() != null);
		// settle lets any late work from the failed fetch run before the empty fields are checked.
		settle(500);
		assertEquals("", text(d, R.id.pingtai_wxfw_accept_detail_content));
		click(d, R.id.pingtai_wxfw_accept_detail_cz);
		settle(500);
		// For an order that cannot be loaded, the action button opens no menu at all.
		assertNull(popup());
		// a photo the server doesn't have
		assertNull(WXFW_Accept_Detail.getBitmapFromServer("/upload/rsp/missing.png"));
	}

	@Test
	public void respondPostsAndTheOrderLeavesAwaitingResponse() throws Exception {
		login("1002", "张建国");
		WXFW_Accept_Detail d = detail("60");
		View respond = menu(d).findViewById(R.id.pingtai_wxfw_accept_cz_xy);
		assertEquals(View.VISIBLE, respond.getVisibility());
		respond.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("响应成功");
		// After success the detail returns to the accept list, which is built here to look at the
		// awaiting-response tab.
		WXFW_Accept a = open(WXFW_Accept.class, started(d, WXFW_Accept.class));
		XListView list = a.findViewById(R.id.pingtai_wxfw_accept_listview);
		waitForRows(list);
		click(a, R.id.pingtai_wxfw_accept_dxy);
		waitForRows(list);
		// The newest order of the department: on the first page if it still awaited a response.
		assertFalse(col(list, "InfoID").contains("60"));
		// The server now holds the order as awaiting dispatch.
		assertEquals("待派工", order("60").get("Bstate"));
	}

	@Test
	public void rejectNeedsAReasonThenPostsIt() throws Exception {
		login("1002", "张建国");
		WXFW_Accept_Detail d = detail("59");
		View reject = menu(d).findViewById(R.id.pingtai_wxfw_accept_cz_bh);
		reject.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Confirming with an empty reason is refused with a toast.
		dialog.findViewById(R.id.pingtai_wxfw_accept_detail_zd_dialog_confirm).performClick();
		assertEquals("请填写驳回原因，亲", toast());
		reject.performClick();
		reason(dialog, "重复报修");
		waitForToast("驳回成功");
		// A successful reject leads back to the accept list.
		started(d, WXFW_Accept.class);
		// The server holds the order as rejected.
		assertEquals("已驳回", order("59").get("Bstate"));
	}

	@Test
	public void dispatchToTheTappedWorkerPutsTheOrderInHisCompletedList() {
		login("1002", "张建国");
		WXFW_Accept_Detail d = detail("45");
		menu(d).findViewById(R.id.pingtai_wxfw_accept_cz_pg).performClick();
		WXFW_Accept_Detail_PG pg = open(WXFW_Accept_Detail_PG.class, started(d, WXFW_Accept_Detail_PG.class));
		ListView workers = pg.findViewById(R.id.pingtai_wxfw_accept_detail_pg_listview);
		waitFor(() -> workers.getAdapter() != null);
		// The department has two repair workers.
		assertEquals(2, workers.getAdapter().getCount());
		// findViewById returns the first matching view, so this reads the first row's name.
		assertEquals("王强", text(pg, R.id.pingtai_wxfw_accept_detail_pg_name));
		// Taps the second worker, position 1, who is logged in below to see the order.
		workers.performItemClick(workers.getAdapter().getView(1, null, workers), 1, 1);
		waitForToast("派工成功");
		// a department without repair workers
		WXFW_Accept_Detail_PG none = open(WXFW_Accept_Detail_PG.class,
				new Intent().putExtra("AcceptDept", "D04"));
		ListView noWorkers = none.findViewById(R.id.pingtai_wxfw_accept_detail_pg_listview);
		waitFor(() -> noWorkers.getAdapter() != null);
		assertEquals(0, noWorkers.getAdapter().getCount());
		// The dispatch screen went back to the accept list once it succeeded.
		started(pg, WXFW_Accept.class);
		login("1004", "刘军");
		XListView list = open(WXFW_Completed.class, null).findViewById(R.id.pingtai_wxfw_completed_listview);
		waitForRows(list);
		// The dispatched order 45 now leads the worker's completed list, ahead of 31.
		assertEquals(Arrays.asList("45", "31"), col(list, "InfoID"));
	}

	@Test
	public void transferNeedsAReasonThenMovesTheOrderToTheChosenDepartment() throws Exception {
		login("1002", "张建国");
		WXFW_Accept_Detail d = detail("58");
		menu(d).findViewById(R.id.pingtai_wxfw_accept_cz_zd).performClick();
		WXFW_Accept_Detail_ZD zd = open(WXFW_Accept_Detail_ZD.class, started(d, WXFW_Accept_Detail_ZD.class));
		ListView depts = zd.findViewById(R.id.pingtai_wxfw_accept_detail_zd_listview);
		waitFor(() -> depts.getAdapter() != null);
		// Three departments are offered as transfer targets.
		assertEquals(3, depts.getAdapter().getCount());
		depts.performItemClick(depts.getAdapter().getView(1, null, depts), 1, 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.pingtai_wxfw_accept_detail_zd_dialog_confirm).performClick();
		// As with reject, an empty reason is refused before anything is posted.
		assertEquals("请填写转单原因，亲", toast());
		reason(dialog, "属土建");
		waitForToast("转单成功");
		started(zd, WXFW_Accept.class);
		Map<String, String> order = order("58");
		// The order now belongs to the chosen department and waits for its response again.
		assertEquals("D02", order.get("AcceptDept"));
		assertEquals("待响应", order.get("Bstate"));
	}

	@Test
	public void completedListSearchPagesNeedsTheRoleAndCompletes() throws Exception {
		// 赵立新 manages 土建 (repair-sl only) and took order 64 himself
		login("1007", "赵立新");
		WXFW_Completed manager = open(WXFW_Completed.class, null);
		XListView his = manager.findViewById(R.id.pingtai_wxfw_completed_listview);
		waitForRows(his);
		// Only order 64 is on this manager's completed list.
		assertEquals(Arrays.asList("64"), col(his, "InfoID"));
		his.performItemClick(null, 1, 0);
		// Without the completion role, tapping an order is refused with a toast instead of opening
		// it.
		waitForToast("你没有完工权限");
		login("1003", "王强");
		WXFW_Completed c = open(WXFW_Completed.class, null);
		XListView list = c.findViewById(R.id.pingtai_wxfw_completed_listview);
		waitForRows(list);
		assertEquals("30", col(list, "InfoID").get(0));
		// a page whose request fails adds no rows, and is asked for again
		String url = address(c, "url", UNREACHABLE);
		loadMore(list);
		// The footer returning to its idle label marks the end of the failed page; no rows were
		// added.
		waitFor(() -> footer(list).equals("查看更多"));
		assertEquals(10, rowCount(list));
		address(c, "url", url);
		loadMore(list);
		// The retried page brings the three remaining orders: 10 + 3 = 13.
		waitFor(() -> rowCount(list) == 13);
		pull(list);
		// Pulling down reloads from the first page, back to ten rows.
		waitFor(() -> rowCount(list) == 10);
		type(c, R.id.pingtai_wxfw_completed_ett, "BX2026103100");
		click(c, R.id.pingtai_wxfw_completed_search);
		assertEquals("未查找数据", toast());
		type(c, R.id.pingtai_wxfw_completed_ett, "BX20261031001");
		click(c, R.id.pingtai_wxfw_completed_search);
		// Only the full serial finds order 28, as with the accept search.
		assertEquals(Arrays.asList("28"), col(list, "InfoID"));
		list.performItemClick(null, 1, 0);
		waitFor(() -> shadowOf(c).peekNextStartedActivity() != null);
		WXFW_Completed_detail wg = open(WXFW_Completed_detail.class, started(c, WXFW_Completed_detail.class));
		ListView states = wg.findViewById(R.id.pingtai_wxfw_completed_detail_listview);
		waitFor(() -> states.getAdapter() != null);
		// The completion detail lists three state rows.
		assertEquals(3, states.getAdapter().getCount());
		assertEquals("完工", text(wg, R.id.pingtai_wxfw_completed_detail_state));
		assertEquals("BX20261031001", text(wg, R.id.pingtai_wxfw_completed_detail_bserial));
		// Material name, quantity and hours are filled in before confirming.
		type(wg, R.id.pingtai_wxfw_completed_detail_clmc, "浮球阀");
		type(wg, R.id.pingtai_wxfw_completed_detail_clsl, "1");
		type(wg, R.id.pingtai_wxfw_completed_detail_gs, "2.5");
		click(wg, R.id.pingtai_wxfw_completed_detail_confirm);
		waitForToast("完工成功");
		XListView back = open(WXFW_Completed.class, started(wg, WXFW_Completed.class))
				.findViewById(R.id.pingtai_wxfw_completed_listview);
		waitForRows(back);
		// The completed order leaves the list.
		assertFalse(col(back, "InfoID").contains("28"));
		WGXX_Check check = open(WGXX_Check.class, new Intent().putExtra("InfoID", "28"));
		ListView rows = check.findViewById(R.id.wode_baoxiu_check_wgxx_listview);
		// The check screen first shows the hours adapter; its material button swaps in the
		// materials adapter.
		waitFor(() -> rows.getAdapter() instanceof GSAdapter);
		// The first hours row pairs the worker's name with the 2.5 hours entered above.
		assertEquals("王强 2.5", cells(rows, 0));
		click(check, R.id.wode_baoxiu_check_wgxx_cl);
		waitFor(() -> rows.getAdapter() instanceof CLAdapter);
		assertEquals("浮球阀 1", cells(rows, 0));
	}

	/**
	 * Callers pass null where the screen needs no extras.
	 */
	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The detail as the accept list opens it, once the order and its log are shown. */
	private static WXFW_Accept_Detail detail(String infoId) {
		WXFW_Accept_Detail d = open(WXFW_Accept_Detail.class,
				new Intent().putExtra("InfoID", infoId).putExtra("state", "sl"));
		ListView log = d.findViewById(R.id.pingtai_wxfw_accept_detail_listview);
		// Waiting on both the adapter and non-empty content means both the log and the order
		// itself have arrived.
		waitFor(() -> log.getAdapter() != null && text(d, R.id.pingtai_wxfw_accept_detail_content).length() > 0);
		return d;
	}

	/** Taps the action button and returns the menu it opens. */
	private static View menu(WXFW_Accept_Detail d) {
		click(d, R.id.pingtai_wxfw_accept_detail_cz);
		// popup() may return a window from an earlier screen, so it must also be showing.
		waitFor(() -> popup() != null && popup().isShowing());
		return popup().getContentView();
	}

	/**
	 * The latest popup of the whole application, or null when none has been shown.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static Intent started(Activity from, Class<?> cls) {
		Intent intent = nextStarted(from);
		// Fails unless the next started activity is of the expected class; the intent is returned
		// so the next screen can be built from it.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static void reason(Dialog dialog, String reason) {
		((TextView) dialog.findViewById(R.id.pingtai_wxfw_accept_detail_zd_dialog_reason)).setText(reason);
		dialog.findViewById(R.id.pingtai_wxfw_accept_detail_zd_dialog_confirm).performClick();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}



	private static String cells(ListView list, int i) {
		View row = list.getAdapter().getView(i, null, list);
		// Reads a check row's name and value cells, joined by a space, for example a material and
		// its quantity.
		return text(row, R.id.wode_baoxiu_check_wgxx_item_name) + " " + text(row, R.id.wode_baoxiu_check_wgxx_item_value);
	}

	private static List<String> col(ListView list, String key) {
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < rowCount(list); i++) {
			// Position 1 + i skips the one header row; toString lets any value type compare as
			// text.
			values.add(((Map<?, ?>) list.getAdapter().getItem(1 + i)).get(key).toString());
		}
		return values;
	}

	private static Map<String, String> order(String infoId) throws Exception {
		// Reads the order straight from the server, bypassing the screens, as a map of fields such
		// as Bstate and AcceptDept.
		return ParseUtil.getInfoMap(HttpUtil.sendGet("http://repair.example/rspwcf/RspService/getRepairbyID/" + infoId));
	}


}
