/*
 * Gson-mapped recommendation that turns server fields into display values for
 * RecommendationInterface. getHeader prefers a localized string resource named by headerKey, then
 * falls back to the server text, then to the custom text in FaultCheckSettings. getResult maps the
 * Status text to a RecommendationResultState.
 */
package com.fenvilix.healthchecker.recommendations.webservices.dto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;
import com.fenvilix.healthchecker.faultcheck.state.FaultCheckSettings;
import com.fenvilix.healthchecker.recommendations.model.RecommendationInterface;
import com.fenvilix.healthchecker.recommendations.model.RecommendationResultState;

import java.io.Serializable;
import java.util.List;

public class RecommendationDTO implements Serializable, RecommendationInterface
{
  @SerializedName("Status")
  private String status;
  @SerializedName(value = "HeaderText")
  private String headerText;

  /**
   * This type carries no image or extra info, so both getters always return null.
   */
  @Override
  public Drawable getImage(Context context)
  {
    return null;
  }

  @Override
  public String getExtraInfo(Context context)
  {
    return null;
  }

  @SuppressLint("DiscouragedApi")
  private int getStringResourceIdForKeyName(Context context, String keyName)
  {
    String packageName = context.getPackageName();
    // getIdentifier returns 0 when no string resource has that name, and callers treat 0 as not
    // found.
    return context.getResources().getIdentifier(keyName, "string", packageName);
  }

  /**
   * Gson accepts either HeaderKey or header_key for this field.
   */
  @SerializedName(value = "HeaderKey", alternate = "header_key")
  private String headerKey;

  @SerializedName(value = "Points", alternate = "points")
  private List<RecommendationPointDTO> points = null;

  @Override
  public String getHeader(Context context)
  {
    // Without a key the server text is used as it is, even when it is null.
    if (headerKey == null)
    {
      return headerText;
    }

    int resId = getStringResourceIdForKeyName(context, headerKey);

    // return resId string resource, or headerText (else the selected custom text) if resId not found.
    if (resId == 0)
    {
      return headerText != null ?
             headerText :
             new FaultCheckSettings(context).getSelectedCustomText();
    }

    return context.getString(resId);
  }

  @Override
  public List<RecommendationPointDTO> getPoints(Context context)
  {
    return points;
  }

  public void setPoints(List<RecommendationPointDTO> points)
  {
    this.points = points;
  }

  @Override
  public RecommendationResultState getResult(Context context)
  {
    // A missing Status is decided locally: FAILED when FaultCheckSettings reports a fault,
    // otherwise PASSED.
    if (status == null)
    {
      return new FaultCheckSettings(context).faultFound() ?
             RecommendationResultState.FAILED : RecommendationResultState.PASSED;
    }
    else if (status.equalsIgnoreCase("PASSED"))
    {
      return RecommendationResultState.PASSED;
    }
    else if (status.equalsIgnoreCase("INDETERMINATE"))
    {
      return RecommendationResultState.INDETERMINATE;
    }
    else if (status.equalsIgnoreCase("FAIL"))
    {
      return RecommendationResultState.FAILED;
    }

    // Only PASSED, INDETERMINATE and FAIL are matched, ignoring case; any other text, such as
    // "FAILED" or "", ends here as INFORMATION.
    return RecommendationResultState.INFORMATION;
  }

}
