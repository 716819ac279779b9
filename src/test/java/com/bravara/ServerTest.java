package com.bravara;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in campus server for the app's tests, and waits the way the app's screens
 * work: worker threads post their results to the main looper.
 */
public abstract class ServerTest {

	@BeforeClass
	public static void startServer() {
		campus.CampusServer.ensureRunning();
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting");
	}

	/** Waits until the list shows rows beyond its own header and footer views. */
	public static void waitForRows(ListView list) {
		waitFor(() -> list.getAdapter() != null && rowCount(list) > 0);
	}

	public static int rowCount(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Writes the login that DengLu keeps, as a successful login does. */
	public static void login(String id, String name) {
		RuntimeEnvironment.getApplication().getSharedPreferences("passwordFile", Context.MODE_PRIVATE)
				.edit().putString("loginState", "true").putString("id", id).putString("name", name)
				.putString("Nickname", name).commit();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static void waitForToast(String text) {
		waitFor(() -> text.equals(toast()));
	}

	public static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Taps the list's footer, its last footer view, which loads more. */
	public static void loadMore(ListView list) {
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
	}

	/** Pulls the list down by 200 px at its top and lets go, starting below a news carousel. */
	public static void pull(ListView list) {
		drag(list, 250, 450, 450);
	}

	/** Puts a finger on the view at the first height, moves it through the next ones, lifts it at the last. */
	public static void drag(View view, int... heights) {
		for (int i = 0; i < heights.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == heights.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(0, 0, action, 50, heights[i], 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	/** The text of the list's pull header, "正在刷新..." while a refresh runs. */
	public static String header(ListView list) {
		ViewGroup header = (ViewGroup) list.getAdapter().getView(0, null, list);
		return ((TextView) ((ViewGroup) header.getChildAt(0)).getChildAt(0)).getText().toString();
	}

	/** The text of the list's load-more footer, "正在加载..." while a page loads. */
	public static String footer(ListView list) {
		return ((TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getText().toString();
	}

	/** Runs the main looper for the given time, for replies that leave the screen as it is. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/**
	 * Points a screen's request address elsewhere, and returns the one it had: the stand-in serves
	 * the whole JVM and can't be stopped or slowed for one test.
	 */
	public static String address(Activity activity, String name, String url) throws Exception {
		Field field = activity.getClass().getDeclaredField(name);
		field.setAccessible(true);
		String had = (String) field.get(activity);
		field.set(activity, url);
		return had;
	}

	/** Every text shown in the view tree, in order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE || view.isLaidOut() && view.getHeight() == 0) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
