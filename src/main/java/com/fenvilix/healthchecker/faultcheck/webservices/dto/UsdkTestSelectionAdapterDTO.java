package com.fenvilix.healthchecker.faultcheck.webservices.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One row of the fault form's test selection: the test's display name, the SDK test id it maps to
 * (SdkUtils.getUsdkTestId) and whether the user picked it. Stored as JSON by
 * FaultCheckTestSettings. Rows are equal when their names are, so a list keeps one row per test.
 */
public class UsdkTestSelectionAdapterDTO implements Serializable {

    @Expose
    @SerializedName( value = "Name", alternate = "name" )
    String name;
    @Expose
    @SerializedName( value = "UsdkId", alternate = "usdkId" )
    int usdkId;
    @Expose
    @SerializedName( value = "Selected", alternate = "selected" )
    boolean selected;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The SDK test id of this row.
     */
    public int UsdkId() {
        return this.usdkId;
    }

    /**
     * Sets the SDK test id of this row.
     */
    public void setUsdkName(int usdkId) {
        this.usdkId = usdkId;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UsdkTestSelectionAdapterDTO)) {
            return false;
        }
        String other = ((UsdkTestSelectionAdapterDTO) o).name;
        return name == null ? other == null : name.equals(other);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
