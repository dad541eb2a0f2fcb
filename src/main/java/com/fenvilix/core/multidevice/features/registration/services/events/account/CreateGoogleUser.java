/*
 * Creates an account from a Google sign-in by stamping the GoogleAccessDTO with the device's
 * country and language, posting it to the Google sign-in service and handling the reply
 * asynchronously. An HTTP error clears the stored email, maps the server code to a localized
 * message and raises IFailEvent. A transport failure raises the network message. On success the
 * nested access token's key, secret and expiry go to the KeysAdapter, settings are marked
 * registered with terms accepted, and CreateUser.IUserCreatedEvent is raised without data. No
 * login is saved through Core on this path, unlike CreateUser.
 */
package com.fenvilix.core.multidevice.features.registration.services.events.account;

import android.content.Context;
import android.util.Log;

import com.fenvilix.analytics.RegistrationEvent;
import com.fenvilix.core.R;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.ITypeEvent;
import com.fenvilix.framework.webservices.core.dto.AccessTokenDTO;
import com.fenvilix.framework.webservices.core.dto.user.GoogleAccessDTO;
import com.fenvilix.framework.webservices.core.dto.user.UserAccessDTO;
import com.fenvilix.framework.webservices.core.dto.user.UserDTO;
import com.fenvilix.framework.webservices.core.v5.user.GoogleSignInService;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.KeysAdapter;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The event-handling class responsible for creating a new Account from a Google Account.
 */
public class CreateGoogleUser implements ITypeEvent<GoogleAccessDTO>, Events.IBackgroundEvent {

    public final Events events;
    public final static String TAG = CreateGoogleUser.class.getName();
    /**
     * Set from onEvent before the request starts and read by both callbacks.
     */
    public Context context;

    public CreateGoogleUser(Events events) {
        this.events = events;
    }

    @Override
    public void onEvent(Context context, GoogleAccessDTO googleAccessDTO) {

        // The application context is stored so the pending callback does not keep the caller's
        // context alive.
        this.context = context.getApplicationContext();

        // Set country and language
        googleAccessDTO.setCountry(Locale.getDefault().getCountry());
        // Both values come from the default locale at call time; for example en_GB gives country
        // "GB" and language "en", and a locale with no region gives an empty country.
        googleAccessDTO.setLanguage(Locale.getDefault().getLanguage());

        // Instantiate the Service
        GoogleSignInService service = new GoogleSignInService(this.context);

        // POST the Service request, enqueue, and handle the response
        service.post(googleAccessDTO).enqueue(new Callback<UserAccessDTO>() {
            @Override
            public void onResponse(Call<UserAccessDTO> call, Response<UserAccessDTO> response) {
                // The success branch reads the email back from settings, so clearing it here keeps
                // a failed attempt from leaving that value behind.
                if (!response.isSuccessful()) {
                    // Clear the email from Settings
                    Hub.getSettings(CreateGoogleUser.this.context).setEmail("");

                    String errorCode = ErrorUtils.parseError(response).getErrorCode();
                    String msg;
                    // Example: "301" shows the account-exists text and "102" the
                    // must-enter-password text; any other code, including "105" if unlisted
                    // elsewhere, uses the case shown or the network string.
                    switch (errorCode) {
                        case "102":
                            msg = CreateGoogleUser.this.context.getString(R.string.common__must_enter_password);
                            break;
                        case "105":
                            msg = CreateGoogleUser.this.context.getString(R.string.common__google_authentication_problem);
                            break;
                        case "301":
                            msg = CreateGoogleUser.this.context.getString(R.string.registration__account_exists_error);
                            break;
                        default:
                            // As the last case it needs no break.
                            msg = ErrorUtils.getNetworkErrorString(CreateGoogleUser.this.context);
                    }
                    events.raiseEvent(IFailEvent.class, msg);
                } else {

                    // The reply here is a full UserAccessDTO, but only its nested AccessTokenDTO
                    // is used, for the signing values below.
                    AccessTokenDTO accessTokenDTO = response.body().getAccessTokenDTO();

                    // Add the new Key to the HMAC Interceptor
                    KeysAdapter adapter = new KeysAdapter(CreateGoogleUser.this.context);
                    // The key, secret and expiry are stored before the event below is raised, so
                    // the next registration step runs with the new user key set.
                    adapter.setUserKey(accessTokenDTO.getKey());
                    adapter.setUserSecret(accessTokenDTO.getSecret());
                    adapter.setUserExpiry(accessTokenDTO.getExpiry());

                    // Update registration settings
                    Hub.getSettings(CreateGoogleUser.this.context).setRegistered(true).setTermsAccepted(true);

                    // A UserDTO is built from the stored email; it is not passed on
                    UserDTO userDTO = new UserDTO();
                    userDTO.setEmail(Hub.getSettings(CreateGoogleUser.this.context).getEmail());

                    // Continue registration
                    events.raiseEvent(CreateUser.IUserCreatedEvent.class);

                    // Track it
                    AnalyticsTracker.sendAnalyticsEvent(CreateGoogleUser.this.context, RegistrationEvent.Create_Account, "Account created with Google");
                }
            }

            // Transport failures only; HTTP error statuses arrive in onResponse.
            @Override
            public void onFailure(Call<UserAccessDTO> call, Throwable t) {
                // String.valueOf keeps a null message from failing the log call.
                Log.e(TAG, String.valueOf(t.getLocalizedMessage()));
                // The stored email is not cleared on this path, unlike the HTTP error branch.
                events.raiseEvent(IFailEvent.class, ErrorUtils.getNetworkErrorString(CreateGoogleUser.this.context));
            }
        });
    }
}
