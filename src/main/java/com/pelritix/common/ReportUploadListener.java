/*
 * Callback pair for a report upload: onComplete gets the ReportUploadModel and onError an
 * ErrorModel.
 */
package com.pelritix.common;

import com.pelritix.communicator.ErrorModel;
import com.pelritix.util.cloudcommunication.ReportUploadModel;

public interface ReportUploadListener {
    public void onComplete(ReportUploadModel reportUploadModel);

    void onError(ErrorModel errorModel);
}
