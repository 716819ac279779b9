/*
 * Robolectric tests for the post detail screen, run against the service at the addresses the app
 * uses. The screen must show the post, its service unit and its replies, and must handle likes on
 * the post and on replies. The tests also cover reply publishing, photo download and viewing, and
 * the step from this screen to WY_FWJD and back into the suggestions list. open builds the screen
 * from an intent and waits until every reply row is a laid-out child of the list. row, tapLike and
 * background then work by child index and by the resource a background was inflated from. Each
 * test starts logged out until it calls login.
 */
package com.bravara.dating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.fragmenttabhost_njlg.R;
import com.bravara.ServerTest;
import com.bravara.main.ImageActivty;
import com.bravara.main.MainActivity;
import com.bravara.utils.HttpUtil;
import com.bravara.utils.ParseUtil;
import com.bravara.woyao.WY_FWJD;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * A fixed 360x800 dp screen. open's wait needs every reply to be a laid-out child, so all rows
 * must fit on this screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class JianYanXianCe_HuiFuTest extends ServerTest {

	/** Opens a post as JianYanXianCe does and waits until the post and all its replies show. */
	private static JianYanXianCe_HuiFu open(String infoId, String title, String author) {
		// The same extras the suggestions list puts on the intent, including the screen tag
		// "dtfwjdlb".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JianYanXianCe_HuiFu.class)
				.putExtra("InfoID", infoId).putExtra("Title", title).putExtra("BuserName", author)
				.putExtra("jmbz", "dtfwjdlb");
		JianYanXianCe_HuiFu a = Robolectric.buildActivity(JianYanXianCe_HuiFu.class, intent).setup().get();
		ListView list = (ListView) a.findViewById(R.id.jyxc_hf_listview);
		// Two conditions must hold: the title has arrived, and the child count equals the adapter
		// count. Row lookups by child index rely on the second.
		waitFor(() -> text(a, R.id.jyxc_hf_bt).length() > 0 && list.getAdapter() != null
				&& list.getChildCount() == list.getAdapter().getCount());
		return a;
	}



	/**
	 * The liked and unliked states are told apart by the drawable resource the background was
	 * created from.
	 */
	private static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/**
	 * The child index equals the adapter position only because open waits for all rows and the
	 * list is never scrolled.
	 */
	private static View row(JianYanXianCe_HuiFu a, int position) {
		return ((ListView) a.findViewById(R.id.jyxc_hf_listview)).getChildAt(position);
	}

	@Test
	public void showsThePostItsServiceUnitAndItsReplies() throws Exception {
		login("1001", "李明");
		JianYanXianCe_HuiFu a = open("3", "宿舍空调如何报修", "王芳");
		// The expected read count is taken from the server's own model of post 3 for user 1001,
		// not written as a constant.
		String reads = ParseUtil.getInfoMap(HttpUtil.sendGet(
				"http://service.example/sspwcf/SspService/getBaseModel/3/1001")).get("ReadCount");
		// The first text in the window is skipped, and the next nine cover the header, the counts,
		// the service unit, the body and the post's like count.
		assertEquals(Arrays.asList("宿舍空调如何报修", "王芳", "2026-10-12 12:03:00", "点击[" + reads + "]",
				"跟帖[2]", "服务单位：", "空调维修中心", "宿舍空调不制冷，请问应该通过什么渠道报修？", "0"),
				texts(a.findViewById(R.id.jyxc_hf_title).getRootView()).subList(1, 10));
		assertEquals(R.drawable.undianzan, background(a.findViewById(R.id.jyxc_hf_dz)));
		// Reply 6 is official and liked by 1001; reply 7 is 李明's own.
		View official = row(a, 0), plain = row(a, 1);
		// The padding spaces around the floor number and after the time are part of what the row
		// shows.
		assertEquals(Arrays.asList("空调维修中心", "   1F   ", "2026-10-12 14:24:00  ", "赞", "1"), texts(official));
		assertEquals(Arrays.asList("李明", "   2F   ", "2026-10-12 17:31:00  ", "赞", "0"), texts(plain));
		// A reply's body is loaded into a WebView, so its text is checked through the loaded data,
		// not through texts().
		assertEquals("我上周就是这样报修的，很快就有人来了。", shadowOf((WebView) plain.findViewById(
				R.id.jyxc_hf_item_content)).getLastLoadDataWithBaseURL().data);
		assertEquals(R.drawable.guanfang, background(official.findViewById(R.id.jyxc_hf_item_image)));
		assertEquals(R.drawable.back, background(plain.findViewById(R.id.jyxc_hf_item_image)));
		// The ticked box shows that the logged-in user 1001 has liked reply 6.
		assertTrue(((CheckBox) official.findViewById(R.id.jyxc_hf_item_checkBox)).isChecked());
		assertFalse(((CheckBox) plain.findViewById(R.id.jyxc_hf_item_checkBox)).isChecked());
		// The service unit's other three branches: both set, project only, neither.
		assertEquals("水电维修中心 给排水", text(open("2", "3号楼热水时有时无", "李明"), R.id.jyxc_hf_fwdw));
		assertEquals("校园绿化", text(open("10", "绿化带杂草丛生", "李明"), R.id.jyxc_hf_fwdw));
		assertEquals("", text(open("15", "快递点营业时间", "王芳"), R.id.jyxc_hf_fwdw));
		// A post the server doesn't know: no post to show, and the screen stays as it was.
		JianYanXianCe_HuiFu unknown = Robolectric.buildActivity(JianYanXianCe_HuiFu.class,
				new Intent().putExtra("InfoID", "999")).setup().get();
		waitFor(() -> ((ListView) unknown.findViewById(R.id.jyxc_hf_listview)).getAdapter() != null);
		settle(300);
		assertEquals("", text(unknown, R.id.jyxc_hf_bt));
	}

	@Test
	public void likingThePostAndTakingItBack() {
		login("1001", "李明");
		JianYanXianCe_HuiFu a = open("8", "宿管阿姨热心帮忙", "王芳");
		View dz = a.findViewById(R.id.jyxc_hf_dz);
		assertEquals("0", text(a, R.id.jyxc_hf_dzs));
		dz.performClick();
		// The count changes only after the server replies, so the test waits for it.
		waitFor(() -> text(a, R.id.jyxc_hf_dzs).equals("1"));
		assertEquals(R.drawable.dianzan, background(dz));
		// A fresh screen reads the like back from the server, which shows it was stored and not
		// just drawn.
		JianYanXianCe_HuiFu again = open("8", "宿管阿姨热心帮忙", "王芳");
		assertEquals("1", text(again, R.id.jyxc_hf_dzs));
		assertEquals(R.drawable.dianzan, background(again.findViewById(R.id.jyxc_hf_dz)));
		again.findViewById(R.id.jyxc_hf_dz).performClick();
		waitFor(() -> text(again, R.id.jyxc_hf_dzs).equals("0"));
		assertEquals(R.drawable.undianzan, background(again.findViewById(R.id.jyxc_hf_dz)));
		assertEquals("0", text(open("8", "宿管阿姨热心帮忙", "王芳"), R.id.jyxc_hf_dzs));
		// One's own post can't be liked.
		JianYanXianCe_HuiFu own = open("1", "建议延长图书馆开放时间", "李明");
		own.findViewById(R.id.jyxc_hf_dz).performClick();
		waitForToast("亲，自己不可以给自己点赞哦！");
		assertEquals("0", text(own, R.id.jyxc_hf_dzs));
		assertEquals(R.drawable.undianzan, background(own.findViewById(R.id.jyxc_hf_dz)));
	}

	/** Ticks or unticks a reply's box the app's way: a tap on the row, then on the box. */
	private static CheckBox tapLike(JianYanXianCe_HuiFu a, int position) {
		View row = row(a, position);
		((ListView) a.findViewById(R.id.jyxc_hf_listview)).performItemClick(row, position, position);
		CheckBox box = (CheckBox) row.findViewById(R.id.jyxc_hf_item_checkBox);
		box.performClick();
		return box;
	}

	@Test
	public void likingAReplyAndTakingItBack() throws Exception {
		login("1001", "李明");
		JianYanXianCe_HuiFu a = open("7", "寒假留校住宿怎么申请", "李明");
		assertEquals("0", text(row(a, 1), R.id.jyxc_hf_item_dzs));
		// The box is ticked right away on the tap, before any reply; the count follows later.
		assertTrue(tapLike(a, 1).isChecked());
		waitFor(() -> text(row(a, 1), R.id.jyxc_hf_item_dzs).equals("1"));
		JianYanXianCe_HuiFu again = open("7", "寒假留校住宿怎么申请", "李明");
		assertEquals("1", text(row(again, 1), R.id.jyxc_hf_item_dzs));
		assertTrue(((CheckBox) row(again, 1).findViewById(R.id.jyxc_hf_item_checkBox)).isChecked());
		// The tap is on the first screen a, whose row is still ticked from its own earlier tap, so
		// this is an unlike.
		assertFalse(tapLike(a, 1).isChecked());
		waitFor(() -> text(row(a, 1), R.id.jyxc_hf_item_dzs).equals("0"));
		assertEquals("0", text(row(open("7", "寒假留校住宿怎么申请", "李明"), 1), R.id.jyxc_hf_item_dzs));
		// Reply 2 is 李明's own: the like is refused, the box unticked, the count kept.
		JianYanXianCe_HuiFu own = open("1", "建议延长图书馆开放时间", "李明");
		CheckBox box = tapLike(own, 1);
		waitForToast("亲，自己不可以给自己点赞哦！");
		assertFalse(box.isChecked());
		settle(300);
		assertEquals("0", text(row(own, 1), R.id.jyxc_hf_item_dzs));
		// A like or unlike the server refuses (a reply it doesn't know) is undone once, with no new request.
		JianYanXianCe_HuiFu refused = open("3", "宿舍空调如何报修", "王芳");
		// Both rows get CID 999. Row 0 starts ticked (already liked), so its tap is an unlike; the
		// refusal re-ticks it, giving true. Row 1 starts unticked; its refused like leaves it
		// unticked, giving false.
		for (int position = 0; position < 2; position++) {
			((Map<String, String>) ((ListView) refused.findViewById(R.id.jyxc_hf_listview)).getAdapter()
					.getItem(position)).put("CID", "999");
			// Clearing first makes shownToastCount cover only this round. After the 300 ms settle,
			// a count of 1 shows the undo sent no second request.
			ShadowToast.reset();
			CheckBox refusedBox = tapLike(refused, position);
			waitForToast("点赞失败！");
			settle(300);
			assertEquals(1, ShadowToast.shownToastCount());
			assertEquals(position == 0, refusedBox.isChecked());
		}
	}

	@Test
	public void replyingNeedsLoginAndTextThenShowsTheReply() {
		// Slash, percent, question mark and full-width punctuation check that the text survives
		// the round trip unchanged.
		String reply = "B205/B206 的投影仪 100% 修好了? 谢谢！";
		JianYanXianCe_HuiFu a = open("11", "教室投影仪坏了找谁", "李明");
		((EditText) a.findViewById(R.id.jyxc_hf_gtnr)).setText(reply);
		a.findViewById(R.id.jyxc_hf_gtfb).performClick();
		// The checks run on the tap itself, so the toast is read without waiting.
		assertEquals("登陆之后才能进行回复！", toast());
		login("1001", "李明");
		JianYanXianCe_HuiFu b = open("11", "教室投影仪坏了找谁", "李明");
		EditText field = (EditText) b.findViewById(R.id.jyxc_hf_gtnr);
		b.findViewById(R.id.jyxc_hf_gtfb).performClick();
		assertEquals("回复内容不能为空！", toast());
		field.setText(reply);
		b.findViewById(R.id.jyxc_hf_gtfb).performClick();
		waitForToast("发布成功！！！");
		// A successful reply empties the input field.
		assertEquals("", field.getText().toString());
		ListView list = (ListView) b.findViewById(R.id.jyxc_hf_listview);
		// Two items with two children means the list was reloaded with the new reply laid out as
		// the second floor.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
		// The list is read back from the server (getReplayList): the text arrives intact.
		Map<?, ?> item = (Map<?, ?>) list.getAdapter().getItem(1);
		assertEquals(reply, item.get("CommentDes"));
		assertEquals(Arrays.asList("李明", "   2F   "), texts(row(b, 1)).subList(0, 2));
		assertEquals(reply, shadowOf((WebView) row(b, 1).findViewById(R.id.jyxc_hf_item_content))
				.getLastLoadDataWithBaseURL().data);
	}

	/**
	 * Native graphics decodes the real image bytes, so the 96x72 size below is the picture's true
	 * size.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void photosShowAndOpenInTheViewerOrToastWhenTheDownloadFails() throws Exception {
		JianYanXianCe_HuiFu one = open("4", "感谢王师傅及时修好水管", "李明");
		// Post 4 has one photo: the first slot shows and the second stays gone.
		waitFor(() -> one.findViewById(R.id.jyxc_hf_img1).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, one.findViewById(R.id.jyxc_hf_img2).getVisibility());
		JianYanXianCe_HuiFu a = open("2", "3号楼热水时有时无", "李明");
		ImageView image2 = (ImageView) a.findViewById(R.id.jyxc_hf_img2);
		waitFor(() -> image2.getVisibility() == View.VISIBLE);
		Bitmap shown = ((BitmapDrawable) image2.getDrawable()).getBitmap();
		assertEquals(96, shown.getWidth());
		assertEquals(72, shown.getHeight());
		// A picture the server doesn't have gives no bitmap.
		assertNull(JianYanXianCe_HuiFu.getBitmapFromServer("/upload/ssp/none.png"));
		// The picture can't be saved while /ydhq/bxxq is a plain file.
		File dir = new File(Environment.getExternalStorageDirectory(), "ydhq/bxxq");
		dir.getParentFile().mkdirs();
		assertTrue(dir.createNewFile());
		image2.performClick();
		waitForToast("加载图片失败！");
		assertNull(nextStarted(a));
		assertTrue(dir.delete());
		image2.performClick();
		// A one-slot array lets the lambda keep the intent it finds.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = nextStarted(a)) != null);
		assertEquals(ImageActivty.class.getName(), started[0].getComponent().getClassName());
		assertEquals("p2.png", started[0].getStringExtra("imagename"));
		assertTrue(new File(dir, "p2.png").length() > 0);
		ImageActivty viewer = Robolectric.buildActivity(ImageActivty.class, started[0]).setup().get();
		Bitmap big = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.image_picture)).getDrawable())
				.getBitmap();
		assertEquals(96, big.getWidth());
		assertEquals(72, big.getHeight());
	}

	@Test
	public void publishingANewPostNeedsLoginTitleAndContentThenHeadsTheList() {
		JianYanXianCe_HuiFu a = open("3", "宿舍空调如何报修", "王芳");
		// The publish button starts WY_FWJD with the tag "dtfwjdlbxq" and closes this screen.
		a.findViewById(R.id.jyxc_hf_fb).performClick();
		Intent intent = nextStarted(a);
		assertEquals(WY_FWJD.class.getName(), intent.getComponent().getClassName());
		assertEquals("dtfwjdlbxq", intent.getStringExtra("jmbz"));
		assertTrue(a.isFinishing());
		WY_FWJD w = Robolectric.buildActivity(WY_FWJD.class, intent).setup().get();
		EditText title = (EditText) w.findViewById(R.id.woyao_fwjd_title);
		EditText content = (EditText) w.findViewById(R.id.woyao_fwjd_content);
		View submit = w.findViewById(R.id.woyao_fwjd_submit);
		title.setText("图书馆门口增加自行车停放点");
		content.setText("图书馆门口自行车乱停，建议划定停放区域。");
		submit.performClick();
		// Not logged in yet, so the login toast wins even though both fields are filled.
		assertEquals("登陆之后才能发帖！", toast());
		login("1001", "李明");
		content.setText("");
		submit.performClick();
		assertEquals("标题和内容不能为空！", toast());
		// Without the reset, the earlier toast with the same text would pass the next check even
		// if no new toast were shown.
		ShadowToast.reset();
		content.setText("图书馆门口自行车乱停，建议划定停放区域。");
		title.setText("");
		submit.performClick();
		assertEquals("标题和内容不能为空！", toast());
		title.setText("图书馆门口增加自行车停放点");
		((RadioButton) w.findViewById(R.id.woyao_fwjd_ts)).setChecked(true);
		submit.performClick();
		waitForToast("发布成功！！！");
		// The screen closes only on the quoted "ok" reply.
		assertTrue(w.isFinishing());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_jyxc).performClick();
		waitFor(() -> main.findViewById(R.id.jyxc_listview) != null);
		ListView list = (ListView) main.findViewById(R.id.jyxc_listview);
		waitForRows(list);
		// The first row after the header views must be the post just published.
		Map<?, ?> first = (Map<?, ?>) list.getAdapter().getItem(list.getHeaderViewsCount());
		assertEquals("图书馆门口增加自行车停放点", first.get("Title"));
		assertEquals("投诉", first.get("TypeName"));
		assertEquals("李明", first.get("BuserName"));
	}
}
