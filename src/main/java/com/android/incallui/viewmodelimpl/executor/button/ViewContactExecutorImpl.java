/*
 * Offers an add-to-contact button after a disconnected call whose number has no saved contact, and
 * opens the contacts app to view or insert that contact. It registers no LiveData in a depot;
 * callers read getButtonLiveData directly. setUp attaches a contact-change listener that reruns
 * checkAndUpdate, and tearDown removes it. Contact lookups are asynchronous Maybe results whose
 * subscriptions live in two CompositeDisposables, cleared before each new lookup and in standBy so
 * a late result cannot overwrite newer state.
 */
package com.android.incallui.viewmodelimpl.executor.button;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.incallui.common.classdef.NonRedundantMutableLiveData;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.call.CallFlow;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.call.CallModelState;
import com.android.incallui.model.common.CallModelUtils;
import com.android.incallui.model.common.SettingRepositoryUtils;
import com.android.incallui.model.contactinfo.contact.ContactDataSource;
import com.android.incallui.model.contactinfo.contact.ContactModel;
import com.android.incallui.model.screen.ScreenDataSource;
import com.android.incallui.model.screen.fullscreen.FullScreenDataSource;
import com.android.incallui.model.screen.fullscreen.FullScreenModel;
import com.android.incallui.model.settings.global.SystemGlobalSettingDataSource;
import com.android.incallui.model.system.SystemDataSource;
import com.android.incallui.viewmodel.constants.IconResIds;
import com.android.incallui.viewmodel.data.ButtonData;
import com.android.incallui.viewmodel.executor.button.ViewContactExecutor;
import com.android.incallui.viewmodel.executor.command.Command;

import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Objects;
import java.util.Optional;

public class ViewContactExecutorImpl implements ViewContactExecutor {

  private static final String TAG = "ViewContactExecutorImpl";
  private final CallDataSource mCallRepository;
  private final SystemDataSource mSystemRepository;
  private final ContactDataSource mContactRepository;
  private final ScreenDataSource mScreenRepository;
  private final SystemGlobalSettingDataSource mGlobalSettingRepository;
  private final MutableLiveData<ButtonData> mLiveData = new NonRedundantMutableLiveData<>();
  /**
   * Holds the pending button lookup; checkAndUpdate clears it first, so one lookup runs at a time.
   */
  private final CompositeDisposable mButtonDataDisposables = new CompositeDisposable();
  /**
   * Holds the pending lookup started by executeViewContact.
   */
  private final CompositeDisposable mContactDisposables = new CompositeDisposable();
  /**
   * Kept in a field so removeContactChangeListener receives the same instance that was added.
   */
  private final ContactDataSource.ContactChangeListener mContactChangeListener = this::checkAndUpdate;

  public ViewContactExecutorImpl(ModelsFactory modelsFactory) {
    mCallRepository = modelsFactory.provideCallRepository();
    mSystemRepository = modelsFactory.provideSystemRepository();
    mContactRepository = modelsFactory.provideContactRepository();
    mScreenRepository = modelsFactory.provideScreenRepository();
    mGlobalSettingRepository = modelsFactory.provideSystemGlobalSettingRepository();
  }

  @Override
  public void setUp() {
    mContactRepository.addContactChangeListener(mContactChangeListener);
  }

  @Override
  public void bringUp() {
    checkAndUpdate();
  }

  @Override
  public void standBy() {
    // Disposing the pending lookups before nulling the value keeps a late result from publishing a
    // button again after standBy.
    mButtonDataDisposables.clear();
    mContactDisposables.clear();
    mLiveData.setValue(null);
  }

  @Override
  public void tearDown() {
    mContactRepository.removeContactChangeListener(mContactChangeListener);
  }

  @Override
  public LiveData<ButtonData> getButtonLiveData() {
    return mLiveData;
  }

  @Override
  public void executeViewContact() {
    CallModel foregroundCallModel = getForegroundCallModel();

    // A disconnecting or disconnected call first asks the full-screen activity to finish; the
    // contact lookup below still runs.
    Optional.ofNullable(foregroundCallModel)
        .map(CallModel::getCallModelState)
        .filter(CallModelState::isDisconnectingOrDisconnected)
        .ifPresent(state -> requestFinishActivity());

    mContactDisposables.clear();
    // The lookup ends three ways: a found contact opens its page, an error is only logged, and an
    // empty result (no contact) opens the insert screen for the call's number.
    mContactDisposables.add(
        getContactModel(foregroundCallModel)
            .filter(contactModel -> true)
            .subscribe(
                contactModel -> viewContact(contactModel.getContactIdUri()),
                throwable ->
                    Logger.error(TAG, "executeViewContact: " + throwable),
                () -> addToContact(foregroundCallModel)));
  }

  /** CallButton View Model */
  @Override
  public void checkAndUpdate() {
    CallModel callModel = getForegroundCallModel();
    // With no foreground call the current button is left as it is rather than cleared.
    if (callModel == null) {
      Logger.error(TAG, "CallModel is null");
      return;
    }

    // Any earlier lookup is disposed first so its result cannot arrive after this decision.
    mButtonDataDisposables.clear();
    if (isHideButtonData(callModel)) {
      updateButtonData(null);
      return;
    }

    // onSuccess publishes the add button, onComplete (contact already known) publishes null, and
    // an error leaves the last value in place.
    Disposable disposable =
        makeButtonData(callModel)
            .subscribe(buttonData -> updateButtonData(buttonData),
                      throwable -> Logger.error(TAG, throwable.getMessage()),
                      () -> updateButtonData(null));
    mButtonDataDisposables.add(disposable);

  }

  private void requestFinishActivity() {
    // If the screen repository returns no full-screen model, nothing is requested.
    Optional.of(mScreenRepository)
        .map(FullScreenDataSource::getFullScreenModel)
        .ifPresent(FullScreenModel::requestFinishActivity);
  }

  @Override
  public void executeAddContact() {
    CallModel callModel = getForegroundCallModel();

    // The insert screen is started before the full-screen activity is asked to finish.
    addToContact(callModel);

    Optional.ofNullable(callModel)
        .map(CallModel::getCallModelState)
        .filter(CallModelState::isDisconnectingOrDisconnected)
        .ifPresent(state -> requestFinishActivity());
  }

  private void updateButtonData(ButtonData buttonData) {
    // Only the log depends on the value changing; setValue runs every time.
    if (!Objects.equals(buttonData, mLiveData.getValue())) {
      Logger.dbg(TAG, "CallButtonFlow: " + buttonData);
    }
    mLiveData.setValue(buttonData);
  }

  private boolean isHideButtonData(CallModel callModel) {
    // The button is offered only when the call is disconnected, the without-phone-connection
    // setting holds, and the number is a plain one: not emergency, conference, group, empty or
    // unknown. Any single failing condition hides it.
    return !CallModelUtils.isDisconnected(callModel)
        || !SettingRepositoryUtils.isWithoutPhoneConnectionMode(mGlobalSettingRepository)
        || CallModelUtils.isEmergencyNumber(callModel)
        || CallModelUtils.isConferenceCall(callModel)
        || CallModelUtils.isGroupCall(callModel)
        || CallModelUtils.isEmptyNumber(callModel)
        || CallModelUtils.isUnknownNumber(callModel);
  }

  // Completes empty when the contact already exists, so the button is hidden
  private Maybe<ButtonData> makeButtonData(CallModel callModel) {
    // canViewContact gives true for a found contact; the filter keeps only false, so an unknown
    // number maps to the add button.
    return canViewContact(callModel)
        .filter(result -> {
          Logger.dbg(TAG, "canViewContact:" + result);
          return !result;
        })
        .map(result -> IconResIds.ADD_TO_CONTACT.getButtonData().setCommand(new Command() {
            @Override
            public void execute() {
              executeAddContact();
            }
          }));
  }

  private Single<Boolean> canViewContact(CallModel callModel) {
    // A found contact becomes true and an empty Maybe becomes false through toSingle(false);
    // errors pass through to the subscriber.
    return getContactModel(callModel)
        .map(contactModel -> true)
        .toSingle(false);
  }

  private Maybe<ContactModel> getContactModel(CallModel callModel) {
    return mContactRepository.getContactModelByCallModel(callModel);
  }

  private CallModel getForegroundCallModel() {
    // Returns null when the call flow or its foreground call is absent.
    return Optional.of(mCallRepository)
        .map(CallDataSource::getCallFlow)
        .map(CallFlow::getForegroundCallModel)
        .orElse(null);
  }

  private void viewContact(Uri contactUri) {
    Logger.dbg(TAG, "CallButtonFlow: viewContact - " + contactUri);

    Intent intent = new Intent(Intent.ACTION_VIEW, contactUri);
    // The view intent carries from_call and starts with SINGLE_TOP and NEW_TASK flags, the same as
    // the insert intent below.
    intent.putExtra("from_call", true);
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
  }

  private void addToContact(CallModel callModel) {
    Logger.dbg(TAG, "CallButtonFlow: addToContact");

    String number = getNumber(callModel);
    // Asks for a new contact of the Contacts content type, with the number passed under the
    // phoneNumber extra.
    Intent intent = new Intent(Intent.ACTION_INSERT);
    intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
    intent.putExtra("phoneNumber", number);
    intent.putExtra("from_call", true);
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

    startActivity(intent);
  }

  private void startActivity(Intent intent) {
    Optional.of(mSystemRepository)
        .ifPresent(systemDataSource -> systemDataSource.startActivity(intent));
  }

  private String getNumber(CallModel model) {
    // Prefers getRadNumber when it is non-null, otherwise getNumber; a null call gives an empty
    // string.
    return Optional.ofNullable(model)
        .map(
            callModel ->
                Optional.ofNullable(callModel.getRadNumber()).orElse(callModel.getNumber()))
        .orElse("");
  }
}
