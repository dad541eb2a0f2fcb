/*
 * Asks Google Play services for access to the device's Google accounts on a background AsyncTask
 * and reports the outcome to a CheckHandler on the main thread. startCheck runs only on Android O
 * and later; on older versions it returns without calling the handler. doInBackground stores the
 * handler and any UserRecoverableAuthException in task fields, and onPostExecute reads them to
 * choose exactly one callback.
 */
package com.fenvilix.healthchecker.state;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.lang.ref.WeakReference;

public class GoogleAccountCheck {

    private static final String TAG = "GA-Check";

    public interface CheckHandler{

        void onSuccess();
        void onFailure();
        void onRecoverableException(UserRecoverableAuthException exception);
    }

    public static class AccountAccessTask extends AsyncTask<CheckHandler, Void, Boolean> {

        public final WeakReference<Context> contextRef;

        public CheckHandler handler;
        public UserRecoverableAuthException recoverableException;

        public AccountAccessTask(Context context){
            // A weak reference, so the pending task does not keep the caller's context alive.
            contextRef = new WeakReference<>(context);
        }

        @Override
        public Boolean doInBackground(CheckHandler... params) {

            Context context = contextRef.get();
            handler = params[0];

            boolean result = false;
            try{
                // If the context has been collected, getApplicationContext throws inside this try,
                // the exception is logged and the result stays false, leading to onFailure.
                result = GoogleAuthUtil.requestGoogleAccountsAccess(context.getApplicationContext());
            } catch(Exception ex){

                Log.e(TAG, ex.toString());
                if(ex instanceof  UserRecoverableAuthException){
                    recoverableException = (UserRecoverableAuthException) ex;
                }
            }

            return result;

        }

        @Override
        public void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // Success wins over a stored exception; otherwise a recoverable exception is reported,
            // and any other failure goes to onFailure.
            if(success){
                Log.d(TAG, "onSuccess");
                handler.onSuccess();
            }
            else if(recoverableException != null){
                Log.d(TAG, "onException");
                handler.onRecoverableException(recoverableException);

                recoverableException = null;
            }
            else{
                Log.d(TAG, "onFailure");
                handler.onFailure();
            }
        }
    }

    public static void startCheck(Context context, CheckHandler handler){

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            return;
        }

        new AccountAccessTask(context).execute(handler);
    }
}
