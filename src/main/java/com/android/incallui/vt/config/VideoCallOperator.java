/*
 * Classifies the device's operator from a sales code string so other video-call code can ask
 * operator questions through static predicates. make() keeps the part of the code before the first
 * underscore, fills the lookup table on first use and stores the matching integer id in shared
 * static state; each is...() method then reads only that id. Ids are grouped in blocks of one
 * hundred, so region-style checks are range tests, while carrier checks compare against one or two
 * ids. Until make() finds a known code the id stays OPEN (0), which matches no range and no
 * equality test, so every predicate returns false.
 */
package com.android.incallui.vt.config;

import java.util.HashMap;

public class VideoCallOperator {

    /**
     * Default id; no range check or equality test below matches 0, so an unmatched operator reads
     * as none of them.
     */
    public static final int OPEN = 0;

    /**
     * Ids 100 to 199 form the block isKor tests; 100 itself is the id that the ANY and KOO sales
     * codes map to.
     */
    public static final int KOR_OPEN = 100;
    public static final int SKT = 101;
    public static final int KTT = 102;
    public static final int LGU = 103;

    /**
     * The 200 block is what isUsa tests, split at 249/250 by isUsaCdma and isUsaGsm; for instance
     * ATT at 299 passes isUsa and isUsaGsm. Ids here are not in order, so a new id must be placed
     * by the sub-range it should fall in, not after the last one listed.
     */
    public static final int VZW = 201;
    public static final int XAS = 202;
    public static final int SPR = 203;
    public static final int VMU = 204;
    public static final int BST = 205;
    public static final int USC = 253;
    public static final int MTR = 207;
    public static final int ACG = 208;
    public static final int XAR = 209;
    public static final int CRI = 210;
    public static final int TFN = 211;
    public static final int CSP = 212;
    public static final int LRA = 249;
    public static final int CCT = 213;
    public static final int CHA = 214;

    public static final int ATT = 299;
    public static final int AIO = 250;

    public static final int TMB = 251;
    public static final int TMK = 252;


    /**
     * 300 to 399 is the isCan block, and 300 to 349 also matches isCanGsm; every id listed here,
     * 301 through 312, falls in both.
     */
    public static final int VTR = 301;
    public static final int BMA = 302;
    public static final int RWC = 303;
    public static final int FMC = 304;
    public static final int RWA = 305;
    public static final int BMC = 306;
    public static final int VMC = 307;
    public static final int BWA = 308;
    public static final int TLS = 309;
    public static final int KDO = 310;
    public static final int ESK = 311;
    public static final int GLW = 312;

    /**
     * 500 to 599 is the isChn block; isCMCC picks out two of its ids.
     */
    public static final int CBK = 500;
    public static final int CHM = 501;
    public static final int CTC = 502;
    public static final int CHN = 503;
    public static final int CHU = 504;
    public static final int CHC = 505;

    /**
     * 600 to 699 is the block isHkTw tests.
     */
    public static final int TGY = 601;
    public static final int BRI = 602;
    public static final int CWT = 603;
    public static final int TWN = 604;
    public static final int FET = 605;
    public static final int ZZH = 606;

    /**
     * 700 to 799 is the isInd block; INU, INS and SWC each also have an exact check.
     */
    public static final int INU = 701;
    public static final int INS = 702;
    public static final int SWC = 703;

    /**
     * 800 to 899 is the isAus block, covering TEL through JBH (801 to 809).
     */
    public static final int TEL = 801;
    public static final int TLP = 802;
    public static final int BSP = 803;
    public static final int VAU = 804;
    public static final int VAP = 805;
    public static final int OPS = 806;
    public static final int OPP = 807;
    public static final int XSA = 808;
    public static final int JBH = 809;

    /**
     * DCM sits in the 900 block checked by isJpn; VIA (1000) and TUR (1100) fall outside every
     * range test here, and no predicate in this class compares against them.
     */
    public static final int DCM = 900;
    public static final int VIA = 1000;
    public static final int TUR = 1100;

    /**
     * String keys for the lookup table. Several keys have no id of their own and share one: SKC
     * and SKO resolve to SKT, KTC and KTO to KTT, and LGT, LUC and LUO to LGU.
     */
    public static class SalesCode {
        public static final String OPEN = "OPEN";
        public static final String SKT = "SKT";
        public static final String SKC = "SKC";
        public static final String SKO = "SKO";
        public static final String KTT = "KTT";
        public static final String KTC = "KTC";
        public static final String KTO = "KTO";
        public static final String LGT = "LGT";
        public static final String LUC = "LUC";
        public static final String LUO = "LUO";
        public static final String ANY = "ANY";
        public static final String KOO = "KOO";
        public static final String XAS = "XAS";
        public static final String SPR = "SPR";
        public static final String VZW = "VZW";
        public static final String VMU = "VMU";
        public static final String BST = "BST";
        public static final String USC = "USC";
        public static final String MTR = "MTR";
        public static final String ACG = "ACG";
        public static final String XAR = "XAR";
        public static final String CRI = "CRI";
        public static final String TFN = "TFN";
        public static final String CSP = "CSP";
        public static final String LRA = "LRA";
        public static final String CCT = "CCT";
        public static final String CHA = "CHA";
        public static final String ATT = "ATT";
        public static final String AIO = "AIO";
        public static final String TMB = "TMB";
        public static final String TMK = "TMK";
        public static final String VTR = "VTR";
        public static final String BMA = "BMA";
        public static final String RWC = "RWC";
        public static final String FMC = "FMC";
        public static final String RWA = "RWA";
        public static final String BMC = "BMC";
        public static final String VMC = "VMC";
        public static final String BWA = "BWA";
        public static final String TLS = "TLS";
        public static final String KDO = "KDO";
        public static final String ESK = "ESK";
        public static final String GLW = "GLW";
        public static final String CBK = "CBK";
        public static final String CHM = "CHM";
        public static final String CTC = "CTC";
        public static final String CHN = "CHN";
        public static final String CHU = "CHU";
        public static final String CHC = "CHC";
        public static final String TGY = "TGY";
        public static final String BRI = "BRI";
        public static final String CWT = "CWT";
        public static final String TWN = "TWN";
        public static final String FET = "FET";
        public static final String ZZH = "ZZH";
        public static final String INU = "INU";
        public static final String INS = "INS";
        public static final String SWC = "SWC";
        public static final String TEL = "TEL";
        public static final String TLP = "TLP";
        public static final String BSP = "BSP";
        public static final String VAU = "VAU";
        public static final String VAP = "VAP";
        public static final String OPS = "OPS";
        public static final String OPP = "OPP";
        public static final String XSA = "XSA";
        public static final String JBH = "JBH";
        public static final String DCM = "DCM";
        public static final String VIA = "VIA";
        public static final String TUR = "TUR";
    }

    /**
     * Sales code prefix from the last non-null make() call; returned by getInfo and used as the
     * lookup key, keeping its initial value until make() runs.
     */
    private static String SALES_CODE = "";
    /**
     * Sales code to operator id table, filled once lazily by createSalesCodeList.
     */
    private static HashMap<String, Integer> mSalesCodeList = new HashMap<String, Integer>();
    /**
     * Current operator id read by every predicate; only make() changes it, and only when the code
     * is found in the table.
     */
    private static int mOperator = OPEN;

    /**
     * Fills the table only when it is empty, so calling it on every make() costs a single check
     * after the first. Mapping several codes to one id is what lets each predicate test one value
     * per carrier.
     */
    private static void createSalesCodeList() {
        if (mSalesCodeList.isEmpty()) {
            mSalesCodeList.put(SalesCode.OPEN, OPEN);

            mSalesCodeList.put(SalesCode.SKT, SKT);
            mSalesCodeList.put(SalesCode.SKC, SKT);
            mSalesCodeList.put(SalesCode.SKO, SKT);

            mSalesCodeList.put(SalesCode.KTT, KTT);
            mSalesCodeList.put(SalesCode.KTC, KTT);
            mSalesCodeList.put(SalesCode.KTO, KTT);

            mSalesCodeList.put(SalesCode.LGT, LGU);
            mSalesCodeList.put(SalesCode.LUC, LGU);
            mSalesCodeList.put(SalesCode.LUO, LGU);

            mSalesCodeList.put(SalesCode.ANY, KOR_OPEN);
            mSalesCodeList.put(SalesCode.KOO, KOR_OPEN);

            mSalesCodeList.put(SalesCode.XAS, XAS);
            mSalesCodeList.put(SalesCode.SPR, SPR);
            mSalesCodeList.put(SalesCode.VZW, VZW);
            mSalesCodeList.put(SalesCode.VMU, VMU);
            mSalesCodeList.put(SalesCode.BST, BST);
            mSalesCodeList.put(SalesCode.USC, USC);
            mSalesCodeList.put(SalesCode.MTR, MTR);
            mSalesCodeList.put(SalesCode.ACG, ACG);

            mSalesCodeList.put(SalesCode.XAR, XAR);
            mSalesCodeList.put(SalesCode.CRI, CRI);
            mSalesCodeList.put(SalesCode.TFN, TFN);
            mSalesCodeList.put(SalesCode.CSP, CSP);
            mSalesCodeList.put(SalesCode.LRA, LRA);
            mSalesCodeList.put(SalesCode.CCT, CCT);
            mSalesCodeList.put(SalesCode.CHA, CHA);

            mSalesCodeList.put(SalesCode.ATT, ATT);
            mSalesCodeList.put(SalesCode.AIO, AIO);

            mSalesCodeList.put(SalesCode.TMB, TMB);
            mSalesCodeList.put(SalesCode.TMK, TMK);

            mSalesCodeList.put(SalesCode.VTR, VTR);
            mSalesCodeList.put(SalesCode.BMA, BMA);
            mSalesCodeList.put(SalesCode.RWC, RWC);
            mSalesCodeList.put(SalesCode.FMC, FMC);

            mSalesCodeList.put(SalesCode.RWA, RWA);
            mSalesCodeList.put(SalesCode.BMC, BMC);
            mSalesCodeList.put(SalesCode.VMC, VMC);
            mSalesCodeList.put(SalesCode.BWA, BWA);

            mSalesCodeList.put(SalesCode.TLS, TLS);
            mSalesCodeList.put(SalesCode.KDO, KDO);
            mSalesCodeList.put(SalesCode.ESK, ESK);
            mSalesCodeList.put(SalesCode.GLW, GLW);

            mSalesCodeList.put(SalesCode.CBK, CBK);
            mSalesCodeList.put(SalesCode.CHM, CHM);
            mSalesCodeList.put(SalesCode.CTC, CTC);
            mSalesCodeList.put(SalesCode.CHN, CHN);
            mSalesCodeList.put(SalesCode.CHU, CHU);
            mSalesCodeList.put(SalesCode.CHC, CHC);

            mSalesCodeList.put(SalesCode.TGY, TGY);
            mSalesCodeList.put(SalesCode.BRI, BRI);
            mSalesCodeList.put(SalesCode.CWT, CWT);
            mSalesCodeList.put(SalesCode.TWN, TWN);
            mSalesCodeList.put(SalesCode.FET, FET);
            mSalesCodeList.put(SalesCode.ZZH, ZZH);

            mSalesCodeList.put(SalesCode.INU, INU);
            mSalesCodeList.put(SalesCode.INS, INS);
            mSalesCodeList.put(SalesCode.SWC, SWC);

            mSalesCodeList.put(SalesCode.TEL, TEL);
            mSalesCodeList.put(SalesCode.TLP, TLP);
            mSalesCodeList.put(SalesCode.BSP, BSP);
            mSalesCodeList.put(SalesCode.VAU, VAU);
            mSalesCodeList.put(SalesCode.VAP, VAP);
            mSalesCodeList.put(SalesCode.OPS, OPS);
            mSalesCodeList.put(SalesCode.OPP, OPP);
            mSalesCodeList.put(SalesCode.XSA, XSA);
            mSalesCodeList.put(SalesCode.JBH, JBH);

            mSalesCodeList.put(SalesCode.DCM, DCM);

            mSalesCodeList.put(SalesCode.VIA, VIA);
            mSalesCodeList.put(SalesCode.TUR, TUR);
        }
    }

    /**
     * Returns the trimmed code even when it matched no table entry, so it can differ from what
     * mOperator reflects.
     */
    protected static String getInfo() {
        return SALES_CODE;
    }

    /**
     * True for either of two ids, 299 or 250; both also pass isUsaGsm.
     */
    protected static boolean isATT() {
        return (mOperator == ATT) || (mOperator == AIO);
    }

    protected static boolean isAus() {
        return (mOperator >= 800) && (mOperator <= 899);
    }

    protected static boolean isBMA() {
        return mOperator == BMA;
    }

    protected static boolean isBMC() {
        return mOperator == BMC;
    }

    protected static boolean isCCT() {
        return mOperator == CCT;
    }

    protected static boolean isCHA() {
        return mOperator == CHA;
    }

    /**
     * Two ids, 501 and 500, both inside the isChn range.
     */
    protected static boolean isCMCC() {
        return (mOperator == CHM) || (mOperator == CBK);
    }

    protected static boolean isCan() {
        return (mOperator >= 300) && (mOperator <= 399);
    }

    /**
     * Narrower than isCan: 300 to 349, which includes each id currently defined in the 300 block.
     */
    protected static boolean isCanGsm() {
        return (mOperator >= 300) && (mOperator <= 349);
    }

    protected static boolean isChn() {
        return (mOperator >= 500) && (mOperator <= 599);
    }

    protected static boolean isDCM() {
        return mOperator == DCM;
    }

    protected static boolean isFMC() {
        return mOperator == FMC;
    }

    protected static boolean isHkTw() {
        return (mOperator >= 600) && (mOperator <= 699);
    }

    protected static boolean isINS() {
        return mOperator == INS;
    }

    protected static boolean isINU() {
        return mOperator == INU;
    }

    protected static boolean isInd() {
        return (mOperator >= 700) && (mOperator <= 799);
    }

    protected static boolean isJpn() {
        return (mOperator >= 900) && (mOperator <= 999);
    }

    protected static boolean isKTT() {
        return (mOperator == KTT);
    }

    /**
     * KOR_OPEN + 99 bounds the block at 199, so SKT, KTT, LGU and KOR_OPEN itself all match.
     */
    protected static boolean isKor() {
        return (mOperator >= KOR_OPEN) && (mOperator <= (KOR_OPEN + 99));
    }

    protected static boolean isLGU() {
        return (mOperator == LGU);
    }

    protected static boolean isMPCS() {
        return mOperator == MTR;
    }

    protected static boolean isRWA() {
        return mOperator == RWA;
    }

    protected static boolean isRWC() {
        return mOperator == RWC;
    }

    protected static boolean isSKT() {
        return (mOperator == SKT);
    }

    protected static boolean isSWC() {
        return mOperator == SWC;
    }

    /**
     * True for 251 or 252, both inside the isUsaGsm range.
     */
    protected static boolean isTMO() {
        return (mOperator == TMB) || (mOperator == TMK);
    }

    /**
     * Matches 801 and 802 only, a subset of isAus.
     */
    protected static boolean isTelstra() {
        return (mOperator == TEL) || (mOperator == TLP);
    }

    protected static boolean isUSC() {
        return mOperator == USC;
    }

    protected static boolean isUsa() {
        return (mOperator >= 200) && (mOperator <= 299);
    }

    /**
     * 200 to 249; e.g. VZW (201) and LRA (249) match, ATT (299) does not.
     */
    protected static boolean isUsaCdma() {
        return (mOperator >= 200) && (mOperator <= 249);
    }

    /**
     * 250 to 299; e.g. AIO (250), TMB (251) and ATT (299) match.
     */
    protected static boolean isUsaGsm() {
        return (mOperator >= 250) && (mOperator <= 299);
    }

    protected static boolean isVMC() {
        return mOperator == VMC;
    }

    protected static boolean isVTR() {
        return mOperator == VTR;
    }

    protected static boolean isVZW() {
        return (mOperator == VZW);
    }

    /**
     * Sets the shared operator from a sales code; a null code changes nothing. Only the text
     * before the first underscore is kept, e.g. "SKC_XX" gives "SKC", which the table maps to SKT
     * (101). If the key is absent, SALES_CODE is still updated but mOperator keeps whatever id it
     * had before, so a later unmatched code does not undo an earlier match.
     */
    protected static void make(String code) {
        if (code != null) {
            if (code.contains("_")) {
                String[] arr = code.split("_");
                SALES_CODE = arr[0];
            } else {
                SALES_CODE = code;
            }
            // The table must be filled before the lookup below, otherwise containsKey would miss
            // every code on the first call.
            createSalesCodeList();
            if (mSalesCodeList.containsKey(SALES_CODE)) {
                mOperator = mSalesCodeList.get(SALES_CODE);
            }
        }
    }

}
