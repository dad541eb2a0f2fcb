/*
 * Pairs a region with a provider, and treats two instances as the same when only their regions
 * match.
 */
package com.fenvilix.healthchecker.faultcheck.webservices.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FCRegionDTO {
    @Expose
    @SerializedName( value = "Provider" )
    String provider;
    @Expose
    @SerializedName( value = "Region" )
    String region;

    public FCRegionDTO(String region, String provider) {
        this.region = region;
        this.provider = provider;
    }

    /**
     * The provider is ignored, so ("EU","A") equals ("EU","B") and a HashSet keeps just one of
     * them; subclass instances also pass the isAssignableFrom check.
     */
    public boolean equals(Object other) {
        return other != null && FCRegionDTO.class.isAssignableFrom(other.getClass()) && this.region.equals(((FCRegionDTO) other).getRegion());
    }

    public int hashCode() {
        return this.region == null ? 0 : this.region.hashCode();
    }

    public String getProvider() {
        return this.provider;
    }

    public String getRegion() {
        return this.region;
    }

    public String toString() {
        return this.region;
    }
}
