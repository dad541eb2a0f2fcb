/*
 * Gson model of the identity-verification response. It carries the employee id and two validity
 * flags, each exposed both as a public field and through a getter.
 */
package com.fenvilix.healthchecker.lease.webservices.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EmployeeidDTO implements Serializable
{
    @SerializedName("EmployeeID")
    @Expose
    private String EmployeeID;
    /**
     * Primitive boolean, so a missing "IsIDValid" key leaves false, and absence looks the same as
     * a negative result. The same holds for "Valid".
     */
    @SerializedName("IsIDValid")
    public boolean isIDValid;
    @SerializedName("Valid")
    public boolean isValid;

    public String getEmployeeID()
    {
        return this.EmployeeID;
    }

    public boolean isIDValid()
    {
        return this.isIDValid;
    }

    public boolean isValid()
    {
        return this.isValid;
    }

    public void setEmployeeID(String employeeID)
    {
        this.EmployeeID = employeeID;
    }

    public void setIDValid(boolean IDValid)
    {
        this.isIDValid = IDValid;
    }

    public void setValid(boolean valid)
    {
        this.isValid = valid;
    }
}
