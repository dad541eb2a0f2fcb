/*
 * Holds the URLs of the heatmap and enhanced images plus a result string returned with an image
 * check.
 */
package com.fenvilix.healthchecker.upload.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Images {

	/**
	 * Read from either "heatmap" or "heatmapURL", and always written as "heatmapURL".
	 */
	@SerializedName(alternate={"heatmap"}, value="heatmapURL")
	public String	heatmapURL;
	/**
	 * Read from either "enhanced" or "imageEnhanceUrl", and written as "imageEnhanceUrl".
	 */
	@SerializedName(alternate={"enhanced"}, value="imageEnhanceUrl")
	public String	imageEnhanceURL;
	@Expose
	@SerializedName("result")
	private String	result;

	public String getHeatmapURL() {
		return heatmapURL;
	}

	public String getImageEnhanceURL() {
		return imageEnhanceURL;
	}
	
	public String getResult() {
		return result;
	}

	public void setHeatmapURL(String heatmapURL) {
		this.heatmapURL = heatmapURL;
	}

	public void setImageEnhanceURL(String imageEnhanceURL) {
		this.imageEnhanceURL = imageEnhanceURL;
	}
	
	public void setResult(String result) {
		this.result = result;
	}
}
