/*
 * An eligibility result with a session id and a punch-out URL that may arrive under either of two
 * JSON keys.
 */
package com.fenvilix.validation.webservices.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ValidationStatusDTO implements Serializable{
	@SerializedName("Eligible")
	public boolean Eligible;
	
	@SerializedName("PunchOutUrl")
	public String PunchOutUrl;

	@SerializedName("Punchout")
	public String Punchout;
	
	@SerializedName("SessionId")
	public String SessionId;
	
	/**
	 * It prefers "PunchOutUrl"; if only "Punchout" was sent, that value is returned, and if
	 * neither was sent the result is null.
	 */
	public String getPunchOutUrl() {
		return this.PunchOutUrl == null ? this.Punchout : this.PunchOutUrl;
	}
}
