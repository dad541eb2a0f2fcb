/*
 * Wraps a single pin validity flag; with no annotations, Gson maps it under the key pinValid.
 */
package com.fenvilix.framework.webservices.core.dto;

public class PinDto {
    public boolean pinValid;

    public boolean isPinValid() {
        return pinValid;
    }

    public void setPinValid(boolean pinValid) {
        this.pinValid = pinValid;
    }
}
