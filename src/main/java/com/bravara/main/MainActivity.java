package com.bravara.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.example.fragmenttabhost_njlg.R;
import com.bravara.dating.ErShouShiChang;
import com.bravara.dating.HouQinDongTai;
import com.bravara.dating.JianYanXianCe;
import com.bravara.dating.ShiWuZhaoLing;
import com.bravara.denglu.DengLu;
import com.bravara.denglu.GeRenZhongXin;

/**
 * The launcher: four tabs for the lobby's screens, and 我的, which opens the user's page when logged
 * in, else the login screen.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	private TextView[] tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		tabs = new TextView[] { (TextView) findViewById(R.id.main_tab_hqdt),
				(TextView) findViewById(R.id.main_tab_jyxc),
				(TextView) findViewById(R.id.main_tab_essc),
				(TextView) findViewById(R.id.main_tab_swzl) };
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		findViewById(R.id.main_tab_wode).setOnClickListener(this);
		if (savedInstanceState == null) {
			onClick(tabs[0]);
		}
	}

	@Override
	public void onClick(View v) {
		Fragment fragment;
		switch (v.getId()) {
		case R.id.main_tab_hqdt:
			fragment = new HouQinDongTai();
			break;
		case R.id.main_tab_jyxc:
			fragment = new JianYanXianCe();
			break;
		case R.id.main_tab_essc:
			fragment = new ErShouShiChang();
			break;
		case R.id.main_tab_swzl:
			fragment = new ShiWuZhaoLing();
			break;
		default:
			SharedPreferences sp = getSharedPreferences("passwordFile", MODE_PRIVATE);
			boolean login = sp.getString("loginState", "").equals("true");
			startActivity(new Intent(this, login ? GeRenZhongXin.class : DengLu.class));
			return;
		}
		for (TextView tab : tabs) {
			tab.setBackgroundResource(tab == v ? R.drawable.btn_pm : 0);
		}
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_content, fragment).commit();
	}
}
