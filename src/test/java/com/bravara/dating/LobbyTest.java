/*
 * Robolectric tests for the four lobby tabs: suggestions, market, lost and found, and news. Each
 * test starts from a new MainActivity and works against the service addresses the app uses.
 * openTab taps a tab and waits for its list and first rows. row waits for a position to scroll
 * into view. The check helpers drive paging: load-more from the footer, pull-to-refresh at the
 * top, and offline or failing requests. Failures come from the connectivity shadow or from a
 * global ProxySelector that serverDown swaps in and always restores. Page size is taken to be 10:
 * a fresh or refreshed list has exactly 10 rows.
 */
package com.bravara.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fragmenttabhost_njlg.R;
import com.bravara.ServerTest;
import com.bravara.main.MainActivity;
import com.bravara.utils.HttpUtil;
import com.bravara.utils.ParseUtil;
import com.bravara.view.XListView;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The lobby's four tabs, run from the launcher against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LobbyTest extends ServerTest {

	/**
	 * JUnit builds a new instance for each test, so each test gets its own MainActivity.
	 */
	private MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

	private XListView openTab(int tab, int list) {
		main.findViewById(tab).performClick();
		// The tab's fragment view may not exist right after the click, so the test waits for the
		// list before casting it.
		waitFor(() -> main.findViewById(list) != null);
		XListView view = (XListView) main.findViewById(list);
		waitForRows(view);
		return view;
	}

	private static View row(ListView list, int position) {
		// The child index is relative to the first visible row, so the position must be on screen
		// first.
		waitFor(() -> list.getLastVisiblePosition() >= position);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The first rows' type icons are the ones their rows' types name. */
	private static void assertIcons(ListView list, int iconId, Function<Map<?, ?>, Integer> icon) {
		// Only the first three rows after the header views are checked.
		for (int p = list.getHeaderViewsCount(); p < list.getHeaderViewsCount() + 3; p++) {
			ImageView view = (ImageView) row(list, p).findViewById(iconId);
			// The cast to Integer makes both sides objects, so assertEquals compares two Integers
			// rather than a mix of Integer and int.
			assertEquals(icon.apply((Map<?, ?>) list.getAdapter().getItem(p)), (Integer) resId(view.getDrawable()));
		}
	}

	/** Taps a row and opens the detail screen it starts, once its title shows. */
	private Activity openDetail(ListView list, int row, Class<? extends Activity> detail) {
		// The row index counts from the first data row, past the header views; the id passed is 0.
		int position = list.getHeaderViewsCount() + row;
		list.performItemClick(row(list, position), position, 0);
		// The detail screen is built from the very intent the tap started.
		Activity activity = Robolectric.buildActivity(detail, nextStarted(main)).setup().get();
		// Both detail screens use the same title id, so one wait serves both.
		waitFor(() -> text(activity, R.id.essc_xx_bt).length() > 0);
		return activity;
	}

	private static int resId(android.graphics.drawable.Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	/** Runs the steps while each request whose URL holds the path fails, as when the server is down. */
	private static void serverDown(String path, Runnable steps) {
		ProxySelector proxies = ProxySelector.getDefault();
		// Each URI containing the path makes select throw, so that request fails. Every other URI
		// goes to the saved selector.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if (uri.toString().contains(path)) {
					throw new IllegalStateException("server down");
				}
				return proxies.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			steps.run();
		} finally {
			ProxySelector.setDefault(proxies);
		}
	}

	/** A refresh that fails empties the list and stops: the next pull brings back page 1. */
	static void checkFailedRefresh(XListView list, String path) {
		// The failing pull leaves zero rows, not the old ones.
		serverDown(path, () -> {
			pull(list);
			waitFor(() -> rowCount(list) == 0);
		});
		// pulled below the emptied list's footer, since the footer takes the touches it gets
		drag(list, 300, 500, 500);
		// With the server reachable again, the pull brings back exactly one page of 10.
		waitFor(() -> rowCount(list) == 10);
	}

	/**
	 * After an offline pull has started the pages over, loads one more page and checks that no row
	 * comes twice: rows that the pull kept would come back under it.
	 */
	private static void checkLoadMoreAfterOfflinePull(XListView list, String key) {
		loadMore(list);
		// The footer returns to "查看更多" only once the load is over.
		waitFor(() -> footer(list).equals("查看更多"));
		// Set.add returns false on a repeat, so one duplicate key fails the test.
		Set<Object> keys = new HashSet<>();
		for (int r = 0; r < rowCount(list); r++) {
			assertTrue(keys.add(((Map<?, ?>) list.getAdapter().getItem(list.getHeaderViewsCount() + r)).get(key)));
		}
	}

	/** Taps the carousel of the activity's news tab once it is built, and returns what that starts. */
	private static Intent tapCarousel(Activity activity) {
		waitFor(() -> activity.findViewById(R.id.adv_pager) != null
				&& ((ChildViewPager) activity.findViewById(R.id.adv_pager)).getAdapter() != null);
		View pager = activity.findViewById(R.id.adv_pager);
		// Down and up at the same height with no move acts as a tap.
		drag(pager, 50, 50);
		return nextStarted(activity);
	}

	/** Load-more from the footer appends page 2; pulling down at the top brings back page 1. */
	static void checkLoadMoreThenRefresh(XListView list, String url) throws Exception {
		// The expected total is page 1's 10 rows plus page 2's rows fetched directly. For example,
		// url + 2 ends in "/2", and if that page has 5 rows the total is 15.
		int total = 10 + ParseUtil.getInfoList2(HttpUtil.sendGet(url + 2)).size();
		loadMore(list);
		waitFor(() -> rowCount(list) == total);
		// A refresh replaces the appended rows with page 1 alone.
		pull(list);
		waitFor(() -> rowCount(list) == 10);
	}

	@Test
	public void newsCarouselShowsTheServersPicturesAndATapOpensThatNews() {
		XListView list = openTab(R.id.main_tab_hqdt, R.id.hqdt_listview);
		ChildViewPager pager = (ChildViewPager) main.findViewById(R.id.adv_pager);
		ViewGroup dots = (ViewGroup) main.findViewById(R.id.viewGroup);
		waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0
				&& ((ImageView) pager.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
		// Three pictures give three pages and three dots.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		// Moving to page 1 moves the selected dot from the first dot to the second.
		pager.setCurrentItem(1);
		assertEquals(R.drawable.dot_none, resId(dots.getChildAt(0).getBackground()));
		assertEquals(R.drawable.dot_selected, resId(dots.getChildAt(1).getBackground()));

		drag(pager, 50, 50);
		Intent intent = nextStarted(main);
		assertEquals(MyWebView.class.getName(), intent.getComponent().getClassName());
		// A tap on the second picture opens news 14.
		assertEquals("http://campus-service.example/dshwcf/DshService/GetNewsInfoList/14",
				intent.getStringExtra("url"));
		// back from another tab the carousel starts at its first picture, and a tap opens that one
		openTab(R.id.main_tab_essc, R.id.freelook_listview);
		openTab(R.id.main_tab_hqdt, R.id.hqdt_listview);
		// Back on the news tab, the carousel is at its first picture, which opens news 15.
		assertEquals("http://campus-service.example/dshwcf/DshService/GetNewsInfoList/15",
				tapCarousel(main).getStringExtra("url"));
		// opened without its pictures, the carousel is empty, and a tap on it opens nothing
		Intent[] started = { intent };
		serverDown("getPiclist",
				() -> started[0] = tapCarousel(Robolectric.buildActivity(MainActivity.class).setup().get()));
		assertNull(started[0]);
	}

	@Test
	public void newsListPagesRefreshesAndATapGreysTheRowAndOpensIt() throws Exception {
		XListView list = openTab(R.id.main_tab_hqdt, R.id.hqdt_listview);
		// list header, carousel header, then the rows: the header views don't take clicks
		assertFalse(list.getAdapter().isEnabled(0));
		assertFalse(list.getAdapter().isEnabled(1));
		assertFalse(list.getAdapter().isEnabled(list.getAdapter().getCount() - 1));
		int position = list.getHeaderViewsCount();
		View row = row(list, position);
		list.performItemClick(row, position, 0);
		TextView title = (TextView) row.findViewById(R.id.xinwen_biaoti);
		assertEquals("元旦期间食堂营业时间安排", title.getText().toString());
		// A tapped row's title turns gray.
		assertEquals(main.getResources().getColor(R.color.gray), title.getCurrentTextColor());
		assertEquals("http://campus-service.example/dshwcf/DshService/GetNewsInfoList/15",
				nextStarted(main).getStringExtra("url"));
		checkLoadMoreThenRefresh(list, "http://campus-service.example/dshwcf/DshService/getpagelist/");
	}

	@Test
	public void newsLoadsThatFailStopAndShowNoStaleRows() {
		XListView list = openTab(R.id.main_tab_hqdt, R.id.hqdt_listview);
		serverDown("getpagelist", () -> {
			// The failing load-more ends with the footer back to "查看更多" and the 10 rows kept.
			loadMore(list);
			waitFor(() -> "查看更多".equals(((TextView) list.getAdapter()
					.getView(list.getAdapter().getCount() - 1, null, list)).getText().toString()));
		});
		assertEquals(10, rowCount(list));
		// the page that failed is the one the next load-more brings
		loadMore(list);
		// 15 rows means the failed page 2 (5 rows) was the page this load brought.
		waitFor(() -> rowCount(list) == 15);
		checkFailedRefresh(list, "getpagelist");
	}

	@Test
	public void newsPageShowsTheNewsAndBackCloses() {
		Intent intent = new Intent(main, MyWebView.class)
				.putExtra("url", "http://campus-service.example/dshwcf/DshService/GetNewsInfoList/12")
				.putExtra("name", "新闻公告");
		MyWebView page = Robolectric.buildActivity(MyWebView.class, intent).setup().get();
		assertEquals("新闻公告", ((TextView) page.findViewById(R.id.webview_title)).getText().toString());
		WebView web = (WebView) page.findViewById(R.id.mywebview);
		// The page loads its HTML asynchronously, so the test waits for the first load.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// The HTML must carry the title, time, source, click count and body paragraph together.
		assertTrue(html, html.contains("校园班车运行时刻表（冬季）") && html.contains("2026-11-21 11:00:00")
				&& html.contains("来源:交通服务中心") && html.contains("点击量:") && html.contains("<p>校园班车"));
		page.findViewById(R.id.webview_fanhui).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void suggestionsShowTypeIconsAndATapCountsAReadAndOpensThePost() throws Exception {
		XListView list = openTab(R.id.main_tab_jyxc, R.id.jyxc_listview);
		int[] icons = { R.drawable.ffffff_05, R.drawable.ffffff_07, R.drawable.ffffff_12, R.drawable.ffffff_13 };
		String types = "咨询建议投诉表扬";
		// Each type name is two characters, so indexOf over the joined string divided by 2 gives
		// the icon index. For example "建议" is at index 2, giving 1 and ffffff_07; "表扬" is at 6,
		// giving 3.
		assertIcons(list, R.id.jyxc_item_lx, item -> icons[types.indexOf((String) item.get("TypeName")) / 2]);
		int position = list.getHeaderViewsCount() + 1;
		Map<?, ?> item = (Map<?, ?>) list.getAdapter().getItem(position);
		String model = "http://service.example/sspwcf/SspService/getBaseModel/" + item.get("InfoID") + "/0";
		// The read count is taken from the server before the tap, then compared after it.
		int reads = Integer.parseInt(ParseUtil.getInfoMap(HttpUtil.sendGet(model)).get("ReadCount"));
		list.performItemClick(row(list, position), position, 0);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent intent = nextStarted(main);
		assertEquals(JianYanXianCe_HuiFu.class.getName(), intent.getComponent().getClassName());
		assertEquals(item.get("InfoID"), intent.getStringExtra("InfoID"));
		assertEquals(reads + 1, Integer.parseInt(ParseUtil.getInfoMap(HttpUtil.sendGet(model)).get("ReadCount")));

		// the server refuses the read of a post it doesn't know: nothing opens
		((Map<String, String>) list.getAdapter().getItem(position)).put("InfoID", "999");
		list.performItemClick(row(list, position), position, 0);
		waitForToast("请检查网络！！！");
		assertNull(nextStarted(main));
		// a pull while offline ends its header and starts the pages over, so the next pull refreshes
		ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		var online = manager.getActiveNetworkInfo();
		// Loading page 2 first means a pull that kept old rows would show up as duplicates in the
		// next check.
		loadMore(list);
		waitFor(() -> rowCount(list) > 10);
		// With no active network, the pull only toasts and resets paging.
		shadowOf(manager).setActiveNetworkInfo(null);
		pull(list);
		waitForToast("请检查网络！");
		shadowOf(manager).setActiveNetworkInfo(online);
		checkLoadMoreAfterOfflinePull(list, "InfoID");
		Object shown = list.getAdapter();
		pull(list);
		// A successful pull sets a new adapter object, so the change of identity marks its end.
		waitFor(() -> list.getAdapter() != shown);
		checkLoadMoreThenRefresh(list, "http://campus-service.example/sspwcf/SspService/sspbaseinfolist/all/");
	}

	@Test
	public void marketShowsItsIconsAndATapShowsEveryField() throws Exception {
		XListView list = openTab(R.id.main_tab_essc, R.id.freelook_listview);
		// MarketType "0" maps to the sale icon; any other value maps to the wanted icon.
		assertIcons(list, R.id.essc_item_lx, item -> "0".equals(item.get("MarketType")) ? R.drawable.cs : R.drawable.qg);
		Activity xx = openDetail(list, 0, ErShouShiChang_XX.class);
		assertEquals("出售插线板", text(xx, R.id.essc_xx_bt));
		assertEquals("出售", text(xx, R.id.essc_xx_lx));
		assertEquals("18元", text(xx, R.id.essc_xx_jg));
		assertEquals("陈浩", text(xx, R.id.essc_xx_xm));
		assertEquals("13812340006", text(xx, R.id.essc_xx_dh));
		assertEquals("2785218", text(xx, R.id.essc_xx_qq));
		assertEquals("东区5号楼", text(xx, R.id.essc_xx_dz));
		// A field the item lacks shows empty.
		assertEquals("", text(xx, R.id.essc_xx_email));
		// a price with cents shows as the server gives it
		Intent intent = new Intent(main, ErShouShiChang_XX.class).putExtra("ID", "10");
		Activity cents = Robolectric.buildActivity(ErShouShiChang_XX.class, intent).setup().get();
		waitFor(() -> text(cents, R.id.essc_xx_jg).length() > 0);
		// The price is shown with its cents and the 元 suffix, as the server gives it.
		assertEquals("35.5元", text(cents, R.id.essc_xx_jg));
		// an item the server no longer has: once its load is over, its page stays empty
		Activity gone = Robolectric.buildActivity(ErShouShiChang_XX.class, intent.putExtra("ID", "99")).setup().get();
		settle(1000);
		assertEquals("", text(gone, R.id.essc_xx_bt));
		checkLoadMoreThenRefresh(list, "http://service.example/dshwcf/DshService/getmarketlist/");
	}

	@Test
	public void lostAndFoundShowsItsIconsAndATapShowsEveryField() throws Exception {
		XListView list = openTab(R.id.main_tab_swzl, R.id.freelook_listview);
		assertIcons(list, R.id.essc_item_lx, item -> "0".equals(item.get("LgType")) ? R.drawable.bs : R.drawable.zl);
		// The third data row is opened here: index 2 after the headers.
		Activity xx = openDetail(list, 2, ShiWuZhaoLing_XX.class);
		assertEquals("捡到充电宝", text(xx, R.id.essc_xx_bt));
		assertEquals("招领", text(xx, R.id.essc_xx_lx));
		assertEquals("李明", text(xx, R.id.essc_xx_xm));
		assertEquals("13812340001", text(xx, R.id.essc_xx_dh));
		assertEquals("", text(xx, R.id.essc_xx_dz));
		checkLoadMoreThenRefresh(list, "http://campus.example/dshwcf/DshService/getlostlist/");
		checkFailedRefresh(list, "getlostlist");
	}


	@Test
	public void withoutANetworkTheListsSayCheckTheNetwork() {
		ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);
		// The market tab's toast uses an ASCII exclamation mark and the other two a full-width
		// one, so each text is matched exactly.
		String[] toasts = { "请检查网络！", "请检查网络!", "请检查网络！" };
		int[] tabs = { R.id.main_tab_jyxc, R.id.main_tab_essc, R.id.main_tab_swzl };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			waitForToast(toasts[i]);
			// The reset keeps one tab's toast from satisfying the next tab's wait.
			org.robolectric.shadows.ShadowToast.reset();
		}
	}

	/** Offline, load-more and refresh say check the network and stop; online, the page that failed comes. */
	@Test
	public void marketAndLostAndFoundLoadsOfflineStopAndLoseNoPage() {
		ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		int[] tabs = { R.id.main_tab_essc, R.id.main_tab_swzl };
		String[] toasts = { "请检查网络!", "请检查网络！" };
		// Row counts after page 2 loads: 16 on the market tab and 14 on lost and found.
		int[] totals = { 16, 14 };
		for (int i = 0; i < tabs.length; i++) {
			XListView list = openTab(tabs[i], R.id.freelook_listview);
			shadowOf(manager).setActiveNetworkInfo(null);
			// Offline, load-more only toasts. The next online load-more must then bring the page
			// that failed.
			loadMore(list);
			waitForToast(toasts[i]);
			shadowOf(manager).setActiveNetworkInfo(network);
			int total = totals[i];
			loadMore(list);
			waitFor(() -> rowCount(list) == total);
			shadowOf(manager).setActiveNetworkInfo(null);
			org.robolectric.shadows.ShadowToast.reset();
			// The offline pull toasts and starts the pages over. checkLoadMoreAfterOfflinePull
			// then checks that no row comes twice.
			pull(list);
			waitForToast(toasts[i]);
			shadowOf(manager).setActiveNetworkInfo(network);
			checkLoadMoreAfterOfflinePull(list, "ID");
			pull(list);
			// An online pull leaves exactly one page.
			waitFor(() -> rowCount(list) == 10);
		}
	}

	@Test
	public void eachTabShowsItsScreen() {
		int[][] tabs = { { R.id.main_tab_jyxc, R.id.jyxc_listview }, { R.id.main_tab_essc, R.id.freelook_listview },
				{ R.id.main_tab_swzl, R.id.freelook_listview }, { R.id.main_tab_hqdt, R.id.hqdt_listview } };
		// The suggestions tab's first title is not checked (null), so it only has to open with
		// rows.
		String[] firstTitles = { null, "出售插线板", "捡到手表", "元旦期间食堂营业时间安排" };
		for (int i = 0; i < tabs.length; i++) {
			XListView list = openTab(tabs[i][0], tabs[i][1]);
			if (firstTitles[i] != null) {
				Map<?, ?> first = (Map<?, ?>) list.getAdapter().getItem(list.getHeaderViewsCount());
				assertEquals(firstTitles[i], first.get("Title"));
			}
		}
	}
}
