/*
 * Static show methods fill in defaults and pass them down a chain of overloads to one of two
 * builder methods, one for a text message and one for a custom View. Overloads that take int
 * arguments first turn those resource ids into strings through the context's resources. The final
 * builders add an OK positive button and a Cancel neutral button only when a listener is given,
 * then create, show and return a plain AlertDialog. Every show method is static synchronized, so
 * calls from different threads run one at a time under the class lock.
 */
package com.garvirio.crema.module.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A general purpose dialog that can be used to show messages, or to
 * prompt the user for some information.
 */
public class MyAlertDialog extends AlertDialog {

    /**
     * AlertDialogを表示する
     */
	public static synchronized AlertDialog show(
            Context context, int title, CharSequence message) {
		// Only the title is an id here; after lookup the call lands in the text overload, which
		// adds no buttons and leaves the dialog cancelable.
		return MyAlertDialog.show(context,
				context.getResources().getString(title), message);
    }

    /**
     * AlertDialogを表示する
     */
	public static synchronized AlertDialog show(
            Context context, CharSequence title, int message) {
		return MyAlertDialog.show(context, title,
				context.getResources().getString(message));
    }

    /**
     * AlertDialogを表示する
     */
	public static synchronized AlertDialog show(
            Context context, int title, int message) {
        return MyAlertDialog.show(context,
        		context.getResources().getString(title),
        		context.getResources().getString(message));
    }

    /**
     * AlertDialogを表示する
     */
    public static synchronized AlertDialog show(
            Context context, CharSequence title, CharSequence message) {
        // A null confirm listener means the dialog gets no OK button.
        return show(context, title, message, null);
    }

    /**
     * AlertDialogを表示する
     */
    public static synchronized AlertDialog show(
            Context context, CharSequence title, CharSequence message,
            DialogInterface.OnClickListener confirmProcess) {
        // Cancelable defaults to true, so the back key can close the dialog.
        return show(context, title, message, confirmProcess, true);
    }

    /**
     * AlertDialogを表示する
     */
    public static synchronized AlertDialog show(
    		Context context, CharSequence title, CharSequence message,
    		DialogInterface.OnClickListener confirmProcess, boolean isCancelable) {
        // A null cancel listener means no Cancel button is added.
        return show(context, title, message, confirmProcess, null, isCancelable);
    }

	/**
	 * AlertDialogを表示する
	 */
	public static synchronized AlertDialog show(
			Context context, CharSequence title, CharSequence message,
			DialogInterface.OnClickListener confirmProcess,
			DialogInterface.OnClickListener cancelProcess, boolean isCancelable) {
		// A null icon id leaves the builder's default icon untouched.
		return show(context, title, message, confirmProcess, cancelProcess, null, isCancelable);
	}

	/**
	 * AlertDialogを表示する
	 */
	public static synchronized AlertDialog show(
			Context context, CharSequence title, CharSequence message,
			DialogInterface.OnClickListener confirmProcess,
			DialogInterface.OnClickListener cancelProcess, Integer iconId, boolean isCancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(isCancelable);
		if (iconId != null) {
			builder.setIcon(iconId);
		}

		// Both null and "" skip setTitle, so an empty string does not produce a blank title bar.
		if (title != null && !title.equals("")) {
			builder.setTitle(title);
		}
		if (message != null) {
			builder.setMessage(message);
		}

		if (confirmProcess != null) {
			// The label comes from the platform's android.R.string.ok, so its text follows the
			// device language.
			builder.setPositiveButton(android.R.string.ok, confirmProcess);
		}

		if (cancelProcess != null) {
			// Cancel uses the neutral slot, not the negative one, so it appears where the builder
			// places neutral buttons.
			builder.setNeutralButton(android.R.string.cancel, cancelProcess);
		}

		// builder.show() both creates and displays the dialog, so callers get back a dialog that
		// is already on screen.
		return builder.show();
	}

	/**
	 * AlertDialogを表示する
	 */
	public static synchronized AlertDialog show(Context context, View view) {
		// Without a title or listeners, the view is the only content and no buttons are added.
		return show(context, view, null, true);
	}

	/**
	 * AlertDialogを表示する
	 */
	public static synchronized AlertDialog show(Context context, View view, boolean isCancelable) {
		return show(context, view, null, isCancelable);
	}

	/**
	 * AlertDialogを表示する
	 */
	private static synchronized AlertDialog show(Context context, View view, CharSequence title, boolean isCancelable) {
		// This private step adds no confirm listener, so the public view-only overloads never get
		// an OK button.
		return show(context, view, title, null, isCancelable);
	}

	/**
	 * AlertDialogを表示する
	 */
	public static synchronized AlertDialog show(
			Context context, View view, CharSequence title,
			DialogInterface.OnClickListener confirmProcess, boolean isCancelable) {
		// Passes a null cancel listener, so only the OK button can be added here.
		return show(context, view, title, confirmProcess, null, isCancelable);
	}

	/**
	 * AlertDialogを表示する
	 */
	private static synchronized AlertDialog show(
			Context context, View view, CharSequence title,
			DialogInterface.OnClickListener confirmProcess,
			DialogInterface.OnClickListener cancelProcess, boolean isCancelable) {
		// Passes a null icon id before reaching the builder that takes a View.
		return show(context, view, title, confirmProcess, cancelProcess, null, isCancelable);
	}

	/**
	 * AlertDialogを表示する
	 */
	public static synchronized AlertDialog show(
			Context context, View view, CharSequence title,
			DialogInterface.OnClickListener confirmProcess,
			DialogInterface.OnClickListener cancelProcess, Integer iconId, boolean isCancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(isCancelable);
		if (iconId != null) {
			builder.setIcon(iconId);
		}

		// A null view leaves the dialog with no custom content.
		if (view != null) {
			builder.setView(view);
		}
		// Unlike the message builder, this one sets the title whenever it is non-null, even when
		// it is "".
		if (title != null) {
			builder.setTitle(title);
		}

		if (confirmProcess != null) {
			builder.setPositiveButton(android.R.string.ok, confirmProcess);
		}

		if (cancelProcess != null) {
			builder.setNeutralButton(android.R.string.cancel, cancelProcess);
		}

		return builder.show();
	}

    /**
     * The static show methods build AlertDialog objects through AlertDialog.Builder, not through
     * this constructor.
     */
    public MyAlertDialog(Context context) {
        super(context);
    }
}
