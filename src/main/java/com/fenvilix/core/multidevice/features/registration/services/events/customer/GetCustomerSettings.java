/*
 * Fetches the registration configuration for the stored brand id, device type and licence PIN,
 * then copies it into RegSettings so later registration steps read it from there. The request runs
 * asynchronously, so the caller only ever learns the result through an event. IContinueEvent is
 * raised after every value and the config timestamp are saved. IFailEvent is raised with a
 * localized message when the server answers with an error or the call itself fails. Field-level
 * display and validation flags come from the fields list when it has entries; otherwise only the
 * phone validation flag is taken from the top-level config.
 */
package com.fenvilix.core.multidevice.features.registration.services.events.customer;

import android.content.Context;
import android.util.Log;

import com.fenvilix.common.state.PingTimeStamps;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IContinueEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.webservices.core.dto.CustomerSettingsDTO;
import com.fenvilix.framework.webservices.core.dto.FieldDTO;
import com.fenvilix.framework.webservices.core.dto.RegistrationConfigDTO;
import com.fenvilix.framework.webservices.core.v5.CustomerSettingsService;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetCustomerSettings implements IEvent, Events.IBackgroundEvent {
    
    public final Events events;
    /**
     * Replaced with the application context on each onEvent call; the callback reads it through
     * GetCustomerSettings.this when it builds messages and timestamps.
     */
    public Context context;
    public final String TAG = "GetCustomerSettings";
    
    public GetCustomerSettings(Events events) {
        this.events = events;
    }
    
    @Override
    public void onEvent(Context context) {
        this.context = context.getApplicationContext();
        final RegSettings regSettings = new RegSettings(this.context);
        
        CustomerSettingsService service = new CustomerSettingsService(this.context);
        Call<CustomerSettingsDTO> call = service.get(regSettings.getBrandId(),
                regSettings.getDeviceType(), regSettings.getLicensePin());
        call.enqueue(new Callback<CustomerSettingsDTO>() {
            @Override
            public void onResponse(Call<CustomerSettingsDTO> call, Response<CustomerSettingsDTO> response) {
                if (!response.isSuccessful()) {
                    ErrorUtils.parseError(response);
                    
                    // The message raised is the generic error string from the context, whatever
                    // the server body held.
                    events.raiseEvent(IFailEvent.class, ErrorUtils.getGenericErrorString(GetCustomerSettings.this.context));
                    return;
                }
                
                CustomerSettingsDTO checkoutDto = response.body();
                
                RegistrationConfigDTO rcDto = checkoutDto.getRegistrationConfigDTO();
                // When the config block is absent, no field flags or phone-as-auth-code flag
                // change, but the server and ping values below are still stored.
                if (rcDto != null) {
                    List<FieldDTO> list = rcDto.getFields();
                    
                    if (list != null && !list.isEmpty()) {
                        // Names match case-insensitively, so "Phone" and "PHONE" both hit the
                        // phone branch. Names other than the three checked are ignored, and a
                        // repeated name overwrites the flags set by its earlier entry.
                        for (FieldDTO field : list) {
                            // Set Phone configuration.
                            if (field.getName().equalsIgnoreCase("phone")) {
                                regSettings.setPhoneShowOn(field.isShow());
                                regSettings.setPhoneMandatoryOn(field.isMandatory());
                                regSettings.setPhoneValidationOn(field.isValidate());
                                regSettings.setPhoneExplainOn(field.isExplain());
                            }
                            
                            // Set Login configuration.
                            if (field.getName().equalsIgnoreCase("login")) {
                                regSettings.setLoginShowOn(field.isShow());
                                regSettings.setLoginMandatoryOn(field.isMandatory());
                                regSettings.setLoginValidationOn(field.isValidate());
                                regSettings.setLoginExplainOn(field.isExplain());
                            }
                            
                            // Set Policy/AuthCode configuration.
                            if (field.getName().equalsIgnoreCase("policy")) {
                                // Policy visibility is stored inverted: a field with show = false
                                // sets hide-auth-field to true.
                                regSettings.setHideAuthField(!field.isShow());
                                regSettings.setAuthCodeRequired(field.isMandatory());
                                regSettings.setAuthCodeValidationOn(field.isValidate());
                                regSettings.setAuthCodeExplainOn(field.isExplain());
                            }
                        }
                    } else {
                        // Fallback for a null or empty fields list: only phone validation is set,
                        // and the other phone, login and policy flags keep whatever was stored
                        // before.
                        boolean bPhoneValidationRequired = rcDto.isPhoneValidationRequired();
                        regSettings.setPhoneValidationOn(bPhoneValidationRequired);
                    }
                    
                    regSettings.setUsePhoneAsAuthCode(rcDto.isPhoneAsPolicy());
                }
                
                // Each setter returns the settings object, which lets the calls be chained; these
                // run whether or not the config block was present.
                regSettings
                        .setServerUrl(checkoutDto.getServerUrl())
                        .setActivationNumber(checkoutDto.getServerSmsNo())
                        .setCallCentreNo(checkoutDto.getCallCentreNo())
                        .setPingInterval(checkoutDto.getPingInterval())
                        .setPingUrl(checkoutDto.getPingUrl())
                        .setDiagnosticsUrl(checkoutDto.getDiagnosticsUrl());
                PingTimeStamps pingTimeStamps = new PingTimeStamps(GetCustomerSettings.this.context);
                // Stored in milliseconds since the epoch, marking when the customer configuration
                // was last refreshed.
                pingTimeStamps.setCustomerConfigTimestamp(System.currentTimeMillis());
                
                // Raised only after all values are stored, so a handler for the next step reads
                // the new settings.
                events.raiseEvent(IContinueEvent.class);
            }
            
            @Override
            public void onFailure(Call<CustomerSettingsDTO> call, Throwable t) {
                // String.valueOf turns a null localized message into the text "null", so the log
                // call always gets a string.
                Log.e(TAG, String.valueOf(t.getLocalizedMessage()));
                events.raiseEvent(IFailEvent.class, ErrorUtils.getNetworkErrorString(GetCustomerSettings.this.context));
            }
        });
    }
}
