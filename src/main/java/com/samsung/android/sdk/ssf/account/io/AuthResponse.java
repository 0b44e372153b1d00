/*
 * Data holder built from nested classes: per-app service statuses, two-factor entries that each
 * pair an MSISDN with a status, a phone-number block and a list of auth method names. The top
 * level also carries an auth status, a device index and type, a long device unique ID, and
 * supported-service entries reused from PolicyResponse. No field has an initializer, so anything
 * absent stays null or 0. getters return the internal arrays and list themselves, so edits to them
 * change this object.
 */
package com.samsung.android.sdk.ssf.account.io;

import java.util.Arrays;
import java.util.List;

public class AuthResponse {
    /**
     * A service ID with its status. The protected fields have getters but no setters, so code
     * outside the package and subclasses can only read them.
     */
    public static class Services {
        protected int sid;
        protected int status;

        public int getSid() {
            return sid;
        }

        public int getStatus() {
            return status;
        }

        @Override
        public String toString() {
            return "Services [ sid= " + sid + ", status=" + status + "]";
        }
    }

    /**
     * Groups the Services entries of one app ID; getServices returns the stored array, not a copy.
     */
    public static class AppStatus {
        protected String appid;
        protected Services[] services;

        public String getAppid() {
            return appid;
        }

        public Services[] getServices() {
            return services;
        }

        @Override
        public String toString() {
            return "AppStatus [ appid=" + appid + ", Services="
                    + Arrays.toString(services) + "]";
        }
    }

    /**
     * The field is named st, while its accessors call it status.
     */
    public static class TwoFAAuth {
        private String msisdn;
        private int st;

        public String getMsisdn() {
            return msisdn;
        }

        public int getStatus() {
            return st;
        }

        public void setMsisdn(String msisdn) {
            this.msisdn = msisdn;
        }

        public void setStatus(int status) {
            this.st = status;
        }

        @Override
        public String toString() {
            return "TwoFAAuth [msisdn=" + msisdn + ", st=" + st + "]";
        }
    }

    /**
     * getCountryCode and setCountryCode read and write the field ccc.
     */
    public static class MoAuth {
        private String international_phone_number;
        private String national_phone_number;
        private String ccc;
        private String prefix;

        public String getCountryCode() {
            return ccc;
        }

        public String getInternationalPhoneNumber() {
            return international_phone_number;
        }

        public String getNationalPhoneNumber() {
            return national_phone_number;
        }

        public String getPrefix() {
            return prefix;
        }

        public void setCountryCode(String countryCode) {
            this.ccc = countryCode;
        }

        public void setInternationalPhoneNumber(String internationalPhoneNumber) {
            this.international_phone_number = internationalPhoneNumber;
        }

        public void setNational_phone_number(String nationalPhoneNumber) {
            this.national_phone_number = nationalPhoneNumber;
        }

        public void setPrefix(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public String toString() {
            return "MoAuth [ccc=" + ccc + ", national_phone_number=" + national_phone_number
                    + ", international_phone_number=" + international_phone_number + ", prefix="
                    + prefix + "]";
        }
    }

    /**
     * The field is named MO, in upper case, while its accessors are getMoAuth and setMoAuth.
     */
    public static class AuthInfo {
        private MoAuth MO;
        private List<String> auth_methods;

        public List<String> getAuthMethods() {
            return auth_methods;
        }

        public MoAuth getMoAuth() {
            return MO;
        }

        public void setAuthMethods(List<String> authMethods) {
            this.auth_methods = authMethods;
        }

        public void setMoAuth(MoAuth MO) {
            this.MO = MO;
        }

        @Override
        public String toString() {
            return "AuthInfo{" +
                    "MO=" + MO +
                    ", auth_methods=" + auth_methods +
                    '}';
        }
    }

    private AuthInfo auth_info;
    private int auth_status;
    private String msisdn;
    /**
     * app_status and tfa_status have getters but no setters.
     */
    private AppStatus[] app_status;
    private int device_idx;
    private String device_type_value;
    /**
     * Uses PolicyResponse's element type, so both classes share one shape for supported services.
     */
    private PolicyResponse.SupportedService[] ss;
    private TwoFAAuth[] tfa_status;
    /**
     * A long here, while JoinResponse and ChildCondition hold duid as a String.
     */
    private long duid;

    public AuthResponse() {
    }

    public AppStatus[] getAppStatus() {
        return app_status;
    }

    public AuthInfo getAuthInfo() {
        return auth_info;
    }

    public int getAuthStatus() {
        return auth_status;
    }

    public int getDeviceIdx() {
        return device_idx;
    }

    public String getDeviceTypeValue() {
        return device_type_value;
    }

    public long getDuid() {
        return duid;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public PolicyResponse.SupportedService[] getSupportedServices() {
        return ss;
    }

    public TwoFAAuth[] getTwofaAuth() {
        return tfa_status;
    }

    public void setAuthInfo(AuthInfo authInfo) {
        this.auth_info = authInfo;
    }

    public void setAuthStatus(int auth_status) {
        this.auth_status = auth_status;
    }

    public void setDeviceIdx(int device_idx) {
        this.device_idx = device_idx;
    }

    public void setDeviceTypeValue(String device_type_value) {
        this.device_type_value = device_type_value;
    }

    public void setDuid(long duid) {
        this.duid = duid;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setSs(PolicyResponse.SupportedService[] ss) {
        this.ss = ss;
    }

    @Override
    public String toString() {
        // device_idx and duid are not included.
        return "AuthResponse [auth_status=" + auth_status + ", auth_info=" + auth_info
                + ", msisdn=" + msisdn + ", device_type_value=" + device_type_value
                + ", ss=" + Arrays.toString(ss) + ", tfa_status=" + Arrays.toString(tfa_status)
                + ", app_status=" + Arrays.toString(app_status) + "]";
    }
}
