/*
 * Shows the foreground call's component icon and label on the call card by publishing a
 * CallComponentInfoData. The icon and label are read from the call extras on the calling thread.
 * If both are missing, an empty Maybe completes at once and the LiveData is set to null. Otherwise
 * the drawable is loaded and turned into a Bitmap on an IO thread, and the result is delivered on
 * the main thread. Each run and each standBy first disposes pending work, so an older load cannot
 * overwrite a newer result.
 */
package com.android.incallui.viewmodelimpl.executor.card;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.incallui.common.classdef.NonRedundantMutableLiveData;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.call.CallModelExtras;
import com.android.incallui.model.common.CallRepositoryUtils;
import com.android.incallui.model.system.SystemDataSource;
import com.android.incallui.viewmodel.data.CallComponentInfoData;
import com.android.incallui.viewmodel.executor.card.DisplayCallComponentInfoExecutor;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Optional;
import java.util.concurrent.Callable;

/**
 * DisplayCallComponentInfoExecutor 执行器在呼叫卡上显示前台通话的通话组件信息（图标和标签）。
 */
public class DisplayCallComponentInfoExecutorImpl implements DisplayCallComponentInfoExecutor {
    private static final String TAG = "DisplayCallComponentInfoExecutor";

    private final CallDataSource mCallRepository;
    private final SystemDataSource mSystemRepository;

    private final MutableLiveData<CallComponentInfoData>
            mCallComponentInfoLiveData = new NonRedundantMutableLiveData<>();

    /**
     * Holds at most the subscription from the latest executeDisplayCallComponentInfo; clear()
     * cancels it without making the container unusable.
     */
    private CompositeDisposable mDisposables = new CompositeDisposable();

    public DisplayCallComponentInfoExecutorImpl(ModelsFactory modelsFactory) {
        mCallRepository = modelsFactory.provideCallRepository();
        mSystemRepository = modelsFactory.provideSystemRepository();
    }

    @Override
    public void bringUp() {
        executeDisplayCallComponentInfo();
    }

    @Override
    public void standBy() {
        mDisposables.clear();
        mCallComponentInfoLiveData.setValue(null);
    }

    @Override
    public LiveData<CallComponentInfoData> getCallComponentInfoLiveData() {
        return mCallComponentInfoLiveData;
    }

    @Override
    public void executeDisplayCallComponentInfo() {
        // Cancels any load still in flight before starting another.
        mDisposables.clear();
        mDisposables.add(
                getCallComponentInfoData()
                        .subscribe(
                                mCallComponentInfoLiveData::setValue,
                                e -> Logger.warn(TAG, "executeDisplayCallComponentInfo: " + e),
                                () -> mCallComponentInfoLiveData.setValue(null)
                        )
        );
    }

    /**
     * 获取通话组件图标。
     *
     * @return 当前存在的通话组件图标
     */
    private Icon getCallComponentIcon() {
        return Optional.ofNullable(CallRepositoryUtils.getForegroundCallModel(mCallRepository))
                .map(CallModel::getCallModelExtras)
                .map(CallModelExtras::getCallComponentIcon)
                .orElse(null);
    }

    /**
     * 获取通话组件标签，如果无法获取，则返回 null。
     *
     * @return 可以为 null
     */
    private String getCallComponentLabel() {
        return Optional.ofNullable(CallRepositoryUtils.getForegroundCallModel(mCallRepository))
                .map(CallModel::getCallModelExtras)
                .map(CallModelExtras::getCallComponentLabel)
                .orElse(null);
    }

    /**
     * 一并获取 Icon 和 Label。
     *
     * @return CallComponentInfoData
     */
    private Maybe<CallComponentInfoData> getCallComponentInfoData() {
        // Both values are captured here, before the background work runs, so the loaded data
        // matches the foreground call at request time.
        final Icon callComponentIcon = getCallComponentIcon();
        final String callComponentLabel = getCallComponentLabel();
        // A label alone, or an icon alone, still proceeds; only when both are missing is the empty
        // result returned.
        if (callComponentIcon == null && TextUtils.isEmpty(callComponentLabel)) {
            return Maybe.empty();
        }
        return Maybe.fromCallable(new Callable<CallComponentInfoData>() {
            @Override
            public CallComponentInfoData call() {
                CallComponentInfoData callComponentInfoData = new CallComponentInfoData()
                        .setIcon(drawableToBitmap(mSystemRepository.loadDrawable(callComponentIcon)))
                        .setLabel(callComponentLabel);
                Logger.dbg(TAG, "getCallComponentInfoData: " + callComponentInfoData);
                return callComponentInfoData;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A BitmapDrawable that already holds a bitmap returns that bitmap directly; any other
     * drawable is drawn into a new ARGB_8888 bitmap.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable
                && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        Bitmap bitmap;
        // Drawables with no intrinsic size report values such as -1, so they get a 1x1 bitmap,
        // because createBitmap rejects sizes of zero or less.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // The bounds must match the canvas, or the drawable would draw with its previous bounds
        // and could leave the bitmap empty or cropped.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

}
