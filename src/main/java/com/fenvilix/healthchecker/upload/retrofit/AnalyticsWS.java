/*
 * Posts a metrics DTO to the analytics endpoint, with the device tag code as a path segment. Each
 * upload reads the tag code from the hub settings and builds a fresh service from the context, so
 * only the context is kept between calls.
 */
package com.fenvilix.healthchecker.upload.retrofit;

import android.content.Context;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.healthchecker.upload.dto.MetricsDto;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class AnalyticsWS {


    private Context context;


    public AnalyticsWS(Context context) {
        this.context = context;
    }


    public Response uploadEvent(MetricsDto metricsDto) {
        final String tagCode = Hub.getSettings(context).getTagCode();
        IAnalyticsService serviceAnalytics = ServiceGenerator.createService(context, IAnalyticsService.class);
        return serviceAnalytics.postMetrics(tagCode, metricsDto);
    }


    public interface IAnalyticsService {
        @POST("/api/metrics/v4/{tagcode}")
        Response postMetrics(@Path("tagcode") String tagcode,
                             @Body MetricsDto metricsDto);
    }

}
