/*
 * Plain Gson model for the request that creates a subscription; each public field is written under
 * the JSON key named in its SerializedName annotation, and the getters and setters read and write
 * those same fields.
 */
package com.fenvilix.framework.webservices.core.dto.subscription;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Data transfer object for a subscription which is for creating a new subscription
 */
public class CreateSubscriptionDTO {

	/**
	 * Expose only matters when Gson is built to skip unannotated fields; all three fields carry
	 * it, so all three are sent.
	 */
	@Expose
	@SerializedName("AuthCode")
	public String authCode;
	
	@Expose
	@SerializedName("Customer")
	public String customer;
	
	@Expose
	@SerializedName("ProductCode")
	public String productCode;

	public String getAuthCode() {
		return authCode;
	}

	public String getCustomer() {
		return customer;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
	
	
}
