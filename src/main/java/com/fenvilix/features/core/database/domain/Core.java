/*
 * Turns web-service responses into local rows. isLoginExpired compares a stored login's expiry
 * with the current clock. addDevices replaces the whole device table with a fresh set inside one
 * transaction. saveLogin updates or inserts the access token for an email. Each instance method
 * builds its own DAO from the given Context, and no state is shared between calls.
 */
package com.fenvilix.features.core.database.domain;

import android.content.Context;

import com.fenvilix.features.core.database.dao.DeviceDao;
import com.fenvilix.features.core.database.dao.LoginDao;
import com.fenvilix.features.core.database.model.Device;
import com.fenvilix.features.core.database.model.Login;
import com.fenvilix.framework.webservices.core.dto.device.DeviceDTO;
import com.fenvilix.framework.webservices.core.dto.user.UserAccessDTO;

import java.util.Date;
import java.util.Set;

public class Core {
    /**
     * A null login or a null expiry counts as expired, so this returns true. Otherwise the login
     * is expired only once the current time is strictly after expiry.
     */
    public static boolean isLoginExpired(Login login) {
        boolean expired = true;
        if (login != null && login.expiry != null) {
            Date now = new Date();
            expired = now.after(login.expiry);
        }
        return expired;
    }

    public void addDevices(Context context, Set<DeviceDTO> devices) {
        DeviceDao deviceDao = new DeviceDao(context);
        // The purge and every insert share one transaction. endTransaction in finally rolls back
        // unless setTransactionSuccessful was reached, so an exception partway through the loop
        // leaves the previous device list intact.
        deviceDao.getDatabase().beginTransaction();
        try {
        deviceDao.purge();

        for (DeviceDTO dto : devices) {
            Device device = new Device();
            device.tagCode = dto.getTagCode();
            device.name = dto.getName();
            // Falls back to the model number when the DTO has no name. If both are null, name
            // stays null.
            if (device.name == null && dto.getModel() != null) {
                device.name = dto.getModel().getModelNumber();
            }
            // setData keeps the whole DTO as a JSON string in the data column.
            device.setData(dto);
            device.lastSeen = dto.getLastSeen();
            deviceDao.insert(device);
        }
        deviceDao.getDatabase().setTransactionSuccessful();
        } finally {
            deviceDao.getDatabase().endTransaction();
        }
    }

    public void saveLogin(Context context, String email, UserAccessDTO userAccess) {
        LoginDao loginDao = new LoginDao(context);
        // An existing row for the email has its key, secret and expiry overwritten; otherwise a
        // new row is inserted. Both branches mark the login as signed in.
        Login login = loginDao.getLogin(email);
        if (login != null) {
            login.key = userAccess.getAccessTokenDTO().getKey();
            login.secret = userAccess.getAccessTokenDTO().getSecret();
            // The expiry value goes to Date(long), so it is read as epoch milliseconds.
            login.expiry = new Date(userAccess.getAccessTokenDTO().getExpiry());
            login.signedIn = true;
            loginDao.update(login);
        } else {
            Login newLogin = new Login();
            newLogin.email = email;
            newLogin.key = userAccess.getAccessTokenDTO().getKey();
            newLogin.secret = userAccess.getAccessTokenDTO().getSecret();
            newLogin.expiry = new Date(userAccess.getAccessTokenDTO().getExpiry());
            newLogin.signedIn = true;
            loginDao.insert(newLogin);
        }
    }

}
