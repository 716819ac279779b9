package com.bravara.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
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
	private Fragment[] fragments = { new HouQinDongTai(), new JianYanXianCe(),
			new ErShouShiChang(), new ShiWuZhaoLing() };
	private Fragment shown;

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

	/**
	 * Each tab's fragment is made once; switching detaches the shown one and attaches the chosen
	 * one, so its view is built anew (and loads again) while the fragment stays with the activity:
	 * a load that ends after the switch still finds its activity.
	 */
	@Override
	public void onClick(View v) {
		int index;
		switch (v.getId()) {
		case R.id.main_tab_hqdt:
			index = 0;
			break;
		case R.id.main_tab_jyxc:
			index = 1;
			break;
		case R.id.main_tab_essc:
			index = 2;
			break;
		case R.id.main_tab_swzl:
			index = 3;
			break;
		default:
			SharedPreferences sp = getSharedPreferences("passwordFile", MODE_PRIVATE);
			boolean login = sp.getString("loginState", "").equals("true");
			startActivity(new Intent(this, login ? GeRenZhongXin.class : DengLu.class));
			return;
		}
		Fragment fragment = fragments[index];
		if (fragment == shown) {
			return;
		}
		for (TextView tab : tabs) {
			tab.setBackgroundResource(tab == v ? R.drawable.btn_pm : 0);
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (shown != null) {
			transaction.detach(shown);
		}
		if (fragment.isDetached()) {
			transaction.attach(fragment);
		} else {
			transaction.add(R.id.main_content, fragment);
		}
		shown = fragment;
		transaction.commit();
	}
}
