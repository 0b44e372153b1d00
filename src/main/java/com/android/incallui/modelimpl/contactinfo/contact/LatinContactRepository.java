/*
 * Chooses the contacts-provider URI used to look up a caller's number for the SIM in one slot.
 * getContactUri first tries a phone_lookup_n_enterprise URI whose path carries a minimum match
 * length from 7 to 10. That length is picked from the SIM state and from the MCC and MNC read out
 * of the SIM operator string. When that URI can't be built, the parent's URI is used instead. SIM
 * data is read anew through mSystemRepository on each lookup.
 */
package com.android.incallui.modelimpl.contactinfo.contact;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.system.SystemDataSource;
import com.android.incallui.model.system.telephonymanager.TelephonyManagerModel;
import com.android.incallui.modelimpl.common.PhoneNumberHelper;

import java.util.Optional;
import java.util.concurrent.ExecutorService;

public class LatinContactRepository extends ContactRepository {

  private static final String TAG = "LatinContactRepository";

  /**
   * Base of the match URI; the match length and then the number are appended to it as two path
   * segments.
   */
  private static final String LATIN_MATCH_CONTACT_URI =
      "content://" + ContactsContract.AUTHORITY + "/phone_lookup_n_enterprise";

  public LatinContactRepository(
      Context context, int slotId, ExecutorService contactoInfoExecutor) {
    super(context, slotId, contactoInfoExecutor);
  }

  @Override
  protected Uri getContactUri(String number) {
    // A null here means one of three cases: the number is empty, it has no digit, or it is no
    // longer than the match length. All three go to the parent's lookup.
    Uri uri = getLatinContactUri(number);
    if (uri != null) {
      return uri;
    } else {
      return super.getContactUri(number);
    }
  }

  private Uri getLatinContactUri(String number) {
    if (TextUtils.isEmpty(number)) {
      return null;
    }
    final boolean isSpecialNumber = isSpecialNumber(number);
    Logger.dbg(getTag(), "isSpecialNumber: " + isSpecialNumber);
    if (isSpecialNumber) {
      return null;
    }

    // Only numbers strictly longer than the match length get this URI. With length 8, "12345678"
    // falls back while "123456789" does not. The length is appended unencoded, while appendPath
    // encodes the number.
    int lengthForMatching = getLatinContactsMatchLength();
    if (number.length() > lengthForMatching) {
      return Uri.parse(LATIN_MATCH_CONTACT_URI)
          .buildUpon()
          .appendEncodedPath(String.valueOf(lengthForMatching))
          .appendPath(number)
          .appendQueryParameter("sip", String.valueOf(PhoneNumberHelper.isUriNumber(number)))
          .appendQueryParameter("INCLUDE_PROFILE", "true")
          .build();
    }
    return null;
  }

  /**
   * True when the number holds no digit at all, such as "abc"; such numbers skip the match URI.
   */
  private boolean isSpecialNumber(String number) {
    boolean hasDigit = false;
    for (int i = 0; i < number.length(); i++) {
      if (Character.isDigit(number.charAt(i))) {
        hasDigit = true;
        break;
      }
    }
    return !hasDigit;
  }

  /**
   * This method gives the match length value for {phone_lookup_n_enterprise} query of Latin contact
   * matching.
   */
  private int getLatinContactsMatchLength() {
    // The seven case is tested first because it also covers an empty operator string, which the
    // substring and parseInt calls below could not handle.
    if (matchLengthIsSevenCase()) {
      return 7;
    }
    String simOperator = getSimOperator();
    // The first three characters are read as the MCC and only the fourth and fifth as the MNC.
    int mcc = Integer.parseInt(simOperator.substring(0, 3));
    int mnc = Integer.parseInt(simOperator.substring(3, 5));

    // Order matters where cases overlap. MCC 744 with MNC 4 matches both the nine and eight rules,
    // and since nine is tested first it yields 9.
    if (matchLengthIsTenCase(mcc, mnc)) {
      return 10;
    } else if (matchLengthIsNineCase(mcc, mnc)) {
      return 9;
    } else if (matchLengthIsEightCase(mcc, mnc)) {
      return 8;
    }
    return 7;
  }

  private boolean matchLengthIsSevenCase() {
    int simState = getSimState();
    Logger.dbg(getTag(), "simState: " + simState);
    if (simState == TelephonyManager.SIM_STATE_UNKNOWN
        || simState == TelephonyManager.SIM_STATE_ABSENT) {
      return true;
    } else {
      String simOperator = getSimOperator();
      Logger.dbg(getTag(), "simOperator: " + simOperator);
      return simOperator.length() <= 0;
    }
  }

  private int getSimState() {
    // A missing repository or telephony model counts as SIM_STATE_UNKNOWN, which makes the seven
    // case apply.
    return Optional.ofNullable(mSystemRepository)
        .flatMap(SystemDataSource::getTelephonyManagerModel)
        .map(TelephonyManagerModel::getSimState)
        .orElse(TelephonyManager.SIM_STATE_UNKNOWN);
  }

  private String getSimOperator() {
    return Optional.ofNullable(mSystemRepository)
        .flatMap(SystemDataSource::getTelephonyManagerModel)
        .map(TelephonyManagerModel::getSimOperator)
        .orElse("");
  }

  private boolean matchLengthIsEightCase(int mcc, int mnc) {
    return (mcc == 334 && mnc != 50 && mnc != 5 && mnc != 30 && mnc != 3 && mnc != 9)
        || (mcc == 368)
        || (mcc == 454)
        || (mcc == 704)
        || (mcc == 706)
        || (mcc == 710)
        || (mcc == 712)
        || (mcc == 724)
        || (mcc == 730)
        || (mcc == 736)
        || (mcc == 740)
        || (mcc == 744 && (mnc == 04 || mnc == 05))
        || (mcc == 747 && mnc == 1)
        || (mcc == 748 && mnc == 1);
  }

  private boolean matchLengthIsNineCase(int mcc, int mnc) {
    return (mcc == 455) || (mcc == 466) || (mcc == 744 && mnc == 4);
  }

  private boolean matchLengthIsTenCase(int mcc, int mnc) {
    return (mcc == 330)
        || (mcc == 370)
        || (mcc == 732)
        || (mcc == 734 && (mnc != 1 && mnc != 2 && mnc != 3));
  }

  @Override
  public String getTag() {
    return TAG;
  }
}
