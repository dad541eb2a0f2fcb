/*
 * Shows a spinner progress dialog that the user cannot dismiss, hosted as a tagged DialogFragment.
 * add stores the message and commits a new instance under a fixed tag, and onCreateDialog builds
 * the dialog from that message. remove finds the fragment by the same tag and dismisses it.
 */
package com.fenvilix.healthchecker.ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class ProgressModalDialog extends DialogFragment {
  /**
   * Static, so the message of the latest add call is shared by every instance and is used again
   * when a retained dialog is rebuilt.
   */
  private static String mDialogMessage = "";
  private final static String PROGRESS_MODAL_DIALOG_TAG = "PROGRESSMODALDIALOG";

  public static void add(String message, FragmentManager fragManager) {
    FragmentTransaction transaction = fragManager.beginTransaction();
    mDialogMessage = message;
    transaction.add(new ProgressModalDialog(), PROGRESS_MODAL_DIALOG_TAG);
    // Allowing state loss lets the dialog be added or removed even after the host has saved its
    // state.
    transaction.commitAllowingStateLoss();
  }

  public static void remove(FragmentManager fragManager) {
    ProgressModalDialog dialog = (ProgressModalDialog) fragManager.findFragmentByTag(PROGRESS_MODAL_DIALOG_TAG);
    if (dialog != null) {
      dialog.dismissAllowingStateLoss();
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    setRetainInstance(true);

    ProgressDialog progressDialog = new ProgressDialog(getActivity());
    progressDialog.setMessage(mDialogMessage);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

    // Cannot dismiss
    progressDialog.setCanceledOnTouchOutside(false);
    progressDialog.setCancelable(false);

    return progressDialog;
  }

  @Override
  public void onDestroyView() {
    Dialog dialog = getDialog();
    if (dialog != null && getRetainInstance()) {
      // Clearing the dismiss message keeps the view teardown of a retained fragment, such as on
      // rotation, from dismissing the dialog and removing the fragment.
      dialog.setDismissMessage(null);
    }
    super.onDestroyView();
  }

}
