/*
 * Shows the security dialogs on an activity's support fragment manager under the tag "Security
 * Dialog": Countdown opens a CountdownDialog and EnterPin opens an EnterPinDialog. Each method
 * casts the given activity to AppCompatActivity and stores it in the activity field. Setting
 * isMessage and messagePosition before EnterPin passes that position into the dialog, which hands
 * it back to the callback on a correct PIN.
 */
package com.fenvilix.common.settings.security;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvilix.common.settings.security.base.IDialogCallback;
import com.fenvilix.common.settings.security.dialogfragments.CountdownDialog;
import com.fenvilix.common.settings.security.dialogfragments.EnterPinDialog;

public class SecurityManager {

    public boolean isMessage;
    public AppCompatActivity activity;
    public int messagePosition;

    public void Countdown(Activity activity, IDialogCallback callback) {

        // A plain Activity that is not an AppCompatActivity makes this cast throw
        // ClassCastException.
        this.activity = (AppCompatActivity) activity;
        CountdownDialog dialog = CountdownDialog.newInstance(callback);
        FragmentManager fm = this.activity.getSupportFragmentManager();
        dialog.show(fm, "Security Dialog");
    }

    public void EnterPin(Activity activity, IDialogCallback callback) {

        this.activity = (AppCompatActivity) activity;
        EnterPinDialog dialog;

        // Without isMessage the one-argument factory runs and EnterPinDialog keeps whatever
        // message position it already held.
        if (isMessage) {
            dialog = EnterPinDialog.newInstance(messagePosition, callback);
        } else {
            dialog = EnterPinDialog.newInstance(callback);
        }
        dialog.show(this.activity.getSupportFragmentManager(), "Security Dialog");
    }
}
