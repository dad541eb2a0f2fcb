package com.fenvilix.healthchecker.recommendations.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.fenvilix.healthchecker.recommendations.webservices.dto.RecommendationPointDTO;

import java.io.Serializable;
import java.util.List;

/**
 * Contract for one recommendation check. Each implementation supplies its result state, header,
 * icon, extra info text and advice points, each built from the given context. It extends
 * Serializable so instances can be stored or passed in serialized form.
 */
public interface RecommendationInterface extends Serializable {

    String getExtraInfo(Context context);

    RecommendationResultState getResult(Context context);

    String getHeader(Context context);

    Drawable getImage(Context context);

    List<RecommendationPointDTO> getPoints(Context context);
}
