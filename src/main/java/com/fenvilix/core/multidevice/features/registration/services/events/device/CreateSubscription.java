/*
 * Creates the device's subscription and, on success, activates the configuration that comes back
 * with it. onEvent reads the brand id, product code and any stored auth code from the Hub settings
 * and posts them under the device tag code. Server error codes "301" and "302" clear the stored
 * auth code and raise the exceeded or expired event; other errors and failed calls raise
 * IFailEvent. A successful response stores the subscription id, level and expiry, then hands the
 * returned config to ConfigParser. The parser's succeed callback marks the device activated,
 * stores FaultCheck features, raises IActivationEvent, broadcasts a ping request and finally
 * raises ISubscriptionSuccessEvent. Customer settings and the URL password service are handled
 * straight after parse is called.
 */
package com.fenvilix.core.multidevice.features.registration.services.events.device;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.fenvilix.common.InhanceHttpV2.tasks.ITaskHandler;
import com.fenvilix.common.parsers.ConfigParser;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.PingTimeStamps;
import com.fenvilix.core.multidevice.features.registration.services.UrlPasswordIntentService;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.hub.events.event.IActivationEvent;
import com.fenvilix.framework.webservices.core.dto.ComponentDTO;
import com.fenvilix.framework.webservices.core.dto.ConfigDTO;
import com.fenvilix.framework.webservices.core.dto.CustomerSettingsDTO;
import com.fenvilix.framework.webservices.core.dto.subscription.CreateSubscriptionDTO;
import com.fenvilix.framework.webservices.core.dto.subscription.SubscriptionSettingsDTO;
import com.fenvilix.framework.webservices.core.v5.subscription.CreateSubscriptionService;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateSubscription implements IEvent, Events.IBackgroundEvent {
    
    public static final String TAG = CreateSubscription.class.getName();
    
    public final Events events;
    /**
     * Set to the application context by onEvent. readCustomerSettings and readUrlPassword use it,
     * so they can only run after onEvent has set it.
     */
    public Context context;
    
    public CreateSubscription(Events events) {
        this.events = events;
    }
    
    @Override
    public void onEvent(Context context) {
        this.context = context.getApplicationContext();
        final ISettings settings = Hub.getSettings(this.context);
        
        CreateSubscriptionDTO createSubscriptionDTO = new CreateSubscriptionDTO();
        createSubscriptionDTO.setCustomer(settings.getBrandId());
        createSubscriptionDTO.setProductCode(settings.getDeviceType());
        
        // An empty or null stored auth code is not sent, leaving the DTO's own default for that
        // field.
        if (!TextUtils.isEmpty(settings.getAuthCode())) {
            createSubscriptionDTO.setAuthCode(settings.getAuthCode());
        }
        
        // Run the task
        CreateSubscriptionService service = new CreateSubscriptionService(this.context);
        Call<SubscriptionSettingsDTO> call = service.post(settings.getTagCode(), createSubscriptionDTO);
        call.enqueue(new Callback<SubscriptionSettingsDTO>() {
            @Override
            public void onResponse(@NonNull Call<SubscriptionSettingsDTO> call, @NonNull Response<SubscriptionSettingsDTO> response) {
                if (!response.isSuccessful()) {
                    String errorCode = ErrorUtils.parseError(response).getErrorCode();
                    
                    // The codes are compared as strings, case-insensitively, from the parsed error
                    // body.
                    if (errorCode.equalsIgnoreCase("301")) {
                        // With the auth code cleared, the check in onEvent skips it on the next
                        // run, so a retry posts without it.
                        Hub.getSettings(CreateSubscription.this.context).setAuthCode("");
                        events.raiseEvent(ISubscriptionExceededEvent.class);
                    } else if (errorCode.equalsIgnoreCase("302")) {
                        Hub.getSettings(CreateSubscription.this.context).setAuthCode("");
                        events.raiseEvent(ISubscriptionExpiredEvent.class);
                    } else {
                        String errorStr = ErrorUtils.getGenericErrorString(CreateSubscription.this.context);
                        events.raiseEvent(IFailEvent.class, errorStr);
                    }
                } else {
                    SubscriptionSettingsDTO subscriptionDTO = response.body();
                    
                    // Save the subscription Id and level
                    settings.setSubscriptionId(subscriptionDTO.getSubscriptionDTO().getSubscriptionId());
                    settings.setSubscriptionLevel(subscriptionDTO.getSubscriptionDTO().getLevel());
                    // Expiry is optional; when it is absent, any expiry stored before is kept.
                    // getTime gives milliseconds since the epoch.
                    if (subscriptionDTO.getSubscriptionDTO().getExpiry() != null) {
                        settings.setSubscriptionExpiry(subscriptionDTO.getSubscriptionDTO().getExpiry().getTime());
                    }
                    
                    // Save the Subscription configuration timestamp
                    PingTimeStamps pingTimeStamps = new PingTimeStamps(CreateSubscription.this.context);
                    pingTimeStamps.setSubscriptionTime(System.currentTimeMillis());
                    
                    // Parse Config
                    final ConfigDTO config = subscriptionDTO.getConfigDTO();
                    
                    ConfigParser parser = new ConfigParser(CreateSubscription.this.context);
                    // The handler may run later than this call, so readCustomerSettings and
                    // readUrlPassword below start without waiting for it and run whichever way the
                    // parse ends.
                    parser.parse(config, new ITaskHandler() {
                        @Override
                        public void succeed() {
                            // Set the configuration as activated
                            Hub.getSettings(CreateSubscription.this.context).setActivated(true);
                            
                            // Each component named "FaultCheck" (in any case) replaces the stored
                            // fault-check fields. An exception there is only printed, so
                            // activation still completes.
                            int size = config.getComponentDTOs().size();
                            for (int i = 0; i < size; ++i) {
                                ComponentDTO component = config.getComponentDTOs().get(i);
                                
                                if (component.getName().equalsIgnoreCase("FaultCheck")) {
                                    try {
                                        Hub.getSettings(CreateSubscription.this.context).setFaultCheckFieldsConfig(component.getFeatureDTOs());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            
                            // This event goes out on the Hub instance's event bus, not through the
                            // events field used for the registration steps.
                            Hub.getInstance(CreateSubscription.this.context).events().raiseEvent(IActivationEvent.class);
                            
                            Log.d(TAG, "Send broadcast for PING");
                            // An implicit broadcast carrying only the action string; only
                            // receivers registered for that action get it.
                            Intent intent = new Intent();
                            intent.setAction("com.fenvilix.core.PING");
                            CreateSubscription.this.context.sendBroadcast(intent);
                            
                            Log.d(TAG, "subscription success");
                            // Run next
                            events.raiseEvent(ISubscriptionSuccessEvent.class);
                        }
                        
                        @Override
                        public void fail() {
                            String errorStr = ErrorUtils.getGenericErrorString(CreateSubscription.this.context);
                            events.raiseEvent(IFailEvent.class, errorStr);
                        }
                    });
                    
                    readCustomerSettings(subscriptionDTO.getCustomerDto());
                    readUrlPassword();
                }
            }
            
            @Override
            public void onFailure(@NonNull Call<SubscriptionSettingsDTO> call, @NonNull Throwable t) {
                Log.e(TAG, String.valueOf(t.getLocalizedMessage()));
                String errorStr = ErrorUtils.getNetworkErrorString(CreateSubscription.this.context);
                events.raiseEvent(IFailEvent.class, errorStr);
            }
        });
    }
    
    /**
     * Copies ping URL and interval, SMS number, call centre number and diagnostics URL from the
     * customer settings into the Hub settings and stamps the customer config time, as
     * GetCustomerSettings does for RegSettings. Unlike that step, it does not copy the server URL.
     */
    public final void readCustomerSettings(CustomerSettingsDTO customerSettings) {
        ISettings settings = Hub.getSettings(context);
        settings.setPingUrl(customerSettings.getPingUrl())
                .setPingInterval(customerSettings.getPingInterval())
                .setActivationNumber(customerSettings.getServerSmsNo())
                .setCallCentreNo(customerSettings.getCallCentreNo())
                .setDiagnosticsUrl(customerSettings.getDiagnosticsUrl());
        PingTimeStamps pingTimeStamps = new PingTimeStamps(context);
        pingTimeStamps.setCustomerConfigTimestamp(System.currentTimeMillis());
    }
    
    /**
     * Starts UrlPasswordIntentService through the application context, so the start is not tied to
     * the context passed to onEvent.
     */
    public final void readUrlPassword() {
        Intent intent = new Intent(context, UrlPasswordIntentService.class);
        Context applicationContext = context.getApplicationContext();
        applicationContext.startService(intent);
    }
    
    public interface ISubscriptionSuccessEvent extends IEvent {
    }
    
    public interface ISubscriptionExceededEvent extends IEvent {
    }
    
    public interface ISubscriptionExpiredEvent extends IEvent {
    }
}
