/*
 * Carries registration settings for Gson: a list of field descriptions, several sign-up and phone
 * flags, and a list of social sign-in names. The four flags are primitive booleans, so any flag
 * missing from the JSON reads as false, while the two lists stay null when their keys are absent.
 */
package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RegistrationConfigDTO implements Serializable {

    @Expose
    @SerializedName("Fields")
    private List<FieldDTO> fields;
    @Expose
    @SerializedName("SkipAllowed")
    boolean skipAllowed;
    @Expose
    @SerializedName("PhoneAsPolicy")
    boolean phoneAsPolicy;
    /**
     * The field name starts with a capital letter, unlike its siblings; the JSON key comes from
     * the annotation, so the field name does not affect mapping.
     */
    @Expose
    @SerializedName("SignUpAllowed")
    boolean SignUpAllowed;
    @Expose
    @SerializedName("PhoneValidationRequired")
    boolean phoneValidationRequired;
    @Expose
    @SerializedName("SocialSignIns")
    private List<String> socialSignIns;

    public List<FieldDTO> getFields() {
        return fields;
    }

    public List<String> getSocialSignIns() {
        return socialSignIns;
    }

    public boolean isPhoneAsPolicy() {
        return phoneAsPolicy;
    }

    public boolean isPhoneValidationRequired() {
        return phoneValidationRequired;
    }

    public boolean isSignUpAllowed() {
        return SignUpAllowed;
    }

    public boolean isSkipAllowed() {
        return skipAllowed;
    }

    public void setFields(List<FieldDTO> fields) {
        this.fields = fields;
    }

    public void setPhoneAsPolicy(boolean phoneAsPolicy) {
        this.phoneAsPolicy = phoneAsPolicy;
    }

    public void setPhoneValidationRequired(boolean phoneValidationRequired) {
        this.phoneValidationRequired = phoneValidationRequired;
    }

    /**
     * The parameter differs from the field only in case, so the plain assignment needs no this
     * prefix.
     */
    public void setSignUpAllowed(boolean signUpAllowed) {
        SignUpAllowed = signUpAllowed;
    }

    public void setSkipAllowed(boolean skipAllowed) {
        this.skipAllowed = skipAllowed;
    }

    public void setSocialSignIns(List<String> socialSignIns) {
        this.socialSignIns = socialSignIns;
    }
}
