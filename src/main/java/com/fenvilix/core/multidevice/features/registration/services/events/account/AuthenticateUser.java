/*
 * Logs an existing user in by posting the given UserDTO to the authentication service and turning
 * the asynchronous reply into events on the shared Events hub. An HTTP error reply is mapped from
 * its server error code to a localized message and raised with IFailEvent. A transport failure
 * raises the generic network message the same way. On success the token's key, secret and expiry
 * go to the KeysAdapter, the login is saved through Core, and settings are marked registered with
 * terms accepted. IRegisteredEvent is then raised on the Hub, and IUserAuthenticatedEvent carries
 * the original UserDTO on to the next registration step.
 */
package com.fenvilix.core.multidevice.features.registration.services.events.account;

import android.content.Context;
import android.util.Log;

import com.fenvilix.analytics.RegistrationEvent;
import com.fenvilix.core.R;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.features.core.database.domain.Core;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.ITypeEvent;
import com.fenvilix.framework.hub.events.event.IRegisteredEvent;
import com.fenvilix.framework.webservices.core.dto.AccessTokenDTO;
import com.fenvilix.framework.webservices.core.dto.user.UserAccessDTO;
import com.fenvilix.framework.webservices.core.dto.user.UserDTO;
import com.fenvilix.framework.webservices.core.v5.user.AuthenticateUserService;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.KeysAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The event-handling class responsible for authenticating and log in an existing User.
 */
public class AuthenticateUser implements ITypeEvent<UserDTO>, Events.IBackgroundEvent {

    public static final String TAG = AuthenticateUser.class.getCanonicalName();
    public final Events events;
    /**
     * Holds the application context set in onEvent before the request is enqueued; the callbacks
     * read it later, and a second onEvent replaces it for any callback still pending.
     */
    public Context context;

    public AuthenticateUser(Events events) {
        this.events = events;
    }

    /**
     * Raised with the UserDTO once the user has been authenticated.
     *
     * @see ITypeEvent<UserDTO>
     */
    public interface IUserAuthenticatedEvent extends ITypeEvent<UserDTO> { }

    /**
     * Returns as soon as the request is enqueued; the outcome arrives later in one of the two
     * callback methods.
     */
    @Override
    public void onEvent(Context context, UserDTO userDTO) {

        // The application context is kept rather than the caller's, so the pending callback does
        // not hold on to an activity or other short-lived context.
        this.context = context.getApplicationContext();

        // Instantiate the Service
        AuthenticateUserService service = new AuthenticateUserService(this.context);

        // POST the Service request, enqueue, and handle the response
        service.post(userDTO).enqueue(new Callback<AccessTokenDTO>() {
            // Called for any HTTP reply; isSuccessful is true only for status codes 200 to 299,
            // and every other status takes the error branch.
            @Override
            public void onResponse(Call<AccessTokenDTO> call, Response<AccessTokenDTO> response) {
                if (!response.isSuccessful()) {

                    // The code parsed from the server's error body selects the message below;
                    // switching on a null String throws NullPointerException, so this relies on
                    // getErrorCode returning a value.
                    String errorCode = ErrorUtils.parseError(response).getErrorCode();

                    String msg;

                    // Example: a reply with code "105" shows the login-failed text, while an
                    // unlisted code such as "500" falls to the default network error string.
                    switch (errorCode) {
                        case "101":
                            msg = AuthenticateUser.this.context.getString(R.string.registration__account_not_found);
                            break;
                        case "105":
                            msg = AuthenticateUser.this.context.getString(R.string.registration__login_failed);
                            break;
                        case "302":
                            msg = AuthenticateUser.this.context.getString(R.string.registration__account_locked);

                            // The locked message is replaced by the not-eligible one
                            msg = AuthenticateUser.this.context.getString(R.string.registration__account_noteligible);

                            break;
                        case "303":
                            msg = AuthenticateUser.this.context.getString(R.string.registration__account_noteligible);
                            break;
                        // "204" shares the account-not-found text with "101".
                        case "204":
                            msg = AuthenticateUser.this.context.getString(R.string.registration__account_not_found);
                            break;
                        default:
                            msg = ErrorUtils.getNetworkErrorString(AuthenticateUser.this.context);
                            break;
                    }

                    // Only the message string travels with the failure, so listeners never see the
                    // server code.
                    events.raiseEvent(IFailEvent.class, msg);
                } else {

                    // The key, secret and expiry are read from this body below, so a successful
                    // reply is expected to carry a body.
                    AccessTokenDTO token = response.body();

                    // The token is wrapped because Core.saveLogin takes a UserAccessDTO.
                    UserAccessDTO userAccessDTO = new UserAccessDTO();
                    userAccessDTO.setAccessTokenDTO(token);

                    // Add the new Key to the HMAC Interceptor
                    KeysAdapter adapter = new KeysAdapter(AuthenticateUser.this.context);
                    // All three values are set before any event is raised, so listeners reacting
                    // to the events below run after the new user key is in place.
                    adapter.setUserKey(token.getKey());
                    adapter.setUserSecret(token.getSecret());
                    adapter.setUserExpiry(token.getExpiry());

                    // Save
                    new Core().saveLogin(AuthenticateUser.this.context, userDTO.getEmail(), userAccessDTO);

                    // Update Settings
                    Hub.getSettings(AuthenticateUser.this.context)
                            .setEmail(userDTO.getEmail())
                            .setRegistered(true)
                            .setTermsAccepted(true);

                    // Raise IRegisteredEvent
                    Hub.getInstance(AuthenticateUser.this.context).events().raiseEvent(IRegisteredEvent.class);

                    // Continue Registration
                    events.raiseEvent(IUserAuthenticatedEvent.class, userDTO);

                    // Track it
                    AnalyticsTracker.sendAnalyticsEvent(AuthenticateUser.this.context, RegistrationEvent.Login, "User logged in manually");
                }
            }

            // Called for transport problems such as no connection or a timeout, not for HTTP error
            // statuses.
            @Override
            public void onFailure(Call<AccessTokenDTO> call, Throwable t) {
                // String.valueOf turns a null message into the text "null" instead of failing.
                Log.e(TAG, String.valueOf(t.getLocalizedMessage()));
                // The user sees the same network message as for an unknown server code.
                events.raiseEvent(IFailEvent.class, ErrorUtils.getNetworkErrorString(AuthenticateUser.this.context));
            }
        });
    }
}
