/*
 * Reads the Wi-Fi calling enabled and preferred flags for a SIM slot from the iwlansettings
 * content provider and exposes them as a Maybe of VoWifiSettingModel. Each public getter picks a
 * table by slot and runs the query through RxContentResolver. It then turns the first cursor row
 * into a VoWifiSettingModelImpl and passes that Maybe, keyed by slot, to the inherited concatValue
 * of CacheableRepository.
 */
package com.android.incallui.modelimpl.vowifi;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.vowifi.VoWifiSettingDataSource;
import com.android.incallui.model.vowifi.VoWifiSettingModel;
import com.android.incallui.modelimpl.common.CursorUtils;
import com.android.incallui.modelimpl.repository.CacheableRepository;
import com.android.incallui.modelimpl.rxutils.RxContentResolver;

import io.reactivex.Maybe;

import java.util.concurrent.ExecutorService;

public class VoWifiSettingRepository extends CacheableRepository<Integer, VoWifiSettingModel>
        implements VoWifiSettingDataSource {
    private static final String TAG = "VoWifiSettingRepository";
    /**
     * Table read for slot 0; slot 1 and any other slot read the vowifisetting2 table below
     * instead.
     */
    private static final Uri CONTENT_URI_VOWIFISETTING_TABLE =
            new Uri.Builder().scheme("content").authority("iwlansettings")
                    .appendPath("todos").appendPath("vowifisetting").build();
    private static final Uri CONTENT_URI_VOWIFISETTING_TABLE2 =
            new Uri.Builder().scheme("content").authority("iwlansettings")
                    .appendPath("todos").appendPath("vowifisetting2").build();
    private static final String COLUMN_WIFI_CALL_ENABLE = "wifi_call_enable";
    private static final String COLUMN_WIFI_CALL_PREFERRED = "wifi_call_preferred";

    public VoWifiSettingRepository(Context context,
            int phoneId,
            ExecutorService executor) {
        // The phone id, executor and an empty DummyVoWifiSettingModel go to the
        // CacheableRepository base, whose cache keys are Integer slots.
        super(context, phoneId, executor, new DummyVoWifiSettingModel());
    }

    @Override
    public Maybe<VoWifiSettingModel> getVoWifiSettingModel() {
        // Same as the slot variant called with slot 0, so it always reads the first table under
        // cache key 0.
        return concatValue(0, getWifiCallSettingModelFromCursor(0));
    }

    @Override
    public Maybe<VoWifiSettingModel> getVoWifiSettingModel(int slotId) {
        return concatValue(slotId, getWifiCallSettingModelFromCursor(slotId));
    }

    private Maybe<VoWifiSettingModel> getWifiCallSettingModelFromCursor(int slotId) {
        // Slot 0 uses the first table, every other slot the second one
        Uri uri = (slotId == 0) ? CONTENT_URI_VOWIFISETTING_TABLE :
                CONTENT_URI_VOWIFISETTING_TABLE2;
        // Projection, selection, arguments and sort order are all null, so the whole table is
        // requested, but only its first row is used below.
        return RxContentResolver.query(mAppContext.getContentResolver(), uri, null, null,
                        null, null)
                .flatMap(cursor -> getWifiCallSettingModelFromCursor(cursor));
    }

    private Maybe<VoWifiSettingModel> getWifiCallSettingModelFromCursor(Cursor cursor) {
        // An empty cursor yields an empty Maybe rather than a model with both flags false.
        if (cursor.moveToFirst()) {
            VoWifiSettingModel model = new VoWifiSettingModelImpl();
            // Only a stored value of exactly 1 counts as true; for example 0 or 2 both read as
            // false.
            boolean isEnabled = CursorUtils.getInt(cursor, COLUMN_WIFI_CALL_ENABLE, 0) == 1;
            boolean isPreferred =
                    CursorUtils.getInt(cursor, COLUMN_WIFI_CALL_PREFERRED, 0) == 1;
            model.setEnabled(isEnabled);
            model.setPreferred(isPreferred);
            Logger.dbg(TAG, "getWifiCallSettingModelFromCursor, isEnabled : "
                    + isEnabled + ", isPreferred : " + isPreferred);
            return Maybe.just(model);
        }
        return Maybe.empty();
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
