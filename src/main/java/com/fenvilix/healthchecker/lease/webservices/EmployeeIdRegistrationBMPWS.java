/*
 * Sends an employee identifier for verification against the current journey. It uses a Retrofit
 * GET service created with the stored API key. registerEmployee2 reads the journey id from
 * settings at call time and returns an unexecuted Call that yields an EmployeeidDTO.
 */
package com.fenvilix.healthchecker.lease.webservices;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.healthchecker.lease.webservices.dto.EmployeeidDTO;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class EmployeeIdRegistrationBMPWS
{
    public final Context context;
    public final EmployeeIdRegistrationBMPWS.EmployeeRegistrationBMP service;

    public EmployeeIdRegistrationBMPWS(Context context)
    {
        this.context = context;
        SettingsAdapter adapter = new SettingsAdapter(context);
        this.service = ServiceGenerator.createService(context, EmployeeRegistrationBMP.class, adapter.getApiKey());
    }

    public Call<EmployeeidDTO> registerEmployee2(String employeeIdEntered)
    {
        SettingsAdapter adapter = new SettingsAdapter(this.context);
        // The journey id fills the path, and the value the user entered is passed through
        // unchanged as the identifier.
        return this.service.registerEmployee(adapter.getJourneyId(), employeeIdEntered);
    }

    public interface EmployeeRegistrationBMP
    {
        /**
         * The journey id replaces {journeyId}, and Retrofit adds the identifier as the
         * "identifier" query parameter.
         */
        @GET("/api/asset/journey/{journeyId}/verify-identity?")
        Call<EmployeeidDTO> registerEmployee(@Path("journeyId") String journeyId, @Query("identifier") String identifier);
    }
}
