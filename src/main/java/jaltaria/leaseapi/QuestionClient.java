/*
 * Builds a Retrofit client that fetches the lease question list for a device tag code. The
 * constructor builds the service with DeviceKeys HMAC signing and the server URL from settings.
 * Unlike LeaseClient, it takes the tag code as an argument on each call rather than reading it
 * from settings.
 */
package jaltaria.leaseapi;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.retrofit.ServiceConfig;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.healthchecker.webservices.dto.Question;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class QuestionClient
{
    public final QuestionApi service;

    public QuestionClient(Context context)
    {
        SettingsAdapter adapter = new SettingsAdapter(context);
        String endpoint = adapter.getServerUrl();
        // An 8-second timeout, shorter than the 60 seconds the other lease clients use.
        service = ServiceGenerator.createService(QuestionApi.class,
                ServiceConfig.Create(context)
                        .hmac(new DeviceKeys(context))
                        .timeout(8)
                        .endPoint(endpoint));
    }

    /**
     * Returns an unexecuted Call; the JSON array is converted to a List of Question.
     */
    public Call<List<Question>> fetchQuestions(String tagCode)
    {
        return service.getQuestions(tagCode);
    }

    public interface QuestionApi
    {
        @GET("/api/v5/lease/v2/device/{tag_code}/questions")
        Call<List<Question>> getQuestions(@Path("tag_code") String tagCode);
    }

}
