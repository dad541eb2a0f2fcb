/*
 * Handles the lease status reply for the BMP path of LeaseCompletedFragment.requestLeaseStatus,
 * and reaches the fragment only through its public static helpers. On success it stores the
 * punch-out URL with the lease id appended, records the update and eligibility in LeasePrefs, sets
 * a LeaseUpdatedFlow to its final-screen checkpoint and refreshes the fragment. On any error it
 * opens the fragment's retry dialog.
 */
package jaltaria.lease;

import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.healthchecker.lease.LeaseFlowParent;
import com.fenvilix.healthchecker.lease.LeaseUpdatedFlow;
import com.fenvilix.healthchecker.lease.webservices.dto.LeaseStatusDTO;

import jaltaria.evaluation.LeasePrefs;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LeaseStatusCallback implements Callback<LeaseStatusDTO> {

    public final LeaseCompletedFragment fragment;

    public LeaseStatusCallback(final LeaseCompletedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(@NotNull Call<LeaseStatusDTO> call, @NotNull Response<LeaseStatusDTO> response) {

        // Removed first, so every outcome clears the progress bar that requestLeaseStatus added.
        ProgressBar.remove();

        if (response.isSuccessful()) {

            assert response.body() != null;
            if (response.body().getPunchOutUrl() != null && !TextUtils.isEmpty(response.body().getPunchOutUrl())) {
                // Done in two steps: store the URL, then append ?lease_id= and the session id, so
                // U with id 42 becomes U?lease_id=42.
                LeaseCompletedFragment.setPunchOutUrl(fragment, response.body().getPunchOutUrl());
                LeaseCompletedFragment.setPunchOutUrl(fragment, LeaseCompletedFragment.getPunchOutUrl(fragment) + "?lease_id=" + response.body().getSessionId());
            }

            LeasePrefs.setBoolean(LeaseCompletedFragment.getHostContext(fragment), "isLeaseUpdateComplete", true);
            LeaseUpdatedFlow flow = new LeaseUpdatedFlow(LeaseCompletedFragment.getHostContext(fragment));
            // Unlike the non-BMP path, this also sets the final-screen checkpoint on a new
            // LeaseUpdatedFlow.
            flow.setCheckPoint(LeaseFlowParent.CheckPoint.FinalScreen);

            assert response.body() != null;
            LeasePrefs.setBoolean(LeaseCompletedFragment.getHostContext(fragment), "isLeaseEligible", response.body().getEligible());

            LeaseCompletedFragment.refreshViews(fragment);

        } else {
            String errorMessage = ErrorUtils.getFailureMessage(LeaseCompletedFragment.getHostContext(fragment), response);
            // Retry in that dialog calls requestLeaseStatus, which repeats validateLease2 without
            // uploading again.
            LeaseCompletedFragment.showError(fragment, errorMessage);
        }
    }

    @Override
    public void onFailure(@NotNull Call<LeaseStatusDTO> call, @NotNull Throwable throwable) {
        Log.e("LeaseCompletedFrag", "RequestSession ERROR " + ErrorUtils.getErrorMessage(LeaseCompletedFragment.getHostContext(fragment), throwable));
        ProgressBar.remove();
        LeaseCompletedFragment.showError(fragment, ErrorUtils.getErrorMessage(LeaseCompletedFragment.getHostContext(fragment), throwable));
    }


}
