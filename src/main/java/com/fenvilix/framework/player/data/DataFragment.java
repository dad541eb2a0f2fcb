/*
 * Fragment that carries a stack wrapped in SerializableHolder across configuration changes.
 * onCreate marks it retained, so the same instance and its data field survive activity recreation.
 * getData returns null until setData is called.
 */
package com.fenvilix.framework.player.data;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.fenvilix.framework.player.SerializableHolder;

import java.util.Stack;

public class DataFragment extends Fragment {
    private SerializableHolder<Stack> data;

    public SerializableHolder<Stack> getData() {
        return data;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance( true );
    }
    /**
     * Set the retained data information.
     */
    public void setData(SerializableHolder<Stack> data) {
        this.data = data;
    }
}
