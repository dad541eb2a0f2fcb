package com.fenvilix.validation.webservices.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body and answer of POST /api/v5/cellairis/device/{tag_code}/register/user: the activation
 * (registration) number and the customer's contact details; the answer adds the user id.
 */
public class User implements Serializable {

    @SerializedName("RegistrationNumber")
    @Expose
    private String registrationNumber;

    @SerializedName("Customer")
    @Expose
    private Customer customer;

    @SerializedName("UserId")
    @Expose
    private String userId;

    public void setRegistrationNumber(String registrationNumber) {
        this.registrationNumber = registrationNumber;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    /**
     * The id the server gave the registered user; it holds "error" when the registration failed.
     */
    public String getUserId() {
        return userId;
    }
}
