/*
 * Request body holding an array of AliveParam entries, each wrapping one device unique ID.
 */
package com.samsung.android.sdk.ssf.account.io;

import com.samsung.android.sdk.ssf.common.CommonInfo;

import java.util.ArrayList;

public class AliveReqInfo extends CommonInfo {
    public static class AliveParam {
        private String duid;

        public AliveParam() {
        }

        /**
         * Rejects null up front, although the no-arg constructor and the setter still allow a null
         * ID.
         */
        public AliveParam(String deviceUniqueId) {
            if (deviceUniqueId == null) {
                throw new IllegalArgumentException(" deviceUniqueId cannot be null");
            }

            this.duid = deviceUniqueId;
        }

        public String getDeviceUniqueId() {
            return duid;
        }

        public void setDeviceUniqueId(String duid) {
            this.duid = duid;
        }
    }

    private AliveParam[] list;

    public AliveReqInfo() {
    }

    /**
     * Copies the list into a new array, so later changes to paramsList do not reach this request.
     * A null list is rejected; an empty one gives a zero-length array.
     */
    public AliveReqInfo(ArrayList<AliveParam> paramsList) {
        if (paramsList == null) {
            throw new IllegalArgumentException(" paramsList cannot be null.");
        }

        list = paramsList.toArray(new AliveParam[0]);
    }

    public AliveParam[] getList() {
        return list;
    }

    public void setAliveParamList(AliveParam[] list) {
        this.list = list;
    }
}
