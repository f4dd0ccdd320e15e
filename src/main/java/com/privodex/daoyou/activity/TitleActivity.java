package com.privodex.daoyou.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privodex.daoyou.R;

/**
 * Base screen with the shared title header of activity_title: subclasses put their content into
 * view_contenner through addView, below a header whose left button finishes the screen.
 */
public class TitleActivity extends BaseActivity {
	public Button btnLeft, btnRight;
	public TextView titleView;
	public View headerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The header, buttons and title are found in this layout, so a subclass that calls
		// setContentView again leaves these fields pointing at views no longer shown.
		setContentView(R.layout.activity_title);
		init();
	}

	private void init() {
		headerView = findViewById(R.id.header);
		btnLeft = (Button) findViewById(R.id.title_btn_left);
		btnRight = (Button) findViewById(R.id.title_btn_right);
		titleView = (TextView) findViewById(R.id.title_textview);

		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void addView(View view) {
		// Each call appends one more child to the container.
		LinearLayout contenner = (LinearLayout) findViewById(R.id.view_contenner);
		contenner.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	protected void showTitle(String title) {
		// titleView is set in init, so this works only after super.onCreate has run.
		titleView.setText(title);
	}
}
