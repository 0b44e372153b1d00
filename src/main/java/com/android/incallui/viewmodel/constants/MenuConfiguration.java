/*
 * Chooses, for a sales-code record, which ordered list of call-menu items to show in voice,
 * voice-RTT and video calls. Each MenuSetRecord ties a MenuGroup and a MenuType list to a
 * connection type, country and network operator. The find methods narrow one group's records
 * through findFilteredMenuSetRecordList and take the first survivor, or a group default when none
 * survive. Operator-specific MenuTypeSet lists are derived in static initializers from an open
 * list and reordered by a master list.
 */
package com.android.incallui.viewmodel.constants;

import com.android.incallui.model.feature.vendor.OperatorConfig;
import com.android.incallui.model.feature.vendor.OperatorConfig.ConnectionType;
import com.android.incallui.model.feature.vendor.OperatorConfig.Country;
import com.android.incallui.model.feature.vendor.OperatorConfig.NetworkOperator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class MenuConfiguration {
  /**
   * values() keeps declaration order, so the order of the records decides which match get(0)
   * returns when several survive filtering.
   */
  private static final List<MenuSetRecord> ALL_MENU_SET_RECORD = Arrays.asList(MenuSetRecord.values());

  /**
   * Filters to VOICE records and returns the first match, or WATCH_OPEN when none is left. A null
   * record or null networkOperator throws NullPointerException when its fields are read.
   */
  public static MenuSetRecord findVoiceMenuSetRecord(OperatorConfig.SalesCodeRecord salesCodeRecord) {
    List<MenuSetRecord> voiceMenuSetRecords = ALL_MENU_SET_RECORD
        .stream()
        .filter(menuSetRecord -> menuSetRecord.menuGroup == MenuGroup.VOICE)
        .collect(Collectors.toList());

    List<MenuSetRecord> resultList = findFilteredMenuSetRecordList(voiceMenuSetRecords,
        salesCodeRecord.networkOperator, salesCodeRecord.country, salesCodeRecord.networkOperator.connectionType);
    if (resultList.isEmpty()) {
      return MenuSetRecord.WATCH_OPEN;
    } else {
      return resultList.get(0);
    }
  }

  /**
   * Same lookup for VOICE_RTT, defaulting to VOICE_RTT_OPEN; operator TFO matches
   * VOICE_RTT_NA_TFO, whose item list is the shared VOICE_RTT_NA_TMO set.
   */
  public static MenuSetRecord findVoiceRttMenuSetRecord(OperatorConfig.SalesCodeRecord salesCodeRecord) {
    List<MenuSetRecord> voiceRttMenuSetRecords = ALL_MENU_SET_RECORD
        .stream()
        .filter(menuSetRecord -> menuSetRecord.menuGroup == MenuGroup.VOICE_RTT)
        .collect(Collectors.toList());
    List<MenuSetRecord> resultList = findFilteredMenuSetRecordList(voiceRttMenuSetRecords,
        salesCodeRecord.networkOperator, salesCodeRecord.country, salesCodeRecord.networkOperator.connectionType);
    if (resultList.isEmpty()) {
      return MenuSetRecord.VOICE_RTT_OPEN;
    } else {
      return resultList.get(0);
    }
  }

  /**
   * Same lookup for VIDEO, defaulting to VIDEO_OPEN.
   */
  public static MenuSetRecord findVideoMenuSetRecord(OperatorConfig.SalesCodeRecord salesCodeRecord) {
    List<MenuSetRecord> videoMenuSetRecords = ALL_MENU_SET_RECORD
        .stream()
        .filter(menuSetRecord -> menuSetRecord.menuGroup == MenuGroup.VIDEO)
        .collect(Collectors.toList());
    List<MenuSetRecord> resultList = findFilteredMenuSetRecordList(videoMenuSetRecords,
        salesCodeRecord.networkOperator, salesCodeRecord.country, salesCodeRecord.networkOperator.connectionType);
    if (resultList.isEmpty()) {
      return MenuSetRecord.VIDEO_OPEN;
    } else {
      return resultList.get(0);
    }
  }

  /**
   * Narrows in up to three stages and returns the first nonempty one, or an empty list. The stages
   * are exact operator, then OPEN-operator records of the same country, then OPEN-operator,
   * OPEN-country records of the same connection type. Passing operator OPEN itself matches at
   * stage one, so a VIDEO lookup returns [VIDEO_OPEN, VIDEO_NA_CDMA, VIDEO_KR_INACTIVE] whatever
   * the country.
   */
  private static List<MenuSetRecord> findFilteredMenuSetRecordList(List<MenuSetRecord> menuSetRecords,
      NetworkOperator networkOperator, Country country, ConnectionType connectionType) {
    List<MenuSetRecord> filteredRecordList = menuSetRecords
        .stream()
        .filter(menuSetRecord -> menuSetRecord.networkOperator == networkOperator)
        .collect(Collectors.toList());

    if (filteredRecordList.isEmpty()) {
      List<MenuSetRecord> openOperatorRecordList = menuSetRecords
          .stream()
          .filter(menuSetRecord -> menuSetRecord.networkOperator == NetworkOperator.OPEN)
          .collect(Collectors.toList());

      // Country is matched only among OPEN-operator records, so in VIDEO an operator no record
      // names yields [VIDEO_NA_CDMA] in USA whatever its connection type, and [VIDEO_KR_INACTIVE]
      // in KOREA.
      filteredRecordList = openOperatorRecordList
          .stream()
          .filter(menuSetRecord -> menuSetRecord.country == country)
          .collect(Collectors.toList());

      if (filteredRecordList.isEmpty()) {
        filteredRecordList = openOperatorRecordList
            .stream()
            .filter(menuSetRecord -> menuSetRecord.country == Country.OPEN)
            .collect(Collectors.toList());

        // Connection type is consulted only here. In VIDEO, an operator no record names in JAPAN
        // finds no OPEN-operator JAPAN record, so it yields [VIDEO_OPEN] for UNCLASSIFIED and
        // otherwise an empty list, leaving the caller's default.
        filteredRecordList = filteredRecordList
            .stream()
            .filter(menuSetRecord -> menuSetRecord.connectionType == connectionType)
            .collect(Collectors.toList());
      }
    }
    return filteredRecordList;
  }

  /**
   * Only EMPTY uses NONE, and the find methods filter on the other three groups, so EMPTY is never
   * returned by them.
   */
  public enum MenuGroup {
    NONE,
    VOICE,
    VOICE_RTT,
    VIDEO
  }

  /**
   * Several records share one item list; VOICE_RTT_NA_CCT, for instance, uses the VOICE_RTT_NA_VZW
   * set.
   */
  public enum MenuSetRecord {
    /* Menu Group   Menu Type Set      ConnectionType   Country   NetworkOperator */
    WATCH_OPEN(MenuGroup.VOICE, MenuTypeSet.WATCH_OPEN, ConnectionType.UNCLASSIFIED, Country.OPEN, NetworkOperator.OPEN),
    VOICE_OPEN(MenuGroup.VOICE, MenuTypeSet.VOICE_OPEN, ConnectionType.UNCLASSIFIED, Country.OPEN, NetworkOperator.OPEN),
    VOICE_NA_VZW(MenuGroup.VOICE, MenuTypeSet.VOICE_NA_VZW, ConnectionType.CDMA, Country.USA, NetworkOperator.VZW),

    VOICE_RTT_OPEN(MenuGroup.VOICE_RTT, MenuTypeSet.VOICE_RTT_OPEN, ConnectionType.UNCLASSIFIED, Country.OPEN, NetworkOperator.OPEN),
    VOICE_RTT_NA_TMO(MenuGroup.VOICE_RTT, MenuTypeSet.VOICE_RTT_NA_TMO, ConnectionType.GSM, Country.USA, NetworkOperator.TMO),
    VOICE_RTT_NA_TFO(MenuGroup.VOICE_RTT, MenuTypeSet.VOICE_RTT_NA_TMO, ConnectionType.GSM, Country.USA, NetworkOperator.TFO),
    VOICE_RTT_NA_VZW(MenuGroup.VOICE_RTT, MenuTypeSet.VOICE_RTT_NA_VZW, ConnectionType.CDMA, Country.USA, NetworkOperator.VZW),
    VOICE_RTT_NA_CCT(MenuGroup.VOICE_RTT, MenuTypeSet.VOICE_RTT_NA_VZW, ConnectionType.CDMA, Country.USA, NetworkOperator.CCT),

    VIDEO_OPEN(MenuGroup.VIDEO, MenuTypeSet.VIDEO_OPEN, ConnectionType.UNCLASSIFIED, Country.OPEN, NetworkOperator.OPEN),
    VIDEO_NA_ATT(MenuGroup.VIDEO, MenuTypeSet.VIDEO_NA_ATT, ConnectionType.GSM, Country.USA, NetworkOperator.ATT),
    VIDEO_NA_TMO(MenuGroup.VIDEO, MenuTypeSet.VIDEO_NA_TMO, ConnectionType.GSM, Country.USA, NetworkOperator.TMO),
    VIDEO_NA_CDMA(MenuGroup.VIDEO, MenuTypeSet.VIDEO_NA_CDMA, ConnectionType.CDMA, Country.USA, NetworkOperator.OPEN),
    VIDEO_JP_DCM(MenuGroup.VIDEO, MenuTypeSet.VIDEO_JP_DCM, ConnectionType.UNCLASSIFIED, Country.JAPAN, NetworkOperator.DCM),
    VIDEO_KR_LGU_GROUP_CALL(MenuGroup.VIDEO, MenuTypeSet.VIDEO_KR_LGU_GROUP_CALL, ConnectionType.UNCLASSIFIED, Country.KOREA, NetworkOperator.LGT),
    VIDEO_KR_INACTIVE(MenuGroup.VIDEO, MenuTypeSet.VIDEO_KR_INACTIVE, ConnectionType.UNCLASSIFIED, Country.KOREA, NetworkOperator.OPEN),

    EMPTY(MenuGroup.NONE, MenuTypeSet.EMPTY, ConnectionType.UNCLASSIFIED, Country.OPEN, NetworkOperator.OPEN);

    public final OperatorConfig.NetworkOperator networkOperator;
    public final OperatorConfig.Country country;
    public final OperatorConfig.ConnectionType connectionType;
    public final MenuGroup menuGroup;
    /**
     * Holds the MenuTypeSet list object itself, so records that share a set share the same list.
     */
    public final List<MenuType> menuTypeSet;

    MenuSetRecord(MenuGroup menuGroup, List<MenuType> menuTypeSet, ConnectionType connectionType,
        Country country, NetworkOperator networkOperator) {
      this.menuGroup = menuGroup;
      this.menuTypeSet = menuTypeSet;
      this.networkOperator = networkOperator;
      this.country = country;
      this.connectionType = connectionType;
    }

    /**
     * True only for the two KOREA video records, VIDEO_KR_LGU_GROUP_CALL and VIDEO_KR_INACTIVE.
     */
    public boolean isMenuTypeSetForKorea() {
      return country == Country.KOREA;
    }

    /**
     * Tests the operator, not the country; only VIDEO_KR_LGU_GROUP_CALL has LGT.
     */
    public boolean isMenuTypeSetForKoreaLGT() {
      return networkOperator == NetworkOperator.LGT;
    }
  }

  public enum MenuType {
    SHOW_RTT_KEYBOARD,
    HIDE_RTT_KEYBOARD,
    START_RTT,
    STOP_RTT,
    STOP_TMO_RTT,
    HOLD_CALL,
    HOLD_CALL_RTT,
    RESUME_CALL,
    RESUME_CALL_RTT,
    CONTACT,
    SEND_MESSAGE,
    DIALPAD,
    DIALPAD_RTT,
    SPEAKER,
    SPEAKER_INACTIVE,
    BLUETOOTH,
    BLUETOOTH_RTT
  }

  /**
   * Static fields and blocks run in textual order, so each derived list must stay below the lists
   * it copies, or it reads null and class initialization fails.
   */
  public static class MenuTypeSet {
    private MenuTypeSet() {
    }

    public static final List<MenuType> EMPTY = new ArrayList<>();

    /* Watch */
    static final List<MenuType> WATCH_OPEN = Arrays.asList(
        MenuType.DIALPAD
    );

    /* Voice */
    static final List<MenuType> VOICE_ALL = Arrays.asList(
        MenuType.SHOW_RTT_KEYBOARD,
        MenuType.HOLD_CALL,
        MenuType.START_RTT,
        MenuType.CONTACT,
        MenuType.SEND_MESSAGE
    );
    static final List<MenuType> VOICE_OPEN = Arrays.asList(
        MenuType.HOLD_CALL,
        MenuType.START_RTT,
        MenuType.CONTACT,
        MenuType.SEND_MESSAGE
    );
    /**
     * Built from VOICE_OPEN by adding SHOW_RTT_KEYBOARD and removing START_RTT, then reordered by
     * VOICE_ALL into [SHOW_RTT_KEYBOARD, HOLD_CALL, CONTACT, SEND_MESSAGE].
     */
    static final List<MenuType> VOICE_NA_VZW;
    static {
      List<MenuType> als = new ArrayList<>(VOICE_OPEN);
      als.add(MenuType.SHOW_RTT_KEYBOARD);
      als.remove(MenuType.START_RTT);
      // Filtering the master list instead of returning the edited copy puts items in master order
      // and drops anything the master list lacks.
      VOICE_NA_VZW = Collections.unmodifiableList(VOICE_ALL.stream().filter(als::contains).collect(Collectors.toList()));
    }

    /* Voice RTT */
    static final List<MenuType> VOICE_RTT_ALL = Arrays.asList(
        MenuType.HOLD_CALL_RTT,
        MenuType.RESUME_CALL_RTT,
        MenuType.STOP_RTT,
        MenuType.STOP_TMO_RTT,        /* Tmobile */
        MenuType.HIDE_RTT_KEYBOARD,
        MenuType.BLUETOOTH_RTT,
        MenuType.DIALPAD_RTT,
        MenuType.CONTACT,
        MenuType.SEND_MESSAGE
    );

    static final List<MenuType> VOICE_RTT_OPEN = Arrays.asList(MenuType.HOLD_CALL_RTT,
        MenuType.RESUME_CALL_RTT,
        MenuType.STOP_RTT,
        MenuType.BLUETOOTH_RTT,
        MenuType.DIALPAD_RTT,
        MenuType.CONTACT,
        MenuType.SEND_MESSAGE
    );

    /**
     * STOP_TMO_RTT takes STOP_RTT's place, giving [HOLD_CALL_RTT, RESUME_CALL_RTT, STOP_TMO_RTT,
     * BLUETOOTH_RTT, DIALPAD_RTT, CONTACT, SEND_MESSAGE].
     */
    static final List<MenuType> VOICE_RTT_NA_TMO;
    static {
      List<MenuType> rttNaTmo = new ArrayList<>(VOICE_RTT_OPEN);
      rttNaTmo.remove(MenuType.STOP_RTT);
      rttNaTmo.add(MenuType.STOP_TMO_RTT);
      VOICE_RTT_NA_TMO = Collections.unmodifiableList(VOICE_RTT_ALL.stream().filter(rttNaTmo::contains).collect(Collectors.toList()));
    }
    /**
     * Same pattern with HIDE_RTT_KEYBOARD in STOP_RTT's place, giving [HOLD_CALL_RTT,
     * RESUME_CALL_RTT, HIDE_RTT_KEYBOARD, BLUETOOTH_RTT, DIALPAD_RTT, CONTACT, SEND_MESSAGE].
     */
    static final List<MenuType> VOICE_RTT_NA_VZW;
    static {
      List<MenuType> rttNaVzw = new ArrayList<>(VOICE_RTT_OPEN);
      rttNaVzw.remove(MenuType.STOP_RTT);
      rttNaVzw.add(MenuType.HIDE_RTT_KEYBOARD);
      VOICE_RTT_NA_VZW = Collections.unmodifiableList(VOICE_RTT_ALL.stream().filter(rttNaVzw::contains).collect(Collectors.toList()));
    }

    /* Video */
    static final List<MenuType> VIDEO_ALL = Arrays.asList(
        MenuType.HOLD_CALL,
        MenuType.RESUME_CALL,
        MenuType.DIALPAD,
        MenuType.SPEAKER,
        MenuType.BLUETOOTH
    );
    static final List<MenuType> VIDEO_OPEN = Arrays.asList(
        MenuType.HOLD_CALL,
        MenuType.RESUME_CALL,
        MenuType.DIALPAD,
        MenuType.BLUETOOTH
    );
    static final List<MenuType> VIDEO_KR_LGU_GROUP_CALL = Arrays.asList(
        MenuType.HOLD_CALL,
        MenuType.RESUME_CALL,
        MenuType.BLUETOOTH
    );
    static final List<MenuType> VIDEO_KR_INACTIVE = Arrays.asList(
        MenuType.SPEAKER_INACTIVE
    );
    /**
     * SPEAKER replaces DIALPAD, and VIDEO_ALL order gives [HOLD_CALL, RESUME_CALL, SPEAKER,
     * BLUETOOTH].
     */
    static final List<MenuType> VIDEO_NA_ATT;
    static {
      List<MenuType> videoNaAtt = new ArrayList<>(VIDEO_OPEN);
      videoNaAtt.remove(MenuType.DIALPAD);
      videoNaAtt.add(MenuType.SPEAKER);
      VIDEO_NA_ATT = Collections.unmodifiableList(VIDEO_ALL.stream().filter(videoNaAtt::contains).collect(Collectors.toList()));
    }
    /**
     * Result is [HOLD_CALL, RESUME_CALL, BLUETOOTH].
     */
    static final List<MenuType> VIDEO_NA_TMO;
    static {
      List<MenuType> videoNaTmo = new ArrayList<>(VIDEO_OPEN);
      videoNaTmo.remove(MenuType.DIALPAD);
      VIDEO_NA_TMO = Collections.unmodifiableList(VIDEO_ALL.stream().filter(videoNaTmo::contains).collect(Collectors.toList()));
    }
    /**
     * Not reordered through VIDEO_ALL; keeping VIDEO_OPEN's order still gives [HOLD_CALL,
     * RESUME_CALL, BLUETOOTH], the same as VIDEO_NA_TMO.
     */
    static final List<MenuType> VIDEO_NA_CDMA;
    static {
      List<MenuType> videoNaCdma = new ArrayList<>(VIDEO_OPEN);
      videoNaCdma.remove(MenuType.DIALPAD);
      VIDEO_NA_CDMA = Collections.unmodifiableList(videoNaCdma);
    }
    /**
     * Unmodifiable copy with the same four items as VIDEO_OPEN.
     */
    static final List<MenuType> VIDEO_JP_DCM;
    static {
      List<MenuType> videoJpDcm = new ArrayList<>(VIDEO_OPEN);
      VIDEO_JP_DCM = Collections.unmodifiableList(videoJpDcm);
    }
  }
}
