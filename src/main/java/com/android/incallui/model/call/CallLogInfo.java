/*
 * Reads and writes a call's log fields as strings keyed by name; the FIELD_ constants are the keys
 * for addField, removeField and getFieldValue. Places info is returned separately as a JSONObject.
 */
package com.android.incallui.model.call;

import org.json.JSONObject;

public interface CallLogInfo {
  String FIELD_CNAP_NAME = "cnap_name";
  String FIELD_SPAM_REPORT = "spam_report";
  String FIELD_CALLPLUS = "callplus";
  String FIELD_SEC_PLACES_INFO = "sec_places_info";
  String FIELD_SEC_MEMO = "sec_memo";
  String FIELD_SEC_RECORD = "sec_record";
  String FIELD_SERVICE_TYPE = "service_type";
  String FIELD_CITY_ID = "cityid";

  void addField(String fieldName, String fieldValue);

  void removeField(String fieldName);

  String getFieldValue(String fieldName);

  JSONObject getPlacesInfo();
}
