/*
 * Validates the license with the subscription service in the background and, on success, saves the
 * server base URL, app name and a valid-license flag, then decrypts the returned API key and
 * stores it before raising ILicenseValidatedEvent. The decryption key comes from the normalized
 * base URL plus the stored license pin, so the pin must still be in settings when the response
 * arrives. On a non-2xx reply or a transport failure the stored pin is emptied and IFailEvent is
 * raised with a message from ErrorUtils.
 */
package com.fenvilix.core.multidevice.features.registration.services.events.bmpwebservices;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.webservices.core.dto.SubscriptionCodeGlobalDTO;
import com.fenvilix.framework.webservices.core.v5.subscription.SubscriptionCodeVerifyService;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;

import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ValidateLicenseKey implements IEvent, Events.IBackgroundEvent {

    public static final String TAG = ValidateLicenseKey.class.getName();
    public interface ILicenseValidatedEvent extends IEvent {}

    /**
     * Application context set in onEvent; decryptApi reads it, so that method depends on onEvent
     * having run.
     */
    public Context context;
    public final Events events;

    public ValidateLicenseKey(Events events) {
        this.events = events;
    }

    @Override
    public void onEvent(Context context) {
        this.context = context.getApplicationContext();
        SubscriptionCodeVerifyService service = new SubscriptionCodeVerifyService(this.context);
        Call<SubscriptionCodeGlobalDTO> call = service.validateApiKeyLicenseApi();
        call.enqueue(new Callback<SubscriptionCodeGlobalDTO>() {
            @Override
            public void onResponse(@NonNull Call<SubscriptionCodeGlobalDTO> call,
                                   @NonNull Response<SubscriptionCodeGlobalDTO> response) {


                if (response.isSuccessful()) {
                    Log.d(TAG, "doValidateLicence() onResponse() success");
                    String apiBaseUrl = response.body().getApi_base_url();
                   RegSettings settings = new RegSettings(ValidateLicenseKey.this.context);

                    if (!apiBaseUrl.startsWith("http") && !apiBaseUrl.startsWith("https")) {
                        apiBaseUrl = "https://" + apiBaseUrl;
                    }

                    // The normalized URL is both saved and passed to decryptApi, so key derivation
                    // uses the same string, scheme included.
                    settings.setServerUrl(apiBaseUrl);
                    settings.setAppName(response.body().getAppName());

                    SettingsAdapter settingsAdapter = new SettingsAdapter(ValidateLicenseKey.this.context);
                    settingsAdapter.setIsLicenceKeyValid(true);

                    // Decryption runs before the event is raised so listeners find the API key in
                    // settings; if decryption throws, the error is only printed and the event is
                    // still raised.
                    decryptApi(apiBaseUrl, response.body().getApiKey());
                    events.raiseEvent(ILicenseValidatedEvent.class);
                } else {
                    Log.e(TAG, "doValidateLicence() onResponse() error");
                    SettingsAdapter settings = new SettingsAdapter(ValidateLicenseKey.this.context);
                    // The stored license pin is emptied when validation is rejected; onFailure
                    // does the same for transport errors.
                    settings.setLicensePin("");
                    String errorMessage = ErrorUtils.getFailureMessage(ValidateLicenseKey.this.context, response);
                    events.raiseEvent(IFailEvent.class, errorMessage);
                }
            }

            @Override
            public void onFailure(@NonNull Call<SubscriptionCodeGlobalDTO> call, @NonNull Throwable t) {
                Log.e(TAG, "doValidateLicence() onFailure: " + t.getMessage());
                SettingsAdapter settings = new SettingsAdapter(ValidateLicenseKey.this.context);
                settings.setLicensePin("");
                String errorMessage = ErrorUtils.getErrorMessage(ValidateLicenseKey.this.context, t);
                events.raiseEvent(IFailEvent.class, errorMessage);
            }
        });
    }

    public final void decryptApi(String url, String apiKeyToDecrypt) {
        try {
            String identifier = url + ":" + new SettingsAdapter(context).getLicensePin();

            byte[] encryptedKey = null;
            // java.util.Base64 is available only from API level 26, which is why decoding sits
            // behind this version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Decode Base64-encoded encrypted key
                encryptedKey = Base64.getDecoder().decode(apiKeyToDecrypt);
            }

            // Create a 256-bit key by hashing the identifier (SHA-256)
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            byte[] keyBytes = sha256.digest(identifier.getBytes("UTF-8"));
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");

            // Initialize AES decryption with CBC mode and PKCS5Padding
            byte[] iv = new byte[16]; // all-zero IV
            IvParameterSpec ivSpec = new IvParameterSpec(iv);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

            // Decrypt the key
            byte[] decryptedKeyBytes = cipher.doFinal(encryptedKey);
            // The decrypted bytes are read as UTF-8, the same charset used to encode the
            // identifier.
            String decryptedKey = new String(decryptedKeyBytes, "UTF-8");
            SettingsAdapter settings = new SettingsAdapter(context);
            settings.setApiKey(decryptedKey);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
