/*
 * Shows the logged-in name and opens one screen per entry. onCreate wires every entry view to
 * onClick, which maps the view's id to a screen class and starts it. The back entry, any unknown
 * id and logout close this screen instead.
 */
package com.bravara.denglu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.fragmenttabhost_njlg.R;
import com.bravara.pingtai.FWJD_Ranking;
import com.bravara.pingtai.WXFW_Accept;
import com.bravara.pingtai.WXFW_Completed;
import com.bravara.wode.WoDe_BaoXiu;
import com.bravara.wode.WoDe_ErShouShiChang;
import com.bravara.wode.WoDe_FaTie;
import com.bravara.wode.WoDe_WorkRecord;

/**
 * 个人中心: the user's name and an entry to each of the user's screens.
 */
public class GeRenZhongXin extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gerenzhongxin);
		((TextView) findViewById(R.id.grzx_name)).setText(getSharedPreferences(
				"passwordFile", MODE_PRIVATE).getString("name", ""));
		int[] entries = { R.id.grzx_back, R.id.grzx_baoxiu, R.id.grzx_essc, R.id.grzx_fatie,
				R.id.grzx_workrecord, R.id.grzx_accept, R.id.grzx_completed, R.id.grzx_ranking, R.id.grzx_logout };
		for (int entry : entries) {
			findViewById(entry).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		Class<?> screen;
		switch (v.getId()) {
		case R.id.grzx_baoxiu:
			screen = WoDe_BaoXiu.class;
			break;
		case R.id.grzx_essc:
			screen = WoDe_ErShouShiChang.class;
			break;
		case R.id.grzx_fatie:
			screen = WoDe_FaTie.class;
			break;
		case R.id.grzx_workrecord:
			screen = WoDe_WorkRecord.class;
			break;
		case R.id.grzx_accept:
			screen = WXFW_Accept.class;
			break;
		case R.id.grzx_completed:
			screen = WXFW_Completed.class;
			break;
		case R.id.grzx_ranking:
			screen = FWJD_Ranking.class;
			break;
		// Writing "false" means MainActivity's 我的 tab, which only accepts "true", opens the login
		// screen next time.
		case R.id.grzx_logout:
			// DengLu's remembered name and password stay for the next login.
			getSharedPreferences("passwordFile", MODE_PRIVATE).edit().putString("loginState", "false").commit();
			finish();
			return;
		// grzx_back has no case of its own and ends up here.
		default:
			finish();
			return;
		}
		// Only the cases that set screen reach this line; the others return first.
		startActivity(new Intent(this, screen));
	}
}
