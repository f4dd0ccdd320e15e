/*
 * Shows the first-use guide screen. Its start button clears the stored first-use flag through
 * LoginManager, opens LoginActivity and finishes this screen, so Back does not lead to the guide
 * again.
 */
package com.privodex.daoyou.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.privodex.daoyou.R;
import com.privodex.daoyou.util.LoginManager;

/**
 * First-use guide: "开始使用" ends first use and opens login.
 */
public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		findViewById(R.id.guide_btn_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is saved before leaving, so a later launch that reads it routes to
				// login instead of this guide.
				LoginManager.getInstance(GuideActivity.this).saveFirstUse(false);
				startActivity(new Intent(GuideActivity.this, LoginActivity.class));
				finish();
			}
		});
	}
}
