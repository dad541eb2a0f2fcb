/*
 * Holds a configuration payload as a Gson-mapped bean: brand details, lists of feature and
 * intro-card names, a marketing-name URL, component feature data and a limit check, each under its
 * own snake_case JSON key. Getters return the stored references as they are and setters replace
 * them. Lists handed out are therefore the same objects the DTO holds.
 */
package com.fenvilix.framework.webservices.core.dto.bmp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.fenvilix.framework.webservices.core.dto.BrandDto;
import com.fenvilix.framework.webservices.core.dto.ComponentFeature;
import com.fenvilix.framework.webservices.core.dto.ComponentsAndFeatures;
import com.fenvilix.framework.webservices.core.dto.LimitCheck;

import java.io.Serializable;
import java.util.List;

public class ConfigurationDto implements Serializable
{
    @SerializedName("brand")
    @Expose
    BrandDto brandDto;

    /**
     * Stays null when the JSON has no features key, which is a different state from an empty
     * array.
     */
    @SerializedName("features")
    @Expose
    List<String> features;

    @SerializedName("intro_cards")
    @Expose
    List<String> intro_cards;

    @SerializedName("marketing_name_url")
    @Expose
    String marketingNameUrl;

    /**
     * The keys component_feature and component_features are distinct, so this field and the next
     * are filled from different parts of the JSON.
     */
    @SerializedName("component_feature")
    @Expose
    ComponentFeature componentFeature;

    @SerializedName("component_features")
    @Expose
    ComponentsAndFeatures componentsAndFeatures;

    @SerializedName("limit_check")
    @Expose
    private LimitCheck limitCheck;

    //GETTERS

    public BrandDto getBrandDto()
    {
        return brandDto;
    }

    public ComponentFeature getComponentFeature()
    {
        return componentFeature;
    }

    public ComponentsAndFeatures getComponentsAndFeatures()
    {
        return componentsAndFeatures;
    }

    public List<String> getFeatures()
    {

        return features;
    }

    /**
     * Keeps the snake_case name of the JSON key in its accessor names.
     */
    public List<String> getIntro_cards()
    {
        return intro_cards;
    }

    public LimitCheck getLimitCheck()
    {
        return limitCheck;
    }

    public String getMarketingNameUrl()
    {
        return marketingNameUrl;
    }

    //SETTERS

    public void setBrandDto(BrandDto brandDto)
    {
        this.brandDto = brandDto;
    }

    public void setComponentFeature(ComponentFeature componentFeature)
    {
        this.componentFeature = componentFeature;
    }

    public void setComponentsAndFeatures(ComponentsAndFeatures componentsAndFeatures)
    {
        this.componentsAndFeatures = componentsAndFeatures;
    }

    public void setFeatures(List<String> features)
    {
        this.features = features;
    }

    public void setIntro_cards(List<String> intro_cards)
    {
        this.intro_cards = intro_cards;
    }

    public void setLimitCheck(LimitCheck limitCheck)
    {
        this.limitCheck = limitCheck;
    }

    public void setMarketingNameUrl(String marketingNameUrl)
    {
        this.marketingNameUrl = marketingNameUrl;
    }
}
