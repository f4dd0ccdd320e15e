/*
 * Stand-in for the custom SweetAlertDialog: a plain dialog built in code with a message and
 * buttons. Kind 1: exit confirmation (text from setTishiDesc); kind 2: notice on the current
 * orders; kind 3: order steps, setType 1 notice on entering an order, 2 arrival, 3 begin,
 * 4 finish. The click event gets 0 for cancel and 1 for confirm; the kind 1 cancel only closes.
 */
package com.attr.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SweetAlertDialog extends Dialog {
	private int kind;
	private clickEvent event;
	private TextView messageView;
	private Button cancelButton, confirmButton;

	public interface clickEvent {
		void click(int type);
	}

	public SweetAlertDialog(Context context, int kind) {
		super(context);
		this.kind = kind;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		messageView = new TextView(context);
		messageView.setTextSize(16);
		messageView.setGravity(Gravity.CENTER);
		messageView.setPadding(0, pad, 0, pad);
		root.addView(messageView);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		cancelButton = new Button(context);
		cancelButton.setText("取消");
		confirmButton = new Button(context);
		confirmButton.setText("确定");
		buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		setContentView(root);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (event != null) {
					event.click(1);
				}
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (SweetAlertDialog.this.kind != 1 && event != null) {
					event.click(0);
				}
			}
		});

		if (kind == 1) {
			messageView.setText("确定退出吗？");
		} else if (kind == 2) {
			messageView.setText("请及时为订单添加会面地点；到达后在订单详情中依次确认到达、开始和结束。");
			showNotice();
		} else {
			setType(1);
		}
	}

	public void setTishiDesc(String desc) {
		messageView.setText(desc);
	}

	public void setOnClickeEvent(clickEvent event) {
		this.event = event;
	}

	/** Order steps (kind 3): 1 notice on entering, 2 arrival, 3 begin, 4 finish. */
	public void setType(int type) {
		if (type == 1) {
			messageView.setText("请按环游进度依次确认：到达、开始、结束。");
			showNotice();
			return;
		}
		cancelButton.setVisibility(View.VISIBLE);
		confirmButton.setText("确定");
		if (type == 2) {
			messageView.setText("确认已到达会面地点？");
		} else if (type == 3) {
			messageView.setText("确认开始环游？");
		} else if (type == 4) {
			messageView.setText("确认结束环游？");
		}
	}

	/** A notice has one button that confirms. */
	private void showNotice() {
		cancelButton.setVisibility(View.GONE);
		confirmButton.setText("知道了");
	}
}
