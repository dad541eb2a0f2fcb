/*
 * Picks a retry warning dialog from ClientRetry's stored counters and limits and shows it.
 * getDialogType turns the counters into a DialogTypes value, and the title and description helpers
 * turn that value into string resources. showDialog builds an AlertDialog whose buttons report the
 * same value back through DialogEvents. Retry being disabled, or neither counter being near or at
 * its limit, gives NO_DIALOG_TYPE, which is what isDialogRequired checks for.
 */
package com.pelritix.mirrortestv2.helpers;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.pelritix.R;
import com.pelritix.common.SDKColorConfig;

/***
 * Displays warning dialogs to users about retry error and failure limits.
 */


public class RetryDialogHelper {
    /**
     * Callbacks for the dialog's buttons; each one receives the type of the dialog that was shown.
     */
    public interface DialogEvents {
        void positiveButtonPressed(DialogTypes dialogType);

        void neutralButtonPressed(DialogTypes dialogType);

        void negativeButtonPressed(DialogTypes dialogType);
    }

    public enum DialogTypes {
        last_chance,
        attention_last_chance,
        no_attempts_bad_quality,
        no_attempts_max_error_limit,
        no_attempts_max_failure_limit,
        NO_DIALOG_TYPE,
    }

    /**
     * Checks run in order and the first match wins. With both limits at 3: 2 errors and 2 failures
     * give last_chance; 2 and 0 give attention_last_chance; 0 and 2 give no_attempts_bad_quality;
     * 3 and 2 give no_attempts_max_error_limit; 2 and 3 give no_attempts_max_failure_limit; 0 and
     * 0 give NO_DIALOG_TYPE. Each limit call rereads the test JSON.
     */
    public DialogTypes getDialogType(Context context) {
        if (!ClientRetry.isRetryEnabled(context)) {
            return DialogTypes.NO_DIALOG_TYPE;
        } else {
            ClientRetry clientRetry = new ClientRetry();

            boolean isLastErrorAttempt = clientRetry.isLastErrorAttempt(context);
            boolean isLastFailureAttempt = clientRetry.isLastFailureAttempt(context);
            int currentFailureCount = ClientRetry.getFailureCount(context);
            int currentErrorCount = ClientRetry.getErrorCount(context);


            if (isLastErrorAttempt && isLastFailureAttempt) {
                //LAST CHANCE
                return DialogTypes.last_chance;

            } else if ((currentErrorCount == ClientRetry.getMaxErrorLimit(context) - 1) && (currentFailureCount < ClientRetry.getMaxFailureLimit(context))) {
                // Errors are one below their limit while failures are still under theirs.
                return DialogTypes.attention_last_chance;
            } else if ((currentFailureCount == ClientRetry.getMaxFailureLimit(context) - 1) && (currentErrorCount < ClientRetry.getMaxErrorLimit(context))) {
                return DialogTypes.no_attempts_bad_quality;
            } else if (currentErrorCount >= ClientRetry.getMaxErrorLimit(context)) {
            // Uses >=, so a count past its limit still reaches these two branches when none of the
            // earlier ones match.
            return DialogTypes.no_attempts_max_error_limit;

            } else if (currentFailureCount >= ClientRetry.getMaxFailureLimit(context)) {
                return DialogTypes.no_attempts_max_failure_limit;
            } else {
                return DialogTypes.NO_DIALOG_TYPE;
            }
        }
    }

    /**
     * True for every type other than NO_DIALOG_TYPE, computed with a fresh getDialogType call.
     */
    public static boolean isDialogRequired(Context context) {
        DialogTypes dialogTypes = new RetryDialogHelper().getDialogType(context);
        return dialogTypes != DialogTypes.NO_DIALOG_TYPE ? true : false;
    }

    /**
     * Does nothing for a null activity. The type, title and message come from the application
     * context. The Start and Skip buttons go on the three types that still allow a try, and only
     * OK goes on the two limit-reached types.
     */
    public static void showDialog(Activity activity, DialogEvents onDialogEventsListener) {

        if (activity != null) {
            DialogTypes dialogType = new RetryDialogHelper().getDialogType(activity.getApplicationContext());
            String description = new RetryDialogHelper().getDialogDescription(activity.getApplicationContext(), dialogType);
            String title = new RetryDialogHelper().getDialogTitle(activity.getApplicationContext(), dialogType);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // Back presses and outside touches cannot dismiss the dialog, so it closes only
            // through a button.
            builder.setCancelable(false);
            builder.setTitle(title);
            builder.setMessage(description);

            if (dialogType == DialogTypes.last_chance || dialogType == DialogTypes.attention_last_chance || dialogType == DialogTypes.no_attempts_bad_quality) {

                // Each handler reports the dialog type to the listener before dismissing the
                // dialog.
                builder.setPositiveButton(activity.getString(R.string.sdk__generic_button_start), (dialog, which) -> {
                    onDialogEventsListener.positiveButtonPressed(dialogType);
                    dialog.dismiss();
                });


                builder.setNegativeButton(activity.getString(R.string.sdk__generic_skip), (dialog, which) -> {
                    onDialogEventsListener.negativeButtonPressed(dialogType);
                    dialog.dismiss();
                });

            }else if (dialogType == DialogTypes.no_attempts_max_error_limit || dialogType == DialogTypes.no_attempts_max_failure_limit) {
                builder.setPositiveButton(activity.getString(R.string.sdk__generic_ok), (dialog, which) -> {
                    onDialogEventsListener.positiveButtonPressed(dialogType);
                    dialog.dismiss();
                });
            }

            AlertDialog alertDialog = builder.create();
            if (!alertDialog.isShowing()) {
                alertDialog.show();
                // Colours are applied after show(), because an AlertDialog creates its buttons
                // when it is shown.
                SDKColorConfig sdkColorConfig = new SDKColorConfig(activity);
                sdkColorConfig.applyColorToAlertButtons(alertDialog);

            }
        }

    }

    /**
     * The two attention types share a title, as do the two limit-reached types. Any other type
     * gives an empty title.
     */
    private String getDialogTitle(Context context, DialogTypes dialogType) {
        if (dialogType == DialogTypes.last_chance) {
            return context.getResources().getString(R.string.sdk__limits_last_chance);
        }else if(dialogType == DialogTypes.attention_last_chance){
            return  context.getResources().getString(R.string.sdk__limits_attention);
        }else if(dialogType == DialogTypes.no_attempts_bad_quality) {
            return context.getResources().getString(R.string.sdk__limits_attention);
        }else if(dialogType == DialogTypes.no_attempts_max_error_limit){
            return context.getResources().getString(R.string.sdk__limits_no_more_attempts);
        }else if(dialogType == DialogTypes.no_attempts_max_failure_limit){
            return context.getResources().getString(R.string.sdk__limits_no_more_attempts);
        }
        return "";
    }

    /**
     * Unlike the titles, each of the five dialog types has its own message. Any other type gives
     * an empty message.
     */
    private String getDialogDescription(Context context, DialogTypes dialogType) {
        if (dialogType == DialogTypes.last_chance) {
            return context.getResources().getString(R.string.sdk__limits_last_chance_description);
        } else if (dialogType == DialogTypes.attention_last_chance) {
            return context.getResources().getString(R.string.sdk__limits_error_attention_description);
        } else if (dialogType == DialogTypes.no_attempts_bad_quality) {
            return context.getResources().getString(R.string.sdk__limits_failure_attention_description);
        } else if (dialogType == DialogTypes.no_attempts_max_error_limit) {
            return context.getResources().getString(R.string.sdk__limits_no_more_error_attempts_description);
        } else if (dialogType == DialogTypes.no_attempts_max_failure_limit) {
            return context.getResources().getString(R.string.sdk__limits_no_more_failure_attempts_description);
        }
        return "";
    }


}
