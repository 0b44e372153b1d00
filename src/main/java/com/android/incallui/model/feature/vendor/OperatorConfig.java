/*
 * Defines the operator configuration a device reports, and the lookup tables behind it as nested
 * enums. A raw sales code string is resolved through SalesCodeRecord.findRecordBySalesCode into a
 * record. That record ties a SalesCode to a NetworkOperator and a Country, and the operator in
 * turn carries its fixed ConnectionType. Anything unmatched falls back to the NONE record.
 * MobileVirtualNetworkOperator resolves an MVNO name separately by substring search. The anyMatch
 * helpers compare a constant by identity against a varargs list.
 */
package com.android.incallui.model.feature.vendor;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.Optional;

public interface OperatorConfig {
  ConnectionType getConnectionType();

  SalesCode getSalesCode();

  SalesCodeRecord getSalesCodeRecord();

  NetworkOperator getNetworkOperator();

  Country getCountry();

  boolean isNetworkOperatorOrMvno(NetworkOperator networkOperatorOrMvno);

  /**
   * UNCLASSIFIED is the type for operators tagged as neither CDMA nor GSM, such as the Korean,
   * Japanese and European entries.
   */
  enum ConnectionType {
    UNCLASSIFIED,
    CDMA,
    GSM,
  }

  /**
   * Several sales codes can share one operator; SKT, SKC, SKO and OSC records all point to SKT.
   * OPEN is the operator of the NONE fallback record.
   */
  enum NetworkOperator {
    UNCLASSIFIED(ConnectionType.UNCLASSIFIED),
    SKT(ConnectionType.UNCLASSIFIED),
    KTT(ConnectionType.UNCLASSIFIED),
    LGT(ConnectionType.UNCLASSIFIED),
    KOR_OPEN(ConnectionType.UNCLASSIFIED),
    SPR(ConnectionType.CDMA),
    VZW(ConnectionType.CDMA),
    USC(ConnectionType.GSM),
    MTR(ConnectionType.CDMA),
    ACG(ConnectionType.CDMA),
    XAR(ConnectionType.CDMA),
    CRI(ConnectionType.CDMA),
    TFN(ConnectionType.CDMA),
    CSP(ConnectionType.CDMA),
    LRA(ConnectionType.CDMA),
    CCT(ConnectionType.CDMA),
    CHA(ConnectionType.CDMA),
    FKR(ConnectionType.CDMA),
    ATT(ConnectionType.GSM),
    TMO(ConnectionType.GSM),
    TFO(ConnectionType.GSM),
    RWC(ConnectionType.GSM),
    FMC(ConnectionType.GSM),
    RWA(ConnectionType.GSM),
    BMC(ConnectionType.GSM),
    VTR(ConnectionType.GSM),
    BMA(ConnectionType.GSM),
    VMC(ConnectionType.GSM),
    BWA(ConnectionType.GSM),
    TLS(ConnectionType.GSM),
    KDO(ConnectionType.GSM),
    ESK(ConnectionType.GSM),
    GLW(ConnectionType.GSM),
    MTA(ConnectionType.GSM),
    XAC(ConnectionType.GSM),
    TBT(ConnectionType.GSM),
    CBK(ConnectionType.UNCLASSIFIED),
    CHM(ConnectionType.UNCLASSIFIED),
    CTC(ConnectionType.CDMA),
    CHN(ConnectionType.UNCLASSIFIED),
    CHC(ConnectionType.UNCLASSIFIED),
    CHU(ConnectionType.UNCLASSIFIED),
    DCM(ConnectionType.UNCLASSIFIED),
    KDI(ConnectionType.UNCLASSIFIED),
    SBM(ConnectionType.UNCLASSIFIED),
    TGY(ConnectionType.UNCLASSIFIED),
    ZZH(ConnectionType.UNCLASSIFIED),
    BRI(ConnectionType.UNCLASSIFIED),
    CWT(ConnectionType.UNCLASSIFIED),
    TWN(ConnectionType.UNCLASSIFIED),
    FET(ConnectionType.UNCLASSIFIED),
    INU(ConnectionType.UNCLASSIFIED),
    INS(ConnectionType.UNCLASSIFIED),
    SWC(ConnectionType.UNCLASSIFIED),
    SLK(ConnectionType.UNCLASSIFIED),
    ECT(ConnectionType.UNCLASSIFIED),
    TFG(ConnectionType.UNCLASSIFIED),
    PRT(ConnectionType.UNCLASSIFIED),
    ORG(ConnectionType.UNCLASSIFIED),

    TDC(ConnectionType.UNCLASSIFIED),
    SER(ConnectionType.UNCLASSIFIED),
    XEO(ConnectionType.UNCLASSIFIED),

    EVR(ConnectionType.UNCLASSIFIED),
    BTB(ConnectionType.UNCLASSIFIED),
    BTE(ConnectionType.UNCLASSIFIED),
    O2U(ConnectionType.UNCLASSIFIED),
    BOG(ConnectionType.UNCLASSIFIED),
    THL(ConnectionType.UNCLASSIFIED),
    SIN(ConnectionType.UNCLASSIFIED),
    STH(ConnectionType.UNCLASSIFIED),
    XSP(ConnectionType.UNCLASSIFIED),
    MM1(ConnectionType.UNCLASSIFIED),

    OPEN(ConnectionType.UNCLASSIFIED),
    ;

    /**
     * Fixed per constant at construction; SalesCodeRecord.toString prints it next to the operator
     * name.
     */
    public final ConnectionType connectionType;

    NetworkOperator(ConnectionType connectionType) {
      this.connectionType = connectionType;
    }

    /**
     * True only for GSM, so CDMA and UNCLASSIFIED both give false: USC returns true, SPR (CDMA)
     * false, SKT (UNCLASSIFIED) false.
     */
    public final boolean isGsm() {
      return this.connectionType == ConnectionType.GSM;
    }

    /**
     * Identity comparison is enough because enum constants are singletons. An empty argument list
     * gives false, null elements never match, and a null array makes Arrays.stream throw
     * NullPointerException. Example: VZW.anyMatch(SPR, VZW) is true.
     */
    public final boolean anyMatch(NetworkOperator... other) {
      return Arrays.stream(other)
          .anyMatch(networkOperator -> networkOperator == this);
    }
  }

  /**
   * The name string equals the constant name for every entry except UNCLASSIFIED, whose name is
   * "OPEN".
   */
  enum CountryIso {
    UNCLASSIFIED("OPEN"),
    BR("BR"),
    MX("MX"),
    AR("AR"),
    UY("UY"),
    CO("CO"),
    CL("CL"),
    PE("PE"),
    VE("VE"),
    PY("PY"),
    GT("GT"),
    SV("SV"),
    HN("HN"),
    NI("NI"),
    PA("PA"),
    EC("EC"),
    PR("PR"),
    DO("DO"),
    JM("JM"),
    CR("CR"),
    TT("TT"),
    BO("BO"),
    DM("DM"),
    CU("CU"),
    M4("M4"),
    BS("BS"),
    ;

    public final String name;

    CountryIso(String name) {
      this.name = name;
    }
  }

  /**
   * Regional grouping assigned by each SalesCodeRecord; OPEN covers records with no specific
   * region, including the NONE fallback.
   */
  enum Country {
    KOREA,
    USA,
    CHINA,
    JAPAN,
    AUSTRALIA,
    HONGKONG,
    TAIWAN,
    CANADA,
    INDIA,
    AFRICA,
    LATIN,
    OPEN,
    ;

    public final boolean anyMatch(Country... other) {
      return Arrays.stream(other)
          .anyMatch(country -> country == this);
    }

    /**
     * Only USA and CANADA qualify, so a record mapped to KOREA or OPEN returns false.
     */
    public final boolean isNorthAmerica() {
      return anyMatch(USA, CANADA);
    }
  }

  /**
   * The name string is what findRecordBySalesCode compares input against, and it equals the
   * constant name in every entry. ANY is an ordinary code mapped to KOR_OPEN, not a wildcard.
   * UNKNOWN is the code carried by the NONE record.
   */
  enum SalesCode {
    SKT("SKT"),
    SKC("SKC"),
    SKO("SKO"),
    OSC("OSC"),
    KTT("KTT"),
    KTC("KTC"),
    KTO("KTO"),
    K06("K06"),
    OKC("OKC"),
    LGT("LGT"),
    LUC("LUC"),
    LUO("LUO"),
    OUC("OUC"),
    ANY("ANY"),
    KOO("KOO"),
    SPR("SPR"),
    XAS("XAS"),
    VMU("VMU"),
    BST("BST"),
    VZW("VZW"),
    VPP("VPP"),
    USC("USC"),
    MTR("MTR"),
    ACG("ACG"),
    XAR("XAR"),
    CRI("CRI"),
    TFN("TFN"),
    TFA("TFA"),
    TFV("TFV"),
    TFC("TFC"),
    CSP("CSP"),
    LRA("LRA"),
    CCT("CCT"),
    CHA("CHA"),
    FKR("FKR"),
    ATT("ATT"),
    AIO("AIO"),
    APP("APP"),
    TMB("TMB"),
    TMK("TMK"),
    TFO("TFO"),
    RWC("RWC"),
    TBT("TBT"),
    FMC("FMC"),
    RWA("RWA"),
    BMC("BMC"),
    VTR("VTR"),
    BMA("BMA"),
    VMC("VMC"),
    BWA("BWA"),
    TLS("TLS"),
    KDO("KDO"),
    ESK("ESK"),
    GLW("GLW"),
    MTA("MTA"),
    XAC("XAC"),
    CBK("CBK"),
    CHM("CHM"),
    CTC("CTC"),
    CHN("CHN"),
    CHC("CHC"),
    CHU("CHU"),
    DCM("DCM"),
    KDI("KDI"),
    SBM("SBM"),
    TGY("TGY"),
    ZZH("ZZH"),
    BRI("BRI"),
    CWT("CWT"),
    TWN("TWN"),
    FET("FET"),
    INU("INU"),
    INS("INS"),
    SWC("SWC"),
    SLK("SLK"),
    ECT("ECT"),
    TFG("TFG"),
    PRT("PRT"),
    OFR("OFR"),
    SFR("SFR"),
    FTM("FTM"),
    FTB("FTB"),
    TDC("TDC"),
    SER("SER"),
    XEO("XEO"),

    EVR("EVR"),
    BTB("BTB"),
    BTE("BTE"),
    O2U("O2U"),
    BOG("BOG"),
    THL("THL"),
    SIN("SIN"),
    STH("STH"),
    XSP("XSP"),
    MM1("MM1"),

    UNKNOWN("UNKNOWN"),
    ;

    /**
     * Compared with String.equals during lookup, so matching is exact and case-sensitive.
     */
    public final String name;

    SalesCode(String name) {
      this.name = name;
    }

    /**
     * Same identity test as NetworkOperator.anyMatch: an empty list gives false and a null array
     * throws.
     */
    public final boolean anyMatch(SalesCode... other) {
      return Arrays.stream(other)
          .anyMatch(salesCode -> salesCode == this);
    }
  }

  /**
   * Each record joins a sales code to an operator and a region. The constant name is not always
   * the sales code (LCU holds SalesCode.LUC), so lookups go through salesCode.name rather than
   * valueOf. A record can also point to an operator of another name: CBK maps to CHM, TFV to VZW,
   * and OFR, SFR, FTM and FTB to ORG. Declaration order matters because lookup takes the first
   * match.
   */
  enum SalesCodeRecord {

    SKT(SalesCode.SKT, NetworkOperator.SKT, Country.KOREA),
    SKC(SalesCode.SKC, NetworkOperator.SKT, Country.KOREA),
    SKO(SalesCode.SKO, NetworkOperator.SKT, Country.KOREA),
    OSC(SalesCode.OSC, NetworkOperator.SKT, Country.KOREA),
    KTT(SalesCode.KTT, NetworkOperator.KTT, Country.KOREA),
    KTC(SalesCode.KTC, NetworkOperator.KTT, Country.KOREA),
    KTO(SalesCode.KTO, NetworkOperator.KTT, Country.KOREA),
    K06(SalesCode.K06, NetworkOperator.KTT, Country.KOREA),
    OKC(SalesCode.OKC, NetworkOperator.KTT, Country.KOREA),
    LGT(SalesCode.LGT, NetworkOperator.LGT, Country.KOREA),
    LCU(SalesCode.LUC, NetworkOperator.LGT, Country.KOREA),
    LUO(SalesCode.LUO, NetworkOperator.LGT, Country.KOREA),
    OUC(SalesCode.OUC, NetworkOperator.LGT, Country.KOREA),
    ANY(SalesCode.ANY, NetworkOperator.KOR_OPEN, Country.KOREA),
    KOO(SalesCode.KOO, NetworkOperator.KOR_OPEN, Country.KOREA),

    SPR(SalesCode.SPR, NetworkOperator.SPR, Country.USA),
    XAS(SalesCode.XAS, NetworkOperator.SPR, Country.USA),
    VMU(SalesCode.VMU, NetworkOperator.SPR, Country.USA),
    BST(SalesCode.BST, NetworkOperator.SPR, Country.USA),
    VZW(SalesCode.VZW, NetworkOperator.VZW, Country.USA),
    VPP(SalesCode.VPP, NetworkOperator.VZW, Country.USA),
    USC(SalesCode.USC, NetworkOperator.USC, Country.USA),
    MTR(SalesCode.MTR, NetworkOperator.MTR, Country.USA),
    ACG(SalesCode.ACG, NetworkOperator.ACG, Country.USA),
    XAR(SalesCode.XAR, NetworkOperator.XAR, Country.USA),
    CRI(SalesCode.CRI, NetworkOperator.CRI, Country.USA),
    TFN(SalesCode.TFN, NetworkOperator.TFN, Country.USA),
    TFA(SalesCode.TFA, NetworkOperator.TFN, Country.USA),
    TFV(SalesCode.TFV, NetworkOperator.VZW, Country.USA),
    TFC(SalesCode.TFC, NetworkOperator.TFN, Country.USA),
    CSP(SalesCode.CSP, NetworkOperator.CSP, Country.USA),
    LRA(SalesCode.LRA, NetworkOperator.LRA, Country.USA),
    CCT(SalesCode.CCT, NetworkOperator.CCT, Country.USA),
    CHA(SalesCode.CHA, NetworkOperator.CHA, Country.USA),
    FKR(SalesCode.FKR, NetworkOperator.FKR, Country.USA),
    ATT(SalesCode.ATT, NetworkOperator.ATT, Country.USA),
    AIO(SalesCode.AIO, NetworkOperator.ATT, Country.USA),
    APP(SalesCode.APP, NetworkOperator.ATT, Country.USA),
    TMB(SalesCode.TMB, NetworkOperator.TMO, Country.USA),
    TMK(SalesCode.TMK, NetworkOperator.TMO, Country.USA),
    TFO(SalesCode.TFO, NetworkOperator.TFO, Country.USA),

    RWC(SalesCode.RWC, NetworkOperator.RWC, Country.CANADA),
    TBT(SalesCode.TBT, NetworkOperator.TBT, Country.CANADA),
    FMC(SalesCode.FMC, NetworkOperator.FMC, Country.CANADA),
    RWA(SalesCode.RWA, NetworkOperator.RWA, Country.CANADA),
    BMC(SalesCode.BMC, NetworkOperator.BMC, Country.CANADA),
    VTR(SalesCode.VTR, NetworkOperator.VTR, Country.CANADA),
    BMA(SalesCode.BMA, NetworkOperator.BMA, Country.CANADA),
    VMC(SalesCode.VMC, NetworkOperator.VMC, Country.CANADA),
    BWA(SalesCode.BWA, NetworkOperator.BWA, Country.CANADA),
    TLS(SalesCode.TLS, NetworkOperator.TLS, Country.CANADA),
    KDO(SalesCode.KDO, NetworkOperator.KDO, Country.CANADA),
    ESK(SalesCode.ESK, NetworkOperator.ESK, Country.CANADA),
    GLW(SalesCode.GLW, NetworkOperator.GLW, Country.CANADA),
    MTA(SalesCode.MTA, NetworkOperator.MTA, Country.CANADA),
    XAC(SalesCode.XAC, NetworkOperator.XAC, Country.CANADA),

    CBK(SalesCode.CBK, NetworkOperator.CHM, Country.CHINA),
    CHM(SalesCode.CHM, NetworkOperator.CHM, Country.CHINA),
    CTC(SalesCode.CTC, NetworkOperator.CTC, Country.CHINA),
    CHN(SalesCode.CHN, NetworkOperator.CHN, Country.CHINA),
    CHC(SalesCode.CHC, NetworkOperator.CHC, Country.CHINA),
    CHU(SalesCode.CHU, NetworkOperator.CHU, Country.CHINA),

    DCM(SalesCode.DCM, NetworkOperator.DCM, Country.JAPAN),
    KDI(SalesCode.KDI, NetworkOperator.KDI, Country.JAPAN),
    SBM(SalesCode.SBM, NetworkOperator.SBM, Country.JAPAN),

    TGY(SalesCode.TGY, NetworkOperator.TGY, Country.HONGKONG),
    ZZH(SalesCode.ZZH, NetworkOperator.ZZH, Country.HONGKONG),

    BRI(SalesCode.BRI, NetworkOperator.BRI, Country.TAIWAN),
    CWT(SalesCode.CWT, NetworkOperator.CWT, Country.TAIWAN),
    TWN(SalesCode.TWN, NetworkOperator.TWN, Country.TAIWAN),
    FET(SalesCode.FET, NetworkOperator.FET, Country.TAIWAN),



    INU(SalesCode.INU, NetworkOperator.INU, Country.INDIA),
    INS(SalesCode.INS, NetworkOperator.INS, Country.INDIA),
    SWC(SalesCode.SWC, NetworkOperator.SWC, Country.INDIA),
    SLK(SalesCode.SLK, NetworkOperator.SLK, Country.INDIA),

    ECT(SalesCode.ECT, NetworkOperator.ECT, Country.AFRICA),

    TFG(SalesCode.TFG, NetworkOperator.TFG, Country.LATIN),

    PRT(SalesCode.PRT, NetworkOperator.PRT, Country.OPEN),
    OFR(SalesCode.OFR, NetworkOperator.ORG, Country.OPEN),
    SFR(SalesCode.SFR, NetworkOperator.ORG, Country.OPEN),
    FTM(SalesCode.FTM, NetworkOperator.ORG, Country.OPEN),
    FTB(SalesCode.FTB, NetworkOperator.ORG, Country.OPEN),
    TDC(SalesCode.TDC, NetworkOperator.TDC, Country.OPEN),
    SER(SalesCode.SER, NetworkOperator.SER, Country.OPEN),
    XEO(SalesCode.XEO, NetworkOperator.XEO, Country.OPEN),

    EVR(SalesCode.EVR, NetworkOperator.EVR, Country.OPEN),
    BTB(SalesCode.BTB, NetworkOperator.BTB, Country.OPEN),
    BTE(SalesCode.BTE, NetworkOperator.BTE, Country.OPEN),
    O2U(SalesCode.O2U, NetworkOperator.O2U, Country.OPEN),
    BOG(SalesCode.BOG, NetworkOperator.BOG, Country.OPEN),
    THL(SalesCode.THL, NetworkOperator.THL, Country.OPEN),
    SIN(SalesCode.SIN, NetworkOperator.SIN, Country.OPEN),
    STH(SalesCode.STH, NetworkOperator.STH, Country.OPEN),
    XSP(SalesCode.XSP, NetworkOperator.XSP, Country.OPEN),
    MM1(SalesCode.MM1, NetworkOperator.MM1, Country.OPEN),

    /**
     * Returned whenever no sales code matches. Its own code is UNKNOWN, so looking up "UNKNOWN"
     * also yields NONE.
     */
    NONE(SalesCode.UNKNOWN, NetworkOperator.OPEN, Country.OPEN),
    ;

    public final SalesCode salesCode;
    public final NetworkOperator networkOperator;
    public final Country country;

    SalesCodeRecord(SalesCode salesCode, NetworkOperator networkOperator, Country country) {
      this.salesCode = salesCode;
      this.networkOperator = networkOperator;
      this.country = country;
    }

    /**
     * Scans values() in declaration order and returns the first record whose sales code name
     * equals the input exactly. Null, empty, lower-case or unlisted input never matches, so it
     * falls through to NONE instead of returning null. Example: "TFV" finds the TFV record, giving
     * operator VZW (CDMA) and country USA, while "tfv" gives NONE.
     */
    public static SalesCodeRecord findRecordBySalesCode(String salesCode) {
      return Arrays.stream(values())
          .filter(record -> record.salesCode.name.equals(salesCode))
          .findFirst()
          .orElse(SalesCodeRecord.NONE);
    }

    /**
     * Identity match against the listed records; false for an empty list.
     */
    public final boolean anyMatch(SalesCodeRecord... other) {
      return Arrays.stream(other)
          .anyMatch(salesCodeRecord -> salesCodeRecord == this);
    }

    /**
     * Super.toString() is the enum constant name, so TFV prints as "TFV{TFV, VZW(CDMA), USA}" and
     * LCU as "LCU{LUC, LGT(UNCLASSIFIED), KOREA}".
     */
    @Override
    public String toString() {
      return super.toString()
          + "{"
          + salesCode
          + ", "
          + networkOperator
          + "("
          + networkOperator.connectionType
          + "), "
          + country
          + "}";
    }
  }

  /**
   * Each name string equals its constant name; UNCLASSIFIED is the fallback result of the lookup
   * below.
   */
  enum MobileVirtualNetworkOperator {
    VZW("VZW"),
    ATT("ATT"),
    TMO("TMO"),
    UNCLASSIFIED("UNCLASSIFIED"),
    ;

    public final String name;

    MobileVirtualNetworkOperator(String name) {
      this.name = name;
    }

    /**
     * Null input is dropped by Optional.ofNullable and empty input by the TextUtils.isEmpty
     * filter; both return UNCLASSIFIED. Otherwise it returns the first constant, in declaration
     * order VZW, ATT, TMO, whose name occurs anywhere in the input, case-sensitive. "XYZ_ATT_1"
     * gives ATT, a name containing both "VZW" and "ATT" gives VZW, and "att" gives UNCLASSIFIED.
     */
    public static MobileVirtualNetworkOperator findMobileVirtualNetworkOperator(
        final String mvnoName) {
      return Optional.ofNullable(mvnoName)
          .filter(name -> !TextUtils.isEmpty(name))
          .map(
              name ->
                  Arrays.stream(MobileVirtualNetworkOperator.values())
                      .filter(mvno -> name.contains(mvno.name))
                      .findFirst()
                      .orElse(UNCLASSIFIED))
          .orElse(UNCLASSIFIED);
    }
  }
}
