/*
 * Carries one channel entry from the provider JSON: its identity and type, store-locator and
 * punch-out links, a display position, dealer and phone contact, a nested pricing object and
 * trade-id settings. Gson fills the package-private fields directly, and the getters and setters
 * pass them through without deriving or checking any value.
 */
package com.fenvilix.framework.webservices.core.dto.provider;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.fenvilix.framework.webservices.core.dto.bmp.Pricing;

import java.io.Serializable;

public class ChannelDto implements Serializable {

    /**
     * Only the exact key "Id" fills this field, since it has no lower-case alternate; Dealer and
     * Phone below work the same way.
     */
    @Expose
    @SerializedName(value = "Id")
    String id;

    @Expose
    @SerializedName(alternate = {"name"}, value = "Name")
    String name;

    @Expose
    @SerializedName(alternate = {"type"}, value = "Type")
    String type;

    @Expose
    @SerializedName(alternate = {"storeLocatorUrl"}, value = "StoreLocatorUrl")
    String storeLocatorUrl;

    @Expose
    @SerializedName(alternate = {"punchOutUrl"}, value = "PunchOutUrl")
    String punchOutUrl;

    /**
     * This field is primitive, so a channel whose JSON omits the position reads as 0 rather than
     * null; useTac (false) and tradeIdLength (0) behave the same way.
     */
    @Expose
    @SerializedName(alternate = {"position"}, value = "Position")
    int position;

    @Expose
    @SerializedName(value = "Dealer")
    String dealer;

    @Expose
    @SerializedName(value = "Phone")
    String phone;

    /**
     * These last three keys are matched in lower camel case only, with no capitalised alternate.
     */
    @Expose
    @SerializedName("pricing")
    Pricing pricing;

    @Expose
    @SerializedName("useTac")
    boolean useTac;

    @Expose
    @SerializedName("tradeIdLength")
    int tradeIdLength;


    public String getDealer() {
        return dealer;
    }


    public String getId() {
        return id;
    }


    public String getName() {
        return name;
    }


    public String getPhone() {
        return phone;
    }


    public int getPosition() {
        return position;
    }


    public Pricing getPricing() {
        return pricing;
    }


    public String getPunchOutUrl() {
        return punchOutUrl;
    }


    public String getStoreLocatorUrl() {
        return storeLocatorUrl;
    }

    public int getTradeIdLength() {
        return tradeIdLength;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the same useTac field as isUseTac, so setUseTac changes what both methods return.
     */
    public boolean getUseTag() {
        return useTac;
    }

    public boolean isUseTac() {
        return useTac;
    }

    public void setDealer(String dealer) {
        this.dealer = dealer;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPosition(int position) {
        this.position = position;
    }


    public void setPricing(Pricing pricing) {
        this.pricing = pricing;
    }

    public void setPunchOutUrl(String punchOutUrl) {
        this.punchOutUrl = punchOutUrl;
    }


    public void setStoreLocatorUrl(String storeLocatorUrl) {
        this.storeLocatorUrl = storeLocatorUrl;
    }

    public void setTradeIdLength(int tradeIdLength) {
        this.tradeIdLength = tradeIdLength;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUseTac(boolean useTac) {
        this.useTac = useTac;
    }
}
