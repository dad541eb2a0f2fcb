/*
 * Checks whether a result upload may run and either starts a ResultUploadTask or gives the
 * listener one ErrorModel explaining why not. The listener given to the constructor is also handed
 * on to the task.
 */
package com.pelritix.util.cloudcommunication

import android.content.Context
import android.util.Log

import com.pelritix.communicator.ErrorModel

/**
 * This class does initialization the result upload operation
 */
class CloudController(context: Context, resultUploadTaskListener: ResultUploadTaskListener) {
    val mContext: Context
    @JvmField
    val resultUploadTaskListener: ResultUploadTaskListener

    init {
        Log.e("DSDK-5526", "cloudcontroller constructor ")
        this.mContext = context
        this.resultUploadTaskListener = resultUploadTaskListener

    }


    /**
     * Starts the result upload when cloud reporting is supported, the network is
     * connected and the config is valid; otherwise reports the matching error
     * to the listener.
     */
    fun uploadResult() {
        Log.e("DSDK-5526", "cloudcontroller uploadResult ")
        // A new builder is created on each call, so no check result is kept between uploads.
        val cloudResultBuilder = CloudResultBuilder()

        // The checks run in order: support, then network, then config. The first one that fails
        // picks the error, so an unsupported adopter with no network reports not supported.
        if (cloudResultBuilder.isCloudReportSupported(mContext)) {
            if (cloudResultBuilder.isNetworkConnected(mContext)) {
                if (cloudResultBuilder.isConfigValid(mContext)) {
                    Log.e("DSDK-5526", "cloudcontroller uploadResult valid config ")
                    // The task receives the same context and listener held by this controller.
                    val uploadAsyncTask = ResultUploadTask(mContext, resultUploadTaskListener)
                    uploadAsyncTask.execute()
                } else {
                    val errorModel = cloudResultBuilder.buildUploadErrorModel(mContext)
                    resultUploadTaskListener.onUploadError(errorModel)
                }
            } else {
                val errorModel: ErrorModel = cloudResultBuilder.buildNetworkErrorModel(mContext)
                resultUploadTaskListener.onUploadError(errorModel)
            }
        } else {
            val errorModel: ErrorModel =
                cloudResultBuilder.buildAdopterNotSupportedErrorModel(mContext)
            resultUploadTaskListener.onUploadError(errorModel)
        }

    }

}
