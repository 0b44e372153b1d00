package com.android.incallui;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

/**
 * Base of the in-call fragments: each makes its presenter and hands it its Ui while its view
 * lives.
 */
public abstract class BaseFragment<T extends Presenter<U>, U extends Ui> extends Fragment {

    private final T mPresenter;

    public abstract T createPresenter();

    public abstract U getUi();

    protected BaseFragment() {
        mPresenter = createPresenter();
    }

    public T getPresenter() {
        return mPresenter;
    }

    /**
     * Tells the call screen that hosts the fragment that it is attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentDisplayManager) {
            ((FragmentDisplayManager) context).onFragmentAttached(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPresenter.onUiReady(getUi());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresenter.onUiUnready(getUi());
    }
}
