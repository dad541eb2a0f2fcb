/*
 * Provides the OS-version recommendation and a helper that asks Google Play for update
 * availability. getResult, and the texts that depend on it, read the static upToDate flag of
 * RecommendationSummaryFragment. Their outcome therefore reflects whatever that flag holds at the
 * moment of the call. checkAppUpdateAsync turns the update info into an integer code delivered
 * through a Task.
 */
package com.fenvilix.healthchecker.recommendations.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.recommendations.webservices.dto.RecommendationPointDTO;

import java.util.ArrayList;
import java.util.List;

import jaltaria.fragment.RecommendationSummaryFragment;

public class RecommendationOS implements RecommendationInterface {

    private String deviceOSVersion = "";
    private String OSthreshold = "";

    public RecommendationOS(String OSthreshold) {
        super();
        this.OSthreshold = OSthreshold;
        // Captures the user-visible release string at construction.
        deviceOSVersion = Build.VERSION.RELEASE;
    }

    @Override
    public String getExtraInfo(Context context) {
        // Delegates to getResult, so the text changes together with the static flag.
        if(getResult(context) == RecommendationResultState.PASSED) {
            return context.getString(R.string.recommendations__using_os_latest_version);
        } else {
            return context.getString(R.string.recommendations__not_using_os_latest_version);
        }
    }

    @Override
    public RecommendationResultState getResult(Context context) {
        // The verdict is not computed here; it comes entirely from the static flag, set outside
        // this class.
        if(RecommendationSummaryFragment.upToDate) {
            return RecommendationResultState.PASSED;
        } else {
            return RecommendationResultState.FAILED;
        }
    }

    @Override
    public String getHeader(Context context) {
        return context.getString(R.string.recommendations__os_version);
    }

    @Override
    public Drawable getImage(Context context) {
        return AppCompatResources.getDrawable(context, R.drawable.ic_os_version);
    }

    @Override
    public List<RecommendationPointDTO> getPoints(Context context) {
        List<RecommendationPointDTO> points = new ArrayList<>();
        points.add(new RecommendationPointDTO(context.getString(R.string.recommendations__update_to_latest_os)));
        return points;
    }

    /**
     * Returns a Task that completes with -1 when an update is available, 1 for any other
     * availability state, and 0 when reading the update info throws. The continuation wraps each
     * code in a task that is already complete.
     */
    public static Task<Integer> checkAppUpdateAsync(final Context context) {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(context);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        return appUpdateInfoTask.continueWithTask(new Continuation<AppUpdateInfo, Task<Integer>>() {
            @Override
            public Task<Integer> then(Task<AppUpdateInfo> task) throws Exception {
                try {
                        // getResult throws when the info task failed, which sends control to the
                        // catch and the 0 code.
                        AppUpdateInfo appUpdateInfo = task.getResult();
                        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                            Log.d("Recommendation OS", "Update available");
                            return Tasks.forResult(-1);
                        }
                        else {
                            Log.d("Recommendation OS", "Update available");
                            return Tasks.forResult(1);
                        }
                }
                catch(Exception ex) {
                    Log.d("Recommendation OS", "Update available");
                    return Tasks.forResult(0);
                }
            }
        });
    }
}
