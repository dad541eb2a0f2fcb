/*
 * Callback contract for ResultUploadTask: success carries a ReportUploadModel, failure an
 * ErrorModel with a reason code.
 */
package com.pelritix.util.cloudcommunication;

import com.pelritix.communicator.ErrorModel;

public interface ResultUploadTaskListener {
    public void onUploadComplete(ReportUploadModel reportUploadModel);
    public void onUploadError(ErrorModel errorModel);

}
