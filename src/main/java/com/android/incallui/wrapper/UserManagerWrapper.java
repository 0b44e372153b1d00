package com.android.incallui.wrapper;

import android.content.Context;
import android.content.pm.UserInfo;
import android.os.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The users of the device, from UserManager.
 */
public class UserManagerWrapper {
    private final UserManager mUserManager;

    private UserManagerWrapper(UserManager userManager) {
        mUserManager = userManager;
    }

    public static UserManagerWrapper getSystemService(Context context) {
        return new UserManagerWrapper((UserManager) context.getSystemService(Context.USER_SERVICE));
    }

    /**
     * Null when there is no user manager or it cannot list the users. Users being removed are
     * left out only when excludeDying is set.
     */
    public List<UserInfoWrapper> getUsers(boolean excludeDying) {
        if (mUserManager == null) {
            return null;
        }
        List<UserInfo> users;
        try {
            users = mUserManager.getUsers();
        } catch (RuntimeException e) {
            android.util.Log.e("UserManagerWrapper", "getUsers: " + e);
            return null;
        }
        if (users == null) {
            return null;
        }
        List<UserInfoWrapper> result = new ArrayList<>();
        for (UserInfo user : users) {
            // A partial user is one being created or removed.
            if (!(excludeDying && user.partial)) {
                result.add(new UserInfoWrapper(user));
            }
        }
        return result;
    }
}
