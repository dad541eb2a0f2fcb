/*
 * A Gson-serializable device row that keeps its full DeviceDTO as a JSON string in data and
 * decodes it lazily into _data. setData writes both the cached object and the string.
 */
package com.fenvilix.features.core.database.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.fenvilix.framework.state.GsonProvider;
import com.fenvilix.framework.webservices.core.dto.device.DeviceDTO;

import java.io.Serializable;
import java.util.Date;

public class Device implements Serializable {
    @Expose
    @SerializedName("id")
    public long id;
    @Expose
    @SerializedName("tagCode")
    public String tagCode;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("data")
    public String data;
    @SerializedName("myDevice")
    public boolean myDevice;
    @Expose
    @SerializedName("lastSeen")
    public Date lastSeen;

    DeviceDTO _data;

    /**
     * Parses data only while the cache is null. Later direct changes to the data field are not
     * seen once a DTO has been cached.
     */
    public DeviceDTO getData() {
        if (_data == null) {
            _data = GsonProvider.getGson().fromJson(this.data, DeviceDTO.class);
        }
        return _data;
    }

    public void setData(DeviceDTO data) {
        _data = data;
        this.data = GsonProvider.getGson().toJson(_data);
    }
}
