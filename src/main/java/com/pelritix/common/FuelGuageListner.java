/*
 * Receives fuel gauge level updates, the finished FuelGuage object, or errors.
 */
package com.pelritix.common;

import com.pelritix.communicator.FuelGuage;

public interface FuelGuageListner {

    void OnNext( int level );

    void OnComplete(FuelGuage fuelGuageListnerObj );

    void OnError( Exception e );
}
