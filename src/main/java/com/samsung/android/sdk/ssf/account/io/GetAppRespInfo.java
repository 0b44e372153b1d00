package com.samsung.android.sdk.ssf.account.io;

/** The devices of an account and the apps on each, as the server replies to an app info request. */
public class GetAppRespInfo {
    public Device[] devices;

    public static class Device {
        public String duid;
        public int status;
        public String device_type_value;
        public String model_number;
        public int device_idx;
        public App[] apps;
    }

    public static class App {
        public String appid;
        public Service[] svc;
        public String[] resources;
        public Pkg pkg;
    }

    public static class Service {
        public int sid;
        public int status;
    }

    public static class Pkg {
        public String pv;
        public String vc;
        public String os;
        public String ov;
    }
}
