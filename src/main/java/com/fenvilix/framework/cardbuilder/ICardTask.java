/*
 * compute builds Data on a worker thread, and refresh then applies it to the card's view on the UI
 * thread.
 */
package com.fenvilix.framework.cardbuilder;

import android.content.Context;
import android.view.View;

import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

public interface ICardTask<Data> {

    @WorkerThread
    Data compute(Context context);

    @UiThread
    void refresh(Context context, View view, Data data);
}
