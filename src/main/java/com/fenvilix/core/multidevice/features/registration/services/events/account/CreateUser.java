/*
 * Registers a new account by adding the device's country and language to the caller's UserDTO,
 * posting it to the create-user service and reacting to the asynchronous reply. An HTTP error maps
 * the server code to a localized message and raises IFailEvent, and a transport failure raises the
 * network message. On success the access token's key, secret and expiry go to the KeysAdapter, and
 * settings take the email and the registered flag but not terms accepted. The login is then saved
 * through Core, IUserCreatedEvent is raised with no payload, and analytics are sent.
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
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.hub.events.category.ITypeEvent;
import com.fenvilix.framework.webservices.core.dto.user.UserAccessDTO;
import com.fenvilix.framework.webservices.core.dto.user.UserDTO;
import com.fenvilix.framework.webservices.core.v5.user.CreateUserService;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.KeysAdapter;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The event-handling class responsible for registering a new user.
 */
public class CreateUser implements ITypeEvent<UserDTO>, Events.IBackgroundEvent {

    public static final String TAG = CreateUser.class.getCanonicalName();
    public final Events events;
    /**
     * The application context from onEvent, read later by the callbacks.
     */
    public Context context;

    public CreateUser(Events events) {
        this.events = events;
    }

    /**
     * A marker event with no data; CreateGoogleUser raises it too, so listeners cannot tell which
     * path created the account.
     */
    public interface IUserCreatedEvent extends IEvent {
    }

    @Override
    public void onEvent(Context context, UserDTO userDTO) {

        // The application context is stored so the callback does not hold the caller's context.
        this.context = context.getApplicationContext();

        // Add country and language
        userDTO.setCountry(Locale.getDefault().getCountry());
        // Country and language are written onto the caller's own DTO, which is also the object
        // read again in the success branch; en_GB, for example, gives "GB" and "en".
        userDTO.setLanguage(Locale.getDefault().getLanguage());

        // Instantiate the Service
        CreateUserService service = new CreateUserService(this.context);

        // POST the service request
        service.post(userDTO).enqueue(new Callback<UserAccessDTO>() {
            @Override
            public void onResponse(Call<UserAccessDTO> call, Response<UserAccessDTO> response) {
                // Only statuses 200 to 299 count as success; every other status comes here with
                // its error body.
                if (!response.isSuccessful()) {

                    String errorCode = ErrorUtils.parseError(response).getErrorCode();

                    String msg;

                    // Codes are read per service: here "101" means an invalid email, while
                    // AuthenticateUser maps "101" to account not found.
                    switch (errorCode) {
                        case "101":
                            msg = CreateUser.this.context.getString(R.string.common__email_invalid);
                            break;
                        case "102":
                            msg = CreateUser.this.context.getString(R.string.common__must_enter_password);
                            break;
                        case "301":
                            msg = CreateUser.this.context.getString(R.string.registration__account_exists_error);
                            break;
                        default:
                            msg = ErrorUtils.getNetworkErrorString(CreateUser.this.context);
                            break;
                    }

                    // The failure event carries only the message, not the code.
                    events.raiseEvent(IFailEvent.class, msg);
                } else {
                    // This body supplies both the signing values and the record passed to
                    // saveLogin.
                    UserAccessDTO userAccessDTO = response.body();

                    // Add the new Key to the HMAC Interceptor
                    KeysAdapter adapter = new KeysAdapter(CreateUser.this.context);
                    // The signing values are set before settings and the login are saved, and
                    // before the event below lets registration continue.
                    adapter.setUserKey(userAccessDTO.getAccessTokenDTO().getKey());
                    adapter.setUserSecret(userAccessDTO.getAccessTokenDTO().getSecret());
                    adapter.setUserExpiry(userAccessDTO.getAccessTokenDTO().getExpiry());

                    // Update Settings
                    Hub.getSettings(CreateUser.this.context)
                            .setEmail(userDTO.getEmail())
                            .setRegistered(true);

                    // Sign In
                   new Core().saveLogin(CreateUser.this.context, userDTO.getEmail(), userAccessDTO);

                    // Continue Registration
                    events.raiseEvent(IUserCreatedEvent.class);

                    // Track it
                    AnalyticsTracker.sendAnalyticsEvent(CreateUser.this.context, RegistrationEvent.Create_Account, "User created account manually");
                }
            }

            // Reached for transport problems such as no network or a timeout.
            @Override
            public void onFailure(Call<UserAccessDTO> call, Throwable t) {
                // String.valueOf logs "null" when the throwable has no message.
                Log.e(TAG, String.valueOf(t.getLocalizedMessage()));
                // The same network message is used as for an unlisted server code.
                events.raiseEvent(IFailEvent.class, ErrorUtils.getNetworkErrorString(CreateUser.this.context));
            }
        });
    }
}
