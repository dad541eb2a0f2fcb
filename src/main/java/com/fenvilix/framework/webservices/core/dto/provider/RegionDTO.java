/*
 * Pairs a region name with a provider name for Gson. Two instances count as equal when their
 * regions match, whatever the provider, so a HashSet keeps one entry per region.
 */
package com.fenvilix.framework.webservices.core.dto.provider;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RegionDTO {
    @Expose
    @SerializedName("Region")
    public String region;
    
    @Expose
    @SerializedName("Provider")
    public String provider;
    
    
    public RegionDTO(String region, String provider) {
	this.region = region;
	this.provider = provider;
    }


    @Override
    public boolean equals(Object obj) {
	if(obj == null) {
	    return false;
	}
	
	if(!(RegionDTO.class.isAssignableFrom(obj.getClass()))) {
	    return false;
	}
	
	RegionDTO other = (RegionDTO) obj;
	// The provider is ignored, and the isAssignableFrom check also lets a subclass instance be
	// equal. Calling equals on an instance whose region is null throws NullPointerException.
	return this.region.equals(other.getRegion());
    }
    
    /**
     * Hash code uses region only, consistent with equals.
     */
    @Override
    public int hashCode() {
	return this.region == null ? 0 : this.region.hashCode();
    }
    
    public String getProvider() {
        return provider;
    }

    public String getRegion() {
	return region;
    }
    
    @Override
    public String toString() {
	// Returns the region itself, so the result is null when region is null.
	return this.region;
    }
}
