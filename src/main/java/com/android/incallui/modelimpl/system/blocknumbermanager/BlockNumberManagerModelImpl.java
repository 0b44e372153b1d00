/*
 * Checks, adds and removes entries in the platform blocked-numbers provider through
 * BlockedNumberContract and a ContentResolver. Every operation first calls
 * canCurrentUserBlockNumbers, which turns a SecurityException into false. A user without blocking
 * rights therefore gets "not blocked" answers and block or unblock calls that do nothing. The
 * blocked check runs on the io scheduler and delivers on the main thread, while block and unblock
 * run on the caller's thread.
 */
package com.android.incallui.modelimpl.system.blocknumbermanager;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.provider.BlockedNumberContract;
import android.provider.BlockedNumberContract.BlockedNumbers;
import android.text.TextUtils;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.system.blocknumbermanager.BlockNumberManagerModel;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Optional;

/** BlockNumberManager Model for InCall. */
public class BlockNumberManagerModelImpl implements BlockNumberManagerModel {
    private static final String TAG = "BlockNumberManagerModelImpl";
    /**
     * Matches rows whose original-number column equals the single selection argument.
     */
    private static final String DEFAULT_SELECTION = BlockedNumbers.COLUMN_ORIGINAL_NUMBER + "=?";
    /**
     * Matches rows by original number or by E.164 number and needs exactly two arguments, in that
     * order.
     */
    private static final String E164FORMATTED_NUMBER_SELECTION =
            BlockedNumbers.COLUMN_ORIGINAL_NUMBER
                    + "=? or "
                    + BlockedNumbers.COLUMN_E164_NUMBER
                    + "=?";

    private final Context mAppContext;

    BlockNumberManagerModelImpl(Context context) {
        mAppContext = context;
    }

    @Override
    public Maybe<Boolean> isBlockedNumber(String phoneNumber) {
        // The provider query is deferred until subscription. Because the callable returns a
        // primitive boolean, the Maybe always emits a value and never completes empty.
        return Maybe.fromCallable(() -> isBlockedNumberInternal(phoneNumber))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The && short-circuits, so isBlocked is not queried when the user cannot block numbers. An
     * IllegalArgumentException from the contract is logged and treated as not blocked.
     */
    private boolean isBlockedNumberInternal(String phoneNumber) {
        try {
            return canCurrentUserBlockNumbers()
                    && BlockedNumberContract.isBlocked(mAppContext, phoneNumber);
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "isBlockedNumberInternal - exception occured");
            return false;
        }
    }

    @Override
    public boolean canCurrentUserBlockNumbers() {
        try {
            // Any other exception type is not caught here and reaches the caller.
            return BlockedNumberContract.canCurrentUserBlockNumbers(mAppContext);
        } catch (SecurityException e) {
            Logger.error(TAG, "isBlockedNumberInternal - SecurityException");
            return false;
        }
    }

    @Override
    public void blockNumber(String phoneNumber) {
        // A null or empty number returns before any permission check or provider access.
        if (TextUtils.isEmpty(phoneNumber)) {
            Logger.info(TAG, "blockNumber - phoneNumber is empty");
            return;
        }

        if (!canCurrentUserBlockNumbers()) {
            Logger.error(TAG, "canCurrentUserBlockNumbers is false ");
            return;
        }

        // A null resolver skips the insert silently, with nothing logged.
        Optional.ofNullable(mAppContext.getContentResolver())
                .ifPresent((resolver) -> blockNumber(resolver, phoneNumber));
    }

    private void blockNumber(ContentResolver resolver, String phoneNumber) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put(BlockedNumbers.COLUMN_ORIGINAL_NUMBER, phoneNumber);
        // Only the original-number column is written, and the returned Uri is discarded, so the
        // caller gets no signal of whether the insert succeeded.
        resolver.insert(BlockedNumbers.CONTENT_URI, contentValues);
    }

    @Override
    public void unblockNumber(String phoneNumber, String e164FormattedNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            Logger.info(TAG, "unblockNumber - phoneNumber is empty");
            return;
        }

        if (!canCurrentUserBlockNumbers()) {
            Logger.error(TAG, "canCurrentUserBlockNumbers is false ");
            return;
        }

        Optional.ofNullable(mAppContext.getContentResolver())
                .ifPresent(
                        (resolver) -> unblockNumber(resolver, phoneNumber, e164FormattedNumber));
    }

    private void unblockNumber(
            ContentResolver resolver,
            String phoneNumber,
            String e164FormattedNumber) {
        // Example: number "555" with a null E.164 value gives DEFAULT_SELECTION and args ["555"].
        // With E.164 "+1555" it gives the OR selection and args ["555", "+1555"], which deletes
        // rows matching either value.
        boolean isEmptyE164FormattedNumber = TextUtils.isEmpty(e164FormattedNumber);
        String selection =
                isEmptyE164FormattedNumber ? DEFAULT_SELECTION : E164FORMATTED_NUMBER_SELECTION;
        String[] selectionArgs;
        if (isEmptyE164FormattedNumber) {
            selectionArgs = new String[] {phoneNumber};
        } else {
            selectionArgs = new String[] {phoneNumber, e164FormattedNumber};
        }

        // numDeleted is zero when no row matched; it is only logged, and the method returns
        // nothing.
        int numDeleted = resolver.delete(BlockedNumbers.CONTENT_URI, selection, selectionArgs);
        Logger.info(
                TAG,
                "unblockNumber - result :"
                        + numDeleted
                        + ",  with E164FormattedNumber = "
                        + !isEmptyE164FormattedNumber);
    }
}
