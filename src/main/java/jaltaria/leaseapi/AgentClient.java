/*
 * Builds a Retrofit client for the store-agent endpoint, with one call that links an employee
 * number to a device tag code. The constructor creates the service once, with DeviceKeys HMAC
 * signing, the timeout field and the server URL from settings. assignAgent only returns an
 * unexecuted Call, which the caller must enqueue or execute.
 */
package jaltaria.leaseapi;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.retrofit.ServiceConfig;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class AgentClient
{
    public AgentApi service;
    /**
     * Field initializers run before the constructor body, so the service is built with 60 seconds;
     * changing this field afterwards does not affect an existing service.
     */
    public int timeoutSeconds = 60;

    public AgentClient(Context context)
    {
        SettingsAdapter adapter = new SettingsAdapter(context);
        String endpoint = adapter.getServerUrl();
        service = ServiceGenerator.createService(AgentApi.class,
                ServiceConfig.Create(context)
                        .hmac(new DeviceKeys(context))
                        .timeout(timeoutSeconds)
                        .endPoint(endpoint));
    }

    public Call<Void> assignAgent(String tagCode, String employeeNumber)
    {
        return service.assignAgent(tagCode, employeeNumber);
    }

    public interface AgentApi
    {
        /**
         * Both arguments become path segments and the Void response has no body, so the caller
         * learns the outcome only from the HTTP status.
         */
        @GET("/api/v5/device/{tagCode}/store/agent/{employeeID}")
        Call<Void> assignAgent(@Path("tagCode") String tagCode, @Path("employeeID") String employeeNumber);
    }


}
