/*
 * Request body for registering a user's details against a device tag. Gson writes each public
 * field under the key given by its @SerializedName, so the JSON uses names such as FirstName and
 * StateCode rather than the lower-case Java field names.
 */
package com.fenvilix.insurance.warranty.webservices;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RegisterUserContainer implements Serializable{

    @SerializedName("FirstName")
    public String firstname;

    @SerializedName("MiddleName")
    public String middlename;

    @SerializedName("LastName")
    public String lastname;

    @SerializedName("Pin")
    public String pin;

    @SerializedName("Title")
    public String title;

    @SerializedName("Address1")
    public String address1;

    @SerializedName("Address2")
    public String address2;

    @SerializedName("City")
    public String city;

    @SerializedName("StateCode")
    public String statecode;

    @SerializedName("Zip")
    public String zip;

    @SerializedName("Country")
    public String country;

    @SerializedName("PhoneNumber")
    public String phonenumber;

    @SerializedName("Email")
    public String email;

}
