/*
 * Looks up display names for a few fixed roaming customer-center numbers. Separators are stripped
 * from the number, which is then compared with the constant set chosen by the operator delta that
 * is read once at construction. A match returns a string resource fetched through the system data
 * source. The lookup runs on the io scheduler and delivers on the Android main thread, and it
 * emits nothing for empty input or an unmatched number.
 */
package com.android.incallui.modelimpl.callerid.roamingcenter;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.callerid.roamingcenter.RoamingCenterNameDataSource;
import com.android.incallui.model.feature.ui.UxClassificationConfig;
import com.android.incallui.model.feature.ui.VendorConfiguration;
import com.android.incallui.model.system.SystemDataSource;
import com.android.incallui.modelimpl.R;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Optional;

public class RoamingCenterNameRepository implements RoamingCenterNameDataSource {

    private static final String TAG = "RoamingCenterNameRepository";

    /**
     * The constants include the leading plus, and input is only separator-stripped, so a match
     * needs that same international form. The same number written without the country prefix does
     * not match.
     */
    private static final String NUM_SKT_ROAMING_CUSTOMER_CENTER = "+82263439000";
    private static final String NUM_KTT_ROAMING_CUSTOMER_CENTER = "+82221900901";
    private static final String NUM_LGU_ROAMING_CUSTOMER_CENTER = "+82234167010";
    private static final String NUM_MOFAT_CALL_CENTER = "+82232100404";

    private final SystemDataSource mSystemRepository;
    private final UxClassificationConfig.UxOperatorDelta mUxOperatorDelta;

    public RoamingCenterNameRepository(SystemDataSource systemDataSource,
            VendorConfiguration vendorConfiguration) {
        mSystemRepository = systemDataSource;
        // The operator choice is fixed for the lifetime of this object.
        mUxOperatorDelta = vendorConfiguration.getUxClassificationDelta().getUxOperatorDelta();
    }

    @Override
    public Maybe<String> getRoamingCenterName(String number) {
        // Null or empty input completes empty at once, without scheduling any work.
        if (TextUtils.isEmpty(number)) {
            Logger.error(TAG, "phoneNumber is null");
            return Maybe.empty();
        }
        return getRoamingCenterNameImpl(number);
    }

    private Maybe<String> getRoamingCenterNameImpl(String number) {
        // A null return from the callable makes the Maybe complete empty rather than emit.
        return Maybe.fromCallable(() -> {
            String normationNumber = PhoneNumberUtils.stripSeparators(number);
            String name = getName(normationNumber);
            Logger.dbg(TAG, "number:" + Logger.makePrivateString(normationNumber) + ", name:"
                    + Logger.makePrivateString(name));

            // An empty name becomes null, so callers get an empty Maybe rather than an empty
            // string.
            if (!TextUtils.isEmpty(name)) {
                return name;
            } else {
                return null;
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private String getName(String phoneNumber) {
        // Any operator delta other than KR_KTT and KR_LGT, including unrelated ones, falls through
        // to the NUM_SKT table.
        if (mUxOperatorDelta == UxClassificationConfig.UxOperatorDelta.KR_KTT) {
            return getNameKtt(phoneNumber);
        } else if (mUxOperatorDelta == UxClassificationConfig.UxOperatorDelta.KR_LGT) {
            return getNameLgt(phoneNumber);
        } else {
            return getNameSkt(phoneNumber);
        }
    }

    /**
     * The NUM_SKT and NUM_LGU tables also match NUM_MOFAT_CALL_CENTER; the NUM_KTT table does not.
     */
    private String getNameSkt(String phoneNumber) {
        if (NUM_SKT_ROAMING_CUSTOMER_CENTER.equals(phoneNumber)) {
            return getString(R.string.RAD_roaming_customer_center);
        } else if (NUM_MOFAT_CALL_CENTER.equals(phoneNumber)) {
            return getString(R.string.RAD_mofat_call_center);
        } else {
            return "";
        }
    }

    private String getNameKtt(String phoneNumber) {
        if (NUM_KTT_ROAMING_CUSTOMER_CENTER.equals(phoneNumber)) {
            return getString(R.string.RAD_roaming_KT_customer_center);
        } else {
            return "";
        }
    }

    private String getNameLgt(String phoneNumber) {
        if (NUM_LGU_ROAMING_CUSTOMER_CENTER.equals(phoneNumber)) {
            return getString(R.string.RAD_roaming_LGT_customer_center);
        } else if (NUM_MOFAT_CALL_CENTER.equals(phoneNumber)) {
            return getString(R.string.RAD_mofat_call_center);
        } else {
            return "";
        }
    }

    private String getString(int resId) {
        // An empty string stands in when the repository returns null for the resource, and that
        // empty string is later treated as "no match".
        return Optional.of(mSystemRepository)
                .map(i -> i.getString(resId))
                .orElse("");
    }
}
