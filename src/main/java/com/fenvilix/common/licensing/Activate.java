/*
 * Drives license activation as a chain of asynchronous network calls in which each success
 * callback starts the next step. The auth-code path runs TagCodeTask, then the client-id request,
 * then GetConfigTask, and finally launches the device tests and marks the device activated. The
 * API-key path fetches a server configuration, then a tag code, creates a subscription, fetches
 * the config and verifies the key before launching tests. The apiKeyLicense flag chooses the
 * branch inside the shared callbacks, and the CLIENT_ID_ACTIVATED preference stops both paths
 * early once set. Failures are mostly only logged, while API-key errors are broadcast.
 */
package com.fenvilix.common.licensing;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.fenvilix.common.InhanceHttpV2.tasks.CreateSubscriptionTask;
import com.fenvilix.common.InhanceHttpV2.tasks.GetConfigTask;
import com.fenvilix.common.InhanceHttpV2.tasks.ITaskHandler;
import com.fenvilix.common.InhanceHttpV2.tasks.TagCodeTask;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IActivationEvent;
import com.fenvilix.framework.webservices.core.dto.ClientIdDto;
import com.fenvilix.framework.webservices.core.dto.SubscriptionCodeDTO;
import com.fenvilix.framework.webservices.core.dto.SubscriptionCodeGlobalDTO;
import com.fenvilix.framework.webservices.core.v5.ClientIdService;
import com.fenvilix.framework.webservices.core.v5.subscription.SubscriptionCodeVerifyService;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("LogNotTimber")
public class Activate {

    //@formatter:off
    /*
     * Sequential activation order for scope client (tag_code, client_id,
     * subscription_code):
     *
     * 1. Create tag key obtain tag_code
     * 2. Activate with auth code and tag_code to receive client_id
     * 3. Create subscription key and obtain subscription_code
     * 4. Verify subscribe key granting access to devices tests
     */

    public final  SettingsAdapter settingsAdapter;
    public static final String TAG = "Activate";
    /**
     * Stored in the SuperheroPrefsFile preferences, not through settingsAdapter; once true,
     * requestClientId and loadApiKeyServerConfig return at once.
     */
    public  static final String ACTIVATED_PREF_KEY = "CLIENT_ID_ACTIVATED";
    protected SharedPreferences settings;
    public final Context context;
    /**
     * Set only by activateApiKey and never cleared here; fetchTagCode and fetchConfig read it in
     * their callbacks to pick the API-key branch.
     */
    public boolean apiKeyLicense;

    public Activate(Context context) {
        this.context = context;
        this.settingsAdapter = new SettingsAdapter(context);
        // Mode 0 is Context.MODE_PRIVATE; this file holds the activation flag read by isActivated.
        this.settings = context.getSharedPreferences("SuperheroPrefsFile", 0);
    }

    public void activate(String authCode) {
        // Stored before any request because the client-id call reads the auth code back from
        // settingsAdapter.
        settingsAdapter.setAuthCode(authCode);
        // An already stored tag code skips TagCodeTask and goes straight to the client-id request.
        if (TextUtils.isEmpty(settingsAdapter.getTagCode())) fetchTagCode();
        else requestClientId();
    }
    
    public void activateApiKey(String authCode) {
        Log.d(TAG, "activateApiKey()");
        // Set before the first asynchronous call so every later callback sees the API-key branch.
        apiKeyLicense = true;
        settingsAdapter.setAuthCode(authCode);
        if (TextUtils.isEmpty(settingsAdapter.getTagCode())) {
            Log.d(TAG, "doApiKeyLicense()");
            loadApiKeyServerConfig();
        }
        else fetchConfig();
    }

    public boolean isActivated() {
        return settings.getBoolean(ACTIVATED_PREF_KEY, false);
    }
    
    //@formatter:on
    public final void requestClientId() {
        // Returns without a request once activated, so repeating activate does not ask for a new
        // client id.
        if (isActivated()){
            return;
        }
        ClientIdService clientIdService = new ClientIdService(context);
        // The tag code must already be stored, either from an earlier run or by TagCodeTask.
        Call<ClientIdDto> call = clientIdService.get(settingsAdapter.getTagCode(), settingsAdapter.getAuthCode());
        call.enqueue(new Callback<ClientIdDto>() {
            @Override
            public void onResponse(@NonNull Call<ClientIdDto> call, @NonNull Response<ClientIdDto> response) {
                Log.d(TAG, "requestClientId() -> onResponse()");
                if (response.isSuccessful()) {
                    ClientIdDto clientIdDto = response.body();
                    assert clientIdDto != null;

                    // An empty brand id in the reply keeps the previously stored one.
                    if (!TextUtils.isEmpty(clientIdDto.getBrandId())) {
                        settingsAdapter.setBrandId(clientIdDto.getBrandId());
                    }

                    // The activation flag is not written here; fetchConfig sets it after the
                    // config loads.
                    updateExpiration();
                    fetchConfig();
                } else {
                    // A non-success status ends the chain with only a log entry; nothing retries.
                    Log.e(TAG, ErrorUtils.parseError(response).toString());
                }
            }

            @Override
            public void onFailure(@NonNull Call<ClientIdDto> call, @NonNull Throwable t) {
                Log.e(TAG, Objects.requireNonNull(t.getMessage()));
            }
        });
       
    }

    public final void createSubscription2() {

        CreateSubscriptionTask subscriptionTask = new CreateSubscriptionTask(context);
        subscriptionTask.execute(new ITaskHandler() {
            @Override
            public void succeed() {

                // commit writes synchronously, so the flag is on disk before the config step;
                // verifyApiKeyLicense turns it off again if the key is rejected.
                settings.edit().putBoolean(ACTIVATED_PREF_KEY, true).commit();

                settingsAdapter.setActivated(true);
                updateExpiration();
                fetchConfig();
            }

            @Override
            public void fail() {
                Log.e(TAG, "createSubscription() -> fail()");
            }
        });
    }
    
    public final void loadApiKeyServerConfig() {
        Log.d(TAG, "doApiKeyLicense()");
        // Once activated the API-key path stops here, before any request.
        if (isActivated())
            return;
        // This local adapter shadows the SharedPreferences field; it only supplies the auth code
        // stored by activateApiKey.
        SettingsAdapter settings = new SettingsAdapter(context);
        String authCode = settings.getAuthCode();
        SubscriptionCodeVerifyService subscriptionCodeVerifyService = new SubscriptionCodeVerifyService(context);
        Call<SubscriptionCodeGlobalDTO> call = subscriptionCodeVerifyService.getApiKeyServerConfig(authCode);
        call.enqueue(new Callback<SubscriptionCodeGlobalDTO>() {
            @Override
            public void onResponse(@NonNull Call<SubscriptionCodeGlobalDTO> call, @NonNull Response<SubscriptionCodeGlobalDTO> response) {
                if (response.isSuccessful()) {
                    try {
                        SubscriptionCodeGlobalDTO subscriptionCodeGlobalDTO = response.body();

                        if(subscriptionCodeGlobalDTO != null){
                            // An error object in the body stops the chain and is broadcast as one
                            // string joining its error code and message.
                            if(subscriptionCodeGlobalDTO.getError() != null){
                                String error = "Error code: " + subscriptionCodeGlobalDTO.getError().getErrorCode() + ", Error message: " +
                                        subscriptionCodeGlobalDTO.getError().getErrorMessage();
                                broadcastPinLicenseError(error);
                                return;
                            }

                            String serverUrl = subscriptionCodeGlobalDTO.getServerUrl();
                            if (serverUrl != null && !serverUrl.startsWith("http") && !serverUrl.startsWith("https")) {
                                serverUrl = "https://" + serverUrl;
                            }
                            settingsAdapter.setServerUrl(serverUrl);

                            String brandId = subscriptionCodeGlobalDTO.getBrandId();
                            settingsAdapter.setBrandId(brandId);

                            // With apiKeyLicense set, the tag-code callback continues with
                            // createSubscription2.
                            fetchTagCode();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<SubscriptionCodeGlobalDTO> call, @NonNull Throwable t) {
               Log.e(TAG, "doPinGlobalLicense() onFailure: " + t.getMessage());
            }
        });
    }

    public final void verifyApiKeyLicense() {
        String authCode = Hub.getSettings(context).getAuthCode();
        SubscriptionCodeVerifyService service = new SubscriptionCodeVerifyService(context);
        Call<SubscriptionCodeDTO> subscriptionCodeCall = service.verifyApiKeyLicenseApi(Hub.getSettings(context).getAuthCode());
        subscriptionCodeCall.enqueue(new Callback<SubscriptionCodeDTO>() {
            @Override
            public void onResponse(@NonNull Call<SubscriptionCodeDTO> call, @NonNull Response<SubscriptionCodeDTO> response) {
                SubscriptionCodeDTO subscriptionCodeDto = response.body();
                // Only a 200 reply with a body counts as accepted; any other reply takes the
                // rejection branch.
                if (response.isSuccessful() && response.body() != null && response.code() == 200) {
                    assert subscriptionCodeDto != null;
                    // An accepted reply without a max age does nothing: no tests, no flag change
                    // and no broadcast.
                    if (subscriptionCodeDto.getMaxAge() != null) {
                        Hub.getSettings(context).setLicensePin(authCode);
                        settingsAdapter.setActivated(true);
                        launchTests();
                    }
                } else {
                    // Rejection clears the activation flag and the tag code, so the next
                    // activateApiKey goes back through loadApiKeyServerConfig.
                    settings.edit().putBoolean(ACTIVATED_PREF_KEY, false).commit();
                    settingsAdapter.setTagCode(""); // Reset tagcode for pin license
                    settingsAdapter.setActivated(false);
                    String error = ErrorUtils.parseError(response).toString();
                    broadcastPinLicenseError(error);
                }

            }

            @Override
            public void onFailure(@NonNull Call<SubscriptionCodeDTO> call, @NonNull Throwable t) {
                // A network failure leaves the flag as createSubscription2 set it and reports
                // nothing.
                t.printStackTrace();
            }
        });
    }

    public final void fetchConfig() {
        GetConfigTask getConfigTask = new GetConfigTask(context);
        getConfigTask.execute(new ITaskHandler() {
            @Override
            public void succeed() {
                // The API-key path launches tests only after verification succeeds.
                if (apiKeyLicense)
                    verifyApiKeyLicense();
                else {
                    // Tests are launched before the activation flag is written and before
                    // IActivationEvent is raised.
                    launchTests();
                    settings.edit().putBoolean(ACTIVATED_PREF_KEY, true).commit();
                    settingsAdapter.setActivated(true);
                    Hub.getInstance(context).events().raiseEvent(IActivationEvent.class);
                }
            }

            @Override
            public void fail() {
                Log.e(TAG, "getConfig() -> fail()");
            }
        });
    }

    public final void fetchTagCode() {
        TagCodeTask tagCodeTask = new TagCodeTask(context);
        tagCodeTask.execute(new ITaskHandler() {
            @Override
            public void succeed() {
                // The auth-code path continues with the client-id request; the API-key path
                // creates a subscription.
                if (!apiKeyLicense)
                    requestClientId();
                else
                    createSubscription2();
            }

            @Override
            public void fail() {
                Log.e(TAG, "getTagCode() -> fail()");
            }
        });
    }
    
    public final void launchTests() {
        Log.e(TAG, "getTests()");
        Hub.getInstance(context).launch("DeviceTests", "SDK_CONFIGURED_TESTS");
    }

    @SuppressLint("SimpleDateFormat")
    public final void updateExpiration() {

        // Get + increment to 24 hours
        Calendar calendar = Calendar.getInstance();
        // Adding one day keeps the clock time, so 14:30 today becomes tomorrow's date at 14:30:00,
        // formatted in the default time zone.
        calendar.add(Calendar.DATE, 1);
        Date dateTimePlusOne = calendar.getTime();
        String formatedDate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(dateTimePlusOne);
        settingsAdapter.setTimeIdExpires(formatedDate);
    }

    public final void broadcastPinLicenseError(String error){
        Log.d(TAG, "sendIntent()");
        String inhanceActivateAction = "com.fenvilix.healthchecker.PIN_LICENSE_MESSAGE";
        // Sent through the application context with the error text under PIN_LICENSE_ERROR_MESSAGE
        // for receivers of this action.
        Intent inhanceActivate = new Intent(inhanceActivateAction);
        inhanceActivate.putExtra("PIN_LICENSE_ERROR_MESSAGE", error);
        context.getApplicationContext().sendBroadcast(inhanceActivate);
    }
}
