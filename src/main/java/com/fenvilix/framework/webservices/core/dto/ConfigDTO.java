/*
 * Top-level configuration object whose only content is the Components list of ComponentDTO
 * entries. The list is null when the key is missing.
 */
package com.fenvilix.framework.webservices.core.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConfigDTO {

    @Expose
    @SerializedName("Components")
    public List<ComponentDTO> componentDTOs;

    public List<ComponentDTO> getComponentDTOs() {
        return componentDTOs;
    }

    public void setComponentDTOs(List<ComponentDTO> componentDTOs) {
        this.componentDTOs = componentDTOs;
    }
}
