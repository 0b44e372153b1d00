package com.android.incallui.wrapper;

import android.content.pm.UserInfo;
import android.os.UserHandle;

import java.lang.reflect.Method;

/**
 * One user of the device. The device maker's kinds of user (Knox workspace, the second phone
 * number's user) are asked through reflection and read as false where the platform lacks them.
 */
public class UserInfoWrapper {
    private static final Method sIsKnoxWorkspace =
            ReflectUtil.getMethod(UserInfo.class, "isKnoxWorkspace");
    private static final Method sIsBMode = ReflectUtil.getMethod(UserInfo.class, "isBMode");

    private final UserInfo mUserInfo;

    public UserInfoWrapper(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    public int getId() {
        return mUserInfo.id;
    }

    public UserHandle getUserHandle() {
        return mUserInfo.getUserHandle();
    }

    public boolean isManagedProfile() {
        return mUserInfo.isManagedProfile();
    }

    public boolean isKnoxWorkspace() {
        return Boolean.TRUE.equals(ReflectUtil.invoke(mUserInfo, sIsKnoxWorkspace));
    }

    public boolean isBMode() {
        return Boolean.TRUE.equals(ReflectUtil.invoke(mUserInfo, sIsBMode));
    }
}
