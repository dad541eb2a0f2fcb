/*
 * Logs in with a Google account by posting the GoogleAccessDTO to the Google auth service and
 * handling the asynchronous reply. An HTTP error clears the stored email and raises IFailEvent
 * with either the not-found text for code "204" or the network message, and a transport failure
 * raises the network message. On success the token's key, secret and expiry go to the KeysAdapter
 * and settings are marked registered with terms accepted. A fresh UserDTO holding only the email
 * read back from settings is raised as AuthenticateUser.IUserAuthenticatedEvent, which joins the
 * same next step as the email login. Unlike that login, nothing is saved through Core and no
 * IRegisteredEvent is raised.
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
import com.fenvilix.framework.webservices.core.v5.user.GoogleAuthService;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.KeysAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The event-handling class responsible for logging in with a Google Account. The request is
 * enqueued and, on success, a UserDTO is sent to the next event in the access chain.
 */
public class LoginWithGoogle implements ITypeEvent<GoogleAccessDTO>, Events.IBackgroundEvent {

    public final Events events;
    /**
     * The application context from onEvent, read later by both callbacks.
     */
    public Context context;
    public final static String TAG = LoginWithGoogle.class.getName();

    public LoginWithGoogle(Events events) {
        this.events = events;
    }

    @Override
    public void onEvent(Context context, GoogleAccessDTO googleAccessDTO) {

        // The application context is stored so the pending callback does not hold the caller's
        // context.
        this.context = context.getApplicationContext();

        // Instantiate the Service
        GoogleAuthService service = new GoogleAuthService(this.context);

        // POST the Service request, enqueue, and handle the response
        service.post(googleAccessDTO).enqueue(new Callback<AccessTokenDTO>() {
            @Override
            public void onResponse(Call<AccessTokenDTO> call, Response<AccessTokenDTO> response) {
                // The stored email is emptied first, so a failed attempt leaves nothing for a
                // later success branch to read back.
                if (!response.isSuccessful()) {
                    // Clear the email from Settings
                    Hub.getSettings(LoginWithGoogle.this.context).setEmail("");

                    String errorCode = ErrorUtils.parseError(response).getErrorCode();
                    String msg;
                    // Only "204" has its own text here; for example "105" falls to the network
                    // string, although CreateGoogleUser maps it to a Google authentication
                    // message.
                    switch (errorCode) {
                        case "204":
                            msg = LoginWithGoogle.this.context.getString(R.string.registration__account_not_found);
                            break;
                        default:
                            msg = ErrorUtils.getNetworkErrorString(LoginWithGoogle.this.context);
                    }
                    events.raiseEvent(IFailEvent.class, msg);
                } else {

                    AccessTokenDTO token = response.body();

                    UserAccessDTO userAccessDTO = new UserAccessDTO();
                    userAccessDTO.setAccessTokenDTO(token);

                    // Add the new Key to the HMAC Interceptor
                    KeysAdapter adapter = new KeysAdapter(LoginWithGoogle.this.context);
                    // The signing values are set before the event below, so the next step runs
                    // with the new user key in place.
                    adapter.setUserKey(token.getKey());
                    adapter.setUserSecret(token.getSecret());
                    adapter.setUserExpiry(token.getExpiry());

                    // Update registration settings
                    Hub.getSettings(LoginWithGoogle.this.context).setRegistered(true).setTermsAccepted(true);

                    // Create a UserDTO for the next event
                    UserDTO userDTO = new UserDTO();
                    // The email comes from settings, not from the Google DTO, so the next step
                    // receives whatever value settings hold at this moment.
                    userDTO.setEmail(Hub.getSettings(LoginWithGoogle.this.context).getEmail());

                    // Continue registration
                    events.raiseEvent(AuthenticateUser.IUserAuthenticatedEvent.class, userDTO);

                    // Track it
                    AnalyticsTracker.sendAnalyticsEvent(LoginWithGoogle.this.context, RegistrationEvent.Login, "User logged in with Google");
                }
            }

            // Reached for transport problems only; HTTP errors arrive in onResponse.
            @Override
            public void onFailure(Call<AccessTokenDTO> call, Throwable t) {
                // String.valueOf keeps a null message from failing the log call.
                Log.e(TAG, String.valueOf(t.getLocalizedMessage()));
                // The stored email is left as it is on this path, unlike the HTTP error branch.
                events.raiseEvent(IFailEvent.class, ErrorUtils.getNetworkErrorString(LoginWithGoogle.this.context));
            }
        });
    }
}
