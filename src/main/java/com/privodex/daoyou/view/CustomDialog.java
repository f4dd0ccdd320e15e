/*
 * Shows a dialog sized to the whole display that lets the back key close it only when the
 * three-argument constructor was given true. setProperty runs after any setContentView, so the
 * full-screen size is applied to the window once its content is installed.
 */
package com.privodex.daoyou.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.privodex.daoyou.R;

public class CustomDialog extends Dialog {

    /**
     * Defaults to false, so dialogs built with the first two constructors ignore the back key.
     */
    private boolean canBackPress;

    public CustomDialog(Context context) {
        super(context);
        setProperty();
    }

    public CustomDialog(Context context, boolean cancelable,
                        DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        setProperty();
    }

    public CustomDialog(Context context, int layoutId, boolean canBackPress) {
        super(context, R.style.CustomDialog);
        this.canBackPress = canBackPress;
        setContentView(layoutId);
        setProperty();
    }

    private void setProperty() {
        Window window = getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        Display d = this.getWindow().getWindowManager().getDefaultDisplay();
        // Height and width are set to the display's full pixel size.
        p.height = (int) (d.getHeight() * 1.0);
        p.width = (int) (d.getWidth() * 1.0);
        window.setAttributes(p);
    }

    @Override
    public void onBackPressed() {
        if (canBackPress) {
            super.onBackPressed();
        }
    }

}
