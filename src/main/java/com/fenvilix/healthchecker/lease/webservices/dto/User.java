/*
 * Gson model of a user record. It holds a registration number, a nested CustomerDTO and a user id,
 * all mapped from PascalCase keys.
 */
package com.fenvilix.healthchecker.lease.webservices.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class User implements Serializable
{
    @SerializedName("RegistrationNumber")
    @Expose
    private String registrationNumber;
    @SerializedName("Customer")
    @Expose
    private CustomerDTO customer;
    /**
     * The field is named UserId with a capital letter, and the getter and setter map it to the
     * camelCase accessor names.
     */
    @SerializedName("UserId")
    @Expose
    private String UserId;

    public User()
    {
    }

    public CustomerDTO getCustomer()
    {
        return this.customer;
    }

    public String getRegistrationNumber()
    {
        return this.registrationNumber;
    }

    public String getUserId()
    {
        return this.UserId;
    }

    public void setCustomer(CustomerDTO customer)
    {
        this.customer = customer;
    }

    public void setRegistrationNumber(String registrationNumber)
    {
        this.registrationNumber = registrationNumber;
    }

    public void setUserId(String userId)
    {
        this.UserId = userId;
    }
}
