package com.pelritix.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves a JPEG frame taken with the old camera API: rotates it upright by the given degrees,
 * mirrors front-camera pictures so they match the preview the user saw, and writes the JPEG to
 * the given file, showing a short progress dialog meanwhile. The listener hears the saved path or
 * the exception.
 */
public class SaveImageTask extends AsyncTask<byte[], Void, String> {

    public static final String TAG = "SaveImageTask";

    public interface SavingCompleteListener {
        void onSavingComplete(String path);

        void onTaskException(Exception e);
    }

    public Context mContext;
    public SavingCompleteListener mListener;
    public int mRotation;
    public File mSaveTo;
    public String mCameraType;
    public String mProgressMessage;
    public int mTestId;
    public Exception mException;
    public ProgressDialog mProgressDialog;

    public SaveImageTask(Context context, SavingCompleteListener listener, int rotation, File saveTo,
                         String cameraType, String progressMessage, int testId) {
        this.mContext = context;
        this.mListener = listener;
        this.mRotation = rotation;
        this.mSaveTo = saveTo;
        this.mCameraType = cameraType;
        this.mProgressMessage = progressMessage;
        this.mTestId = testId;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        try {
            if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                mProgressDialog = new ProgressDialog(mContext);
                mProgressDialog.setMessage(mProgressMessage);
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            }
        } catch (Exception e) {
            Log.e(TAG, "onPreExecute " + e.getMessage());
        }
    }

    @Override
    public String doInBackground(byte[]... data) {
        Bitmap source = null;
        Bitmap rotated = null;
        try {
            if (data == null || data.length == 0 || data[0] == null) {
                throw new IllegalArgumentException("no image data");
            }
            File target = mSaveTo;
            if (target == null) {
                target = new AppUtils(mContext).createFile(mCameraType + "_camera_" + mTestId + ".jpg");
            }
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }

            source = BitmapFactory.decodeByteArray(data[0], 0, data[0].length);
            if (source == null) {
                throw new IllegalArgumentException("image data cannot be decoded");
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(mRotation);
            if ("front".equalsIgnoreCase(mCameraType)) {
                matrix.postScale(-1f, 1f);
            }
            rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

            FileOutputStream out = new FileOutputStream(target);
            try {
                rotated.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
            } finally {
                out.close();
            }
            return target.getAbsolutePath();
        } catch (Exception e) {
            mException = e;
        } catch (OutOfMemoryError error) {
            mException = new Exception("not enough memory to save the image", error);
        } finally {
            if (rotated != null && rotated != source) {
                rotated.recycle();
            }
            if (source != null) {
                source.recycle();
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(String path) {
        super.onPostExecute(path);
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
        if (mListener == null) {
            return;
        }
        if (path != null) {
            mListener.onSavingComplete(path);
        } else {
            mListener.onTaskException(mException != null ? mException : new Exception("image not saved"));
        }
    }
}
