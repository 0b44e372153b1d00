/*
 * Multi-SIM variant that looks up the contact of the waiting call before showing the chooser and
 * reads its preferred phone id. Any id other than -1 turns callback mode on, with SIM wording for
 * title, message and labels. The lookup is asynchronous, and on success, empty or error the id is
 * stored first and then the base show runs.
 */
package com.android.incallui.viewmodelimpl.executor.common;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.contactinfo.contact.ContactDataSource;
import com.android.incallui.model.contactinfo.contact.ContactModel;
import com.android.incallui.viewmodelimpl.R;

import io.reactivex.Maybe;

public class SelectPhoneAccountWithMultiSimExecutorImpl extends SelectPhoneAccountExecutorImpl {
    private final static String TAG = "SelectPhoneAccountWithMultiSimExecutorImpl";
    private ContactDataSource mContactRepository;
    /**
     * -1 means no preferred id; overwritten at the start of every show.
     */
    private int mPreferredPhoneId = -1;

    public SelectPhoneAccountWithMultiSimExecutorImpl(ModelsFactory modelsFactory) {
        super(modelsFactory);
        mContactRepository = modelsFactory.provideContactRepository();
    }

    @Override
    public void executeShowSelectPhoneAccountDialog() {
        // The subscription is held in mDisposables, so tearDown cancels it. On error the dialog is
        // shown without a preferred phone id.
        mDisposables.add(getPreferredPhoneId().subscribe(this::executeShowSelectPhoneAccountDialogInternal, throwable -> {
                    Logger.warn(TAG, "executeShowSelectPhoneAccountDialog: " + throwable);
                    executeShowSelectPhoneAccountDialogInternal(-1);
                },
                () -> executeShowSelectPhoneAccountDialogInternal(-1)));
    }

    private void executeShowSelectPhoneAccountDialogInternal(int preferredPhoneId) {
        // Stored before calling super, because the base show reaches needToShowCallBackDialog
        // through getTitle, getMessage and the address labels.
        mPreferredPhoneId = preferredPhoneId;
        Logger.eng(TAG, "mPreferredPhoneId: " + mPreferredPhoneId);
        super.executeShowSelectPhoneAccountDialog();
    }

    @Override
    protected String getLabelForCallBack(boolean isCallBackPhoneAccount) {
        return isCallBackPhoneAccount
                ? getString(R.string.recently_use_sim_for_callback)
                : getString(R.string.preferred_sim_for_callback);
    }

    @Override
    protected String getTitle() {
        return needToShowCallBackDialog() ? getString(R.string.select_callback_sim_card) : null;
    }

    @Override
    protected String getMessage() {
        return needToShowCallBackDialog() ? getString(R.string.select_callback_sim_card_content) : null;
    }

    @Override
    protected boolean needToShowCallBackDialog() {
        // Example: a contact preferred id of 1 with no callback handle still turns callback mode
        // on.
        return super.needToShowCallBackDialog() || mPreferredPhoneId != -1;
    }

    private Maybe<Integer> getPreferredPhoneId() {
        // A missing contact, a contact with no preferred id, or an id of -1 all end as -1.
        return mContactRepository.getContactModelByCallModel(getSelectPhoneAccountCallModel()).map(ContactModel::getPreferredPhoneId).filter(phoneId -> phoneId != -1).defaultIfEmpty(-1);
    }
}
