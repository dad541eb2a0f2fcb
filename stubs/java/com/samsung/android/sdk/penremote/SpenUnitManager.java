/*
 * Stand-in for com.samsung.android.sdk.penremote.SpenUnitManager (Samsung S Pen Remote SDK), which
 * no registry here serves. A pen is a device and is not rebuilt; only the members the app and the
 * in-tree SpenRemote call are here. It keeps one SpenUnit per feature type on the service binder
 * that SpenRemote hands it.
 */
package com.samsung.android.sdk.penremote;

import android.os.RemoteException;
import android.util.SparseArray;

/** Gives the S Pen units (button, air motion) of a connected pen and their listeners. */
public final class SpenUnitManager {
    private static final SpenUnitManager INSTANCE = new SpenUnitManager();

    private ISPenRemoteService spenRemoteService;
    private final SparseArray<SpenUnit> units = new SparseArray<>();

    private SpenUnitManager() {
    }

    public static SpenUnitManager getInstance() {
        return INSTANCE;
    }

    /** Set by SpenRemote on connection, null when the service is gone; earlier units are dropped. */
    public synchronized void setSpenRemoteService(ISPenRemoteService service) {
        if (service != spenRemoteService) {
            units.clear();
        }
        spenRemoteService = service;
    }

    /**
     * The unit of the given type (SpenUnit.TYPE_BUTTON or TYPE_AIR_MOTION), or null when the pen
     * does not support it or no pen service is connected.
     */
    public synchronized SpenUnit getUnit(int type) {
        if (spenRemoteService == null || !SpenRemote.getInstance().isFeatureEnabled(type)) {
            return null;
        }
        SpenUnit unit = units.get(type);
        if (unit == null) {
            unit = new SpenUnit(type, spenRemoteService);
            units.put(type, unit);
        }
        return unit;
    }

    /** Sends the unit's events to the listener; an unsupported (null) unit is refused. */
    public void registerSpenEventListener(SpenEventListener listener, SpenUnit unit) {
        if (unit == null) {
            throw new IllegalArgumentException("unit is null.");
        }
        try {
            unit.setSpenEventListener(listener);
        } catch (RemoteException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public void unregisterSpenEventListener(SpenUnit unit) {
        if (unit != null) {
            unit.removeSpenEventListener();
        }
    }

    /** Removes the listeners of every unit, as SpenRemote does before it unbinds. */
    public synchronized void unregisterSpenEventListeners() {
        for (int i = 0; i < units.size(); i++) {
            units.valueAt(i).removeSpenEventListener();
        }
    }
}
