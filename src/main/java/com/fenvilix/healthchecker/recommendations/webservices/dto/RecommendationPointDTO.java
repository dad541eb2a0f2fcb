/*
 * Gson-mapped recommendation point whose display text comes from a string resource named by its
 * key, with the server text as fallback.
 */
package com.fenvilix.healthchecker.recommendations.webservices.dto;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RecommendationPointDTO implements Serializable
{
  @SerializedName(value = "Text", alternate = "text")
  private String text;
  @SerializedName(value = "Key", alternate = "key")
  private String key;


  public RecommendationPointDTO(String text)
  {
    this.text = text;
  }

  @SuppressLint("DiscouragedApi")
  private int getStringResourceIdForKeyName(Context context, String keyName)
  {
    String packageName = context.getPackageName();
    return context.getResources().getIdentifier(keyName, "string", packageName);
  }

  public String getKey()
  {
    return key;
  }

  /**
   * A null key, or a key with no matching string resource (getIdentifier gives 0), returns text,
   * which may itself be null; otherwise the localized resource wins over text.
   */
  public String getPointText(Context context)
  {
    if (key == null)
    {
      return text;
    }

    int resId = getStringResourceIdForKeyName(context, key);

    // return resId string resource or text if resId not found.
    if (resId == 0)
    {
      return text;
    }

    return context.getString(resId);
  }

}
