/*
 * Data holder for supported services, a main version string, package entries and a long itv. Each
 * service has an ID, an int feature and a configuration document string. Each package entry has a
 * name, a version name and a version code. AuthResponse reuses SupportedService for its own list,
 * so changes here affect both classes.
 */
package com.samsung.android.sdk.ssf.account.io;

import java.util.Arrays;

public class PolicyResponse {
    /**
     * The short fields pn, pv and vc sit behind longer accessor names; the version code is a
     * String, not a number.
     */
    public static class PkgInfo {
        private String pn;
        private String pv;
        private String vc;

        public PkgInfo() {
        }

        public PkgInfo(String pn, String pv, String vc) {
            this.pn = pn;
            this.pv = pv;
            this.vc = vc;
        }

        public String getPackageName() {
            return pn;
        }

        public String getPackageVesionName() {
            return pv;
        }

        public String getVersionCode() {
            return vc;
        }

        public void setPackageName(String packageName) {
            this.pn = packageName;
        }

        public void setPackageVesionName(String packageVesionName) {
            this.pv = packageVesionName;
        }

        public void setVersionCode(String versionCode) {
            this.vc = versionCode;
        }

        @Override
        public String toString() {
            return "PkgInfo [pn=" + pn + ", pv=" + pv + ", vc=" + vc + "]";
        }
    }

    public static class SupportedService {
        private String cd;
        private int feature;
        private int sid;

        public SupportedService() {
        }

        /**
         * Sets sid and cd only; feature stays 0 until setFeature is called.
         */
        public SupportedService(int serviceId, String configurationDocument) {
            this.sid = serviceId;
            this.cd = configurationDocument;
        }

        public String getConfigurationDocument() {
            return cd;
        }

        public int getFeature() {
            return feature;
        }

        public int getServiceId() {
            return sid;
        }

        public void setConfigurationDocument(String configurationDocument) {
            this.cd = configurationDocument;
        }

        public void setFeature(int feature) {
            this.feature = feature;
        }

        public void setServiceId(int serviceId) {
            this.sid = serviceId;
        }

        @Override
        public String toString() {
            return "SupportedService [sid=" + sid + ", feature=" + feature + ", cd=" + cd + "]";
        }
    }

    private SupportedService[] ss;
    private String mv;
    private PkgInfo[] pl;
    /**
     * No unit is stated for itv; its accessors keep the short name.
     */
    private long itv;

    public PolicyResponse() {
    }

    public PolicyResponse(SupportedService[] ss, String mv, PkgInfo[] pl, long itv) {
        this.ss = ss;
        this.mv = mv;
        this.pl = pl;
        this.itv = itv;
    }

    public long getItv() {
        return itv;
    }

    public String getMainVersion() {
        return mv;
    }

    public PkgInfo[] getPackageInfo() {
        return pl;
    }

    public SupportedService[] getSupportedServices() {
        return ss;
    }

    public void setItv(long itv) {
        this.itv = itv;
    }

    public void setMainVersion(String mv) {
        this.mv = mv;
    }

    public void setPackageInfo(PkgInfo[] pl) {
        this.pl = pl;
    }

    public void setSupportedServices(SupportedService[] ss) {
        this.ss = ss;
    }

    @Override
    public String toString() {
        return "PolicyResponse [ss=" + Arrays.toString(ss) + ", mv=" + mv + ", pl="
                + Arrays.toString(pl) + "]";
    }

}
