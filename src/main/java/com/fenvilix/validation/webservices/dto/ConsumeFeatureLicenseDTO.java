/*
 * A Gson-mapped payload holding a validation configuration, a maximum age and a journey id, each
 * under the snake_case key named in its annotation.
 */
package com.fenvilix.validation.webservices.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ConsumeFeatureLicenseDTO implements Serializable
{
	@Expose
	@SerializedName("validation_configuration") 
	private ValidationTestConfigDTO validationConfiguration;
	@Expose
	@SerializedName("max_age")
	private Integer maxAge;
	@Expose
	@SerializedName("journey_id")
	private String journeyId;
	
	public String getJourneyId() {
		return this.journeyId;
	}
	public void setJourneyId(String pJourneyId) {
		this.journeyId = pJourneyId;
	}
	public ValidationTestConfigDTO getValidationConfigurationDTO() {
		return this.validationConfiguration;
	}
	public void setValidationConfigurationDTO(ValidationTestConfigDTO pValidationTestConfigDTO) {
		this.validationConfiguration = pValidationTestConfigDTO;
	}
	public Integer getMaxAge() {
		return this.maxAge;
	}
	public void setMaxAge(Integer maxAge) {
		this.maxAge = maxAge;
	}
}
