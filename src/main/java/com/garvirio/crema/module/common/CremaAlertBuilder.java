/*
 * Adds nothing to AlertDialog.Builder; it gives the module one builder type.
 */
package com.garvirio.crema.module.common;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The module's alert dialog builder.
 */
public class CremaAlertBuilder extends AlertDialog.Builder {
	public CremaAlertBuilder(Context context) {
		super(context);
	}
}
