/*
 * Wraps an AlertDialog around a layout resource: onCreate, which runs on the first show, inflates
 * the layout and sets it as content, and show(width, height) then sizes the window. getView
 * returns null until that first show.
 */
package com.bravanor.eyemaster.view.views;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bravanor.eyemaster.R;
import com.bravanor.eyemaster.utils.Tools;

/**
 *  统一管理弹框
 */
public class SuspendDialog extends AlertDialog {
    private View view;

    public SuspendDialog(Context context,int layId) {
        super(context, R.style.dialog);
        this.layId = layId;
    }
    private int layId;

    public SuspendDialog(Context context, int theme,int layId) {
        super(context, theme);
        this.layId = layId;
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated only when the dialog is created, so calling setLayId after the first show does
        // not change the shown content.
        view = this.getLayoutInflater().inflate(layId, null);

        setContentView(view);

    }

    public int getLayId() {
        return layId;
    }

    public void setLayId(int layId) {
        this.layId = layId;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setDialogAttr(SuspendDialog dialog,int width,int height){
        Window win = dialog.getWindow();
        // Adds 15 dp of left and right padding to the decor view, converted with this dialog's
        // context, before applying the requested size, which may be pixels or LayoutParams
        // constants.
        win.getDecorView().setPadding(Tools.dip2px(getContext(),15), 0, Tools.dip2px(getContext(),15), 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = width;
        lp.height = height;
        win.setAttributes(lp);
    }


    @Override
    public void show() {
        super.show();
    }
    public void show(int width,int height) {
        // show comes first so that onCreate has run and the window attributes apply to the created
        // dialog.
        super.show();
        setDialogAttr(this,width,height);
    }
}
