/*
 * Shows Material snackbars directly on a view, or sends their text as an in-process broadcast with
 * action "snackbar-broadcast" and extra "text" for a registered receiver to display.
 */
package com.fenvilix.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;

public class SnackBarProvider {

	public static void broadcastSnackBar(Context context, String text) {
		Intent intent = new Intent("snackbar-broadcast");
		intent.putExtra("text", text);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	public static void broadcastSnackBar(Context context, String text, long delay) {
		Handler mainThread = new Handler(Looper.getMainLooper());
		// Posts to the main looper after delay milliseconds, so this can be called from any
		// thread.
		mainThread.postDelayed(() -> broadcastSnackBar(context, text), delay);
	}

	public static Snackbar createSnackBar(View v, String text, int length) {
		// Returns null when the view is null or has no parent, so callers must check the result
		// before calling show().
		if (v != null && v.getParent() != null) {
			return Snackbar.make(v, text, length);
		}
		return null;
	}

	public static void showSnackBar(Activity a, String text) {
		if (a == null) {
			return;
		}
		// Uses the activity's content root as the anchor view.
		ViewGroup viewGroup = a.findViewById(android.R.id.content);
		showSnackBar(viewGroup, text);
	}

	public static void showSnackBar(View view, String text){
		if (view != null && view.getParent() != null) {
			Snackbar mSnackbar = Snackbar.make(view, text, Snackbar.LENGTH_LONG);
			mSnackbar.show();
		}
	}

}
