/*
 * Wraps an AlertDialog that is built lazily and has a single neutral button labelled with the OK
 * string. Every method that touches the dialog calls createDialog first, so the dialog is created
 * on first use from the message held at that moment. Later setters work on that same dialog
 * instance. The fields are public, so callers can read them or replace them.
 */
package com.fenvilix.framework.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.Nullable;

import com.fenvilix.R;

public class CustomDialog {
  public String message;
  public AlertDialog dialog;
  public Activity activity;

  public CustomDialog(Activity activity) {
    this.activity = activity;
  }

  public final void createDialog() {
    // This guard makes createDialog idempotent: repeated calls keep the first dialog together with
    // its message and buttons.
    if (dialog != null) return;
    // The application context is used only to look up the button label. The builder gets the
    // activity, which carries the dialog theme.
    final Context context = activity.getApplicationContext();
    dialog = new AlertDialog.Builder(activity, R.style.AlertDialogTheme).create();
    dialog.setMessage(message);
    dialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getString(R.string.common__ok_upper),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The default neutral listener only dismisses the dialog.
            dialog.dismiss();
          }
        }
    );
  }

  public static CustomDialog CustomDialog(Activity activity, View view, String message) {
    return new CustomDialog(activity, message);
  }

  public void dismiss() {
    if (dialog != null) dialog.dismiss();
  }

  public View getView() {
    return null;
  }

  /**
   * Setting the neutral slot again replaces the default dismiss listener; the button keeps the OK
   * label.
   */
  public void setAction(@Nullable CharSequence text, @Nullable final DialogInterface.OnClickListener listener) {
    createDialog();
    final Context context = activity.getApplicationContext();
    dialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getString(R.string.common__ok_upper),
        listener
    );

  }

  public void setActionTextColor(int parseColor) {
    createDialog();
  }

  public void setButton(int ok, CharSequence text, android.content.DialogInterface.OnClickListener listener) {
    createDialog();
    dialog.setButton(ok, text, listener);
  }

  /**
   * The dialog is created before the field changes, so on a first call it is built with the old
   * message and then updated straight away.
   */
  public void setMessage(String s) {
    createDialog();
    message = s;
    dialog.setMessage(message);
  }

  public CustomDialog(Activity activity, String message) {
    super();
    this.message = message;
    this.activity = activity;
  }

  public void setOnClickListener(@Nullable final DialogInterface.OnClickListener listener) {
    createDialog();
    final Context context = activity.getApplicationContext();
    dialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getString(R.string.common__ok_upper),
        listener
    );
  }

  /**
   * Builds the dialog if nothing else has yet, so show() works as the first call.
   */
  public void show() {
    createDialog();
    dialog.show();
  }
}
