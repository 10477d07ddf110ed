/*
 * Shows a plain Dialog whose only content is an indeterminate-style ProgressBar spinner. All show
 * overloads end in the six-argument one, which creates the dialog, applies the title and cancel
 * settings, adds the bar, shows it and returns it so the caller can dismiss it later. By default
 * the dialog is not cancelable and has no cancel listener.
 */
package com.garvirio.crema.module.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * プログレスダイアログ
 */
public class MyProgressDialog extends Dialog {
	
	public static MyProgressDialog show(
            Context context, CharSequence title, CharSequence message) {
        // Defaults indeterminate to false.
        return show(context, title, message, false);
    }

    public static MyProgressDialog show(
            Context context, CharSequence title, CharSequence message,
            boolean indeterminate) {
        // Defaults cancelable to false and the cancel listener to null, so the back key does not
        // close the dialog.
        return show(context, title, message, indeterminate, false, null);
    }

    public static MyProgressDialog show(
            Context context, CharSequence title, CharSequence message,
            boolean indeterminate, boolean cancelable) {
        return show(context, title, message, indeterminate, cancelable, null);
    }

    public static MyProgressDialog show(
            Context context, CharSequence title, CharSequence message,
            boolean indeterminate, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
    	MyProgressDialog dialog = new MyProgressDialog(context);
        // A null title leaves the dialog's default title in place.
        if (title != null) dialog.setTitle(title);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        
        // ProgressBar
        ProgressBar progressBar = new ProgressBar(context);
        // WRAP_CONTENT keeps the spinner at its natural size instead of stretching it to fill the
        // dialog.
        LinearLayout.LayoutParams progressBarParams = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.WRAP_CONTENT,
        		LinearLayout.LayoutParams.WRAP_CONTENT);
        
        // The bar is added to the window's content before show(), so it appears as soon as the
        // dialog opens.
        dialog.addContentView(progressBar, progressBarParams);
        
        // 表示
        dialog.show();
        // The returned dialog is already showing; callers keep it and call dismiss() when their
        // work ends.
        return dialog;
    }

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public MyProgressDialog(Context context) {
		super(context);
	}
}
