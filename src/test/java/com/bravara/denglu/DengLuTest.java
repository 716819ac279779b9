/*
 * Exercises the login screen DengLu and the user page GeRenZhongXin in Robolectric against the
 * test server from ServerTest. Each test types into the fields, taps a button, builds the next
 * screen from the intent nextStarted returns, then checks the passwordFile preferences and which
 * screens finish. Login answers arrive asynchronously, so results are awaited with waitFor and
 * waitForToast instead of being read right after the click.
 */
package com.bravara.denglu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bravara.ServerTest;
import com.bravara.main.MainActivity;
import com.bravara.pingtai.FWJD_Ranking;
import com.bravara.pingtai.WXFW_Accept;
import com.bravara.pingtai.WXFW_Completed;
import com.bravara.wode.WoDe_BaoXiu;
import com.bravara.wode.WoDe_ErShouShiChang;
import com.bravara.wode.WoDe_FaTie;
import com.bravara.wode.WoDe_WorkRecord;
import com.example.fragmenttabhost_njlg.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DengLuTest extends ServerTest {

	/**
	 * setup() takes the activity through create, start and resume, so its views exist and its
	 * listeners are wired before a test touches them.
	 */
	private static DengLu open() {
		return Robolectric.buildActivity(DengLu.class).setup().get();
	}

	/** Types the user and password into the login screen and taps 登录. */
	private static void logIn(DengLu activity, String user, String password) {
		((TextView) activity.findViewById(R.id.denglu_zhanghao2)).setText(user);
		((TextView) activity.findViewById(R.id.denglu_mima2)).setText(password);
		activity.findViewById(R.id.denglu_button).performClick();
	}

	/**
	 * The preferences file the login writes its state into; tests read it back to see what a login
	 * stored or left out.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("passwordFile", Context.MODE_PRIVATE);
	}


	/**
	 * nextStarted yields null when nothing was started, so this throws NullPointerException in
	 * that case and the test fails.
	 */
	private static String started(Activity activity) {
		return nextStarted(activity).getComponent().getClassName();
	}

	@Test
	public void rightPasswordLogsInAndOpensTheUsersPage() {
		// A device without a mobile radio: it has no TYPE_MOBILE network info.
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		DengLu activity = open();
		logIn(activity, "student", "123456");
		// The first screen started is LoadingActivity; building it from that intent lets the test
		// watch it close later.
		Intent loading = nextStarted(activity);
		assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
		LoadingActivity shown = Robolectric.buildActivity(LoadingActivity.class, loading).setup().get();
		waitForToast("登录成功!");
		SharedPreferences sp = prefs();
		assertEquals("true", sp.getString("loginState", null));
		assertEquals("1001", sp.getString("id", null));
		assertEquals("李明", sp.getString("name", null));
		assertEquals("学生", sp.getString("type", null));
		assertEquals("小明", sp.getString("Nickname", null));
		// The remember box is left unticked here, so no password may be stored.
		assertNull(sp.getString("password", null));
		// Only the shape is checked: a four-digit year, then two-digit month, day, hour, minute
		// and second joined by dashes, a space and colons.
		assertTrue(sp.getString("time", "").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("LOGIN_SUCCESS", sent.getAction());
		assertEquals("1001", sent.getStringExtra("id"));
		assertEquals("李明", sent.getStringExtra("name"));
		assertEquals(GeRenZhongXin.class.getName(), started(activity));
		// The login screen closes at once while the loading screen stays open; after 1.5 s of
		// main-looper time its delayed close has run.
		assertTrue(activity.isFinishing());
		assertFalse(shown.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(shown.isFinishing());
	}

	@Test
	public void wrongPasswordOrUnreachableServerWritesNoLogin() throws Exception {
		DengLu activity = open();
		logIn(activity, "student", "654321");
		waitForToast("用户名或密码错误!");
		// Unreachable server: the stand-in serves the whole JVM and can't be stopped for one test,
		// and the login path is percent-encoded, so no user name makes the server fail. The
		// screen's own server address is pointed at a host that doesn't exist instead: the request
		// then really fails, loginServer catches it and message 2 follows.
		address(activity, "NanJingyuming", "http://no-such-host.invalid");
		logIn(activity, "student", "123456");
		waitForToast("请检查您的网络！");
		// Neither the wrong password nor the failed request may leave a login state or id behind,
		// and the screen stays open for another try.
		assertNull(prefs().getString("loginState", null));
		assertNull(prefs().getString("id", null));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void loggingOutFromTheUsersPageLeadsToTheLoginWithTheRememberedUser() {
		DengLu first = open();
		((CheckBox) first.findViewById(R.id.denglu_jizhumima)).performClick();
		// The remember box was ticked just before, so this login should keep the user name and
		// password for the next visit.
		logIn(first, "student", "123456");
		// The screen finishes only once the asynchronous login has succeeded, so this wait orders
		// the steps after it.
		waitFor(first::isFinishing);
		GeRenZhongXin page = Robolectric.buildActivity(GeRenZhongXin.class).setup().get();
		page.findViewById(R.id.grzx_logout).performClick();
		assertTrue(page.isFinishing());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With nobody logged in after the logout, this tab is expected to start the login screen
		// rather than the user page.
		main.findViewById(R.id.main_tab_wode).performClick();
		Intent login = nextStarted(main);
		assertEquals(DengLu.class.getName(), login.getComponent().getClassName());
		DengLu second = Robolectric.buildActivity(DengLu.class, login).setup().get();
		CheckBox remember = (CheckBox) second.findViewById(R.id.denglu_jizhumima);
		assertTrue(remember.isChecked());
		assertEquals("student", text(second, R.id.denglu_zhanghao2));
		assertEquals("123456", text(second, R.id.denglu_mima2));
		// Unticking the box before logging in again must drop the stored user, which a fresh login
		// screen then shows as empty fields.
		remember.performClick();
		second.findViewById(R.id.denglu_button).performClick();
		waitFor(second::isFinishing);
		DengLu third = open();
		assertFalse(((CheckBox) third.findViewById(R.id.denglu_jizhumima)).isChecked());
		assertEquals("", text(third, R.id.denglu_zhanghao2));
		assertEquals("", text(third, R.id.denglu_mima2));
	}

	@Test
	public void usersPageShowsTheNameAndOpensEachEntry() {
		// Puts user 1001 into the logged-in state through the base class, skipping the login
		// screen.
		login("1001", "李明");
		GeRenZhongXin page = Robolectric.buildActivity(GeRenZhongXin.class).setup().get();
		assertEquals("李明", text(page, R.id.grzx_name));
		// entries and screens are paired by index, so both arrays must keep the same length and
		// order.
		int[] entries = { R.id.grzx_baoxiu, R.id.grzx_essc, R.id.grzx_fatie, R.id.grzx_workrecord,
				R.id.grzx_accept, R.id.grzx_completed, R.id.grzx_ranking };
		Class<?>[] screens = { WoDe_BaoXiu.class, WoDe_ErShouShiChang.class, WoDe_FaTie.class,
				WoDe_WorkRecord.class, WXFW_Accept.class, WXFW_Completed.class, FWJD_Ranking.class };
		for (int i = 0; i < entries.length; i++) {
			page.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), started(page));
		}
		page.findViewById(R.id.grzx_back).performClick();
		assertTrue(page.isFinishing());
	}
}
