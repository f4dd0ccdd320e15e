/*
 * Builds a dialog pinned to the bottom of the screen, as wide as the display, with a light dim
 * behind it. Its rows are added at run time above a fixed cancel entry. The constructor inflates
 * the layout and wires cancel before sizing the window, so addItem can be called any time after
 * construction.
 */
package com.privodex.daoyou.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privodex.daoyou.R;

public class BottomDialog extends Dialog {

	private Context mContext;
	private LinearLayout layout_add;


	public BottomDialog(Context context) {
		super(context, R.style.BottomDialog);
		this.mContext = context;
		init();
		setProperty();
	}


	private void init() {
		setContentView(R.layout.bottom_dialog);
		layout_add = (LinearLayout) findViewById(R.id.layout_add);
		findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}


	/**
	 * 添加一行
	 * @param text：行名称
	 * @param l：点击事件
	 */
	public void addItem(String text, View.OnClickListener l) {
		// Each call inflates a fresh row with no parent, so rows appear in call order. The
		// listener is set on the whole row and does not dismiss the dialog by itself.
		LinearLayout child = (LinearLayout) View.inflate(mContext, R.layout.item_bottom_dialog, null);
		TextView textView = (TextView) child.findViewById(R.id.textview);
		textView.setText(text);
		layout_add.addView(child);
		child.setOnClickListener(l);
	}


	private void setProperty() {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		Display d = window.getWindowManager().getDefaultDisplay();
		// The dim of 0.3 covers the screen behind the dialog, and touching outside the dialog
		// cancels it.
		lp.dimAmount = 0.3f;
		lp.width = d.getWidth() * 1;
		window.setAttributes(lp);
		window.setGravity(Gravity.BOTTOM);
		setCanceledOnTouchOutside(true);
	}
}
