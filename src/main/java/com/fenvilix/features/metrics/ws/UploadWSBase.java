/*
 * Base for web services that upload one stored item. A subclass fixes T as the payload type, and
 * getData decodes the item's JSON into T. The nested Callback handles a Retrofit result. On
 * success it deletes the item from UploadDao; on failure it increments the item's retries,
 * deleting the item once they reach 10 and updating it otherwise.
 */
package com.fenvilix.features.metrics.ws;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.fenvilix.features.metrics.database.dao.UploadDao;
import com.fenvilix.features.metrics.database.model.UploadItem;

import java.lang.reflect.ParameterizedType;

import retrofit2.Call;
import retrofit2.Response;

public abstract class UploadWSBase<T> implements IWebService {
    public static final String TAG = "upload_service";

    public Class<T> dataClass;

    @SuppressWarnings("unchecked")
    public UploadWSBase(){
        // This needs the concrete class to extend UploadWSBase directly with a real type argument:
        // class X extends UploadWSBase<Foo> gives a dataClass of Foo. A deeper subclass makes the
        // cast or the index fail.
        ParameterizedType clazz = (ParameterizedType)getClass().getGenericSuperclass();
        dataClass = (Class<T>)clazz.getActualTypeArguments()[0];
    }

    @Override
    public boolean wifiOnly(){ return true; }

    public static class Callback<T> implements retrofit2.Callback<T>{
        protected Context context;
        public UploadItem item;

        public Callback(Context context, UploadItem item){
            this.context = context;
            this.item = item;
        }

        public final void handleFailure(){
            item.retries++;

            // For example, an item at 9 retries that fails again reaches 10 and is deleted instead
            // of saved.
            if(item.retries >= 10){
                new UploadDao(context).delete(item.id);
            }
            else{
                new UploadDao(context).update(item);
            }
        }

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            // A non-2xx HTTP reply counts the same as a transport failure.
            if(!response.isSuccessful()) {
                handleFailure();
            }
            else {
                // We sent it, next item
                new UploadDao(context).delete(item.id);
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            handleFailure();
        }
    }

    public T getData(UploadItem item){
        Gson g = new Gson();
        T data = g.fromJson(item.data, dataClass);

        // Gson returns null for null or empty JSON, so toString would throw here.
        Log.d(TAG, data.toString());

        return data;
    }
}
