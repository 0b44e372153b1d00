package com.android.incallui.call;

import android.net.Uri;
import android.telecom.PhoneAccount;
import android.text.TextUtils;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.common.CallRepositoryUtils;
import com.android.incallui.model.contactinfo.contact.ContactDataSource;
import com.android.incallui.model.contactinfo.contact.ContactModel;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Optional;

/**
 * NotificationPersonHelper is responsible for providing the person uri of the foreground call to
 * the notification.
 */
public class NotificationPersonHelper {
  private static final String TAG = "NotificationPersonHelper";
  private final CompositeDisposable mDisposables = new CompositeDisposable();
  /** Data source of contact model */
  private final ContactDataSource mContactRepository;
  /** DataSource of call model */
  private final CallDataSource mCallRepository;

  /**
   * Receives the person string: a contact lookup URI or a tel: URI.
   */
  InCallNotificationLifeComponent.NotificationPersonReceiver mNotificationPersonReceiver;


  public NotificationPersonHelper(final ModelsFactory modelsFactory,
      InCallNotificationLifeComponent.NotificationPersonReceiver receiver) {
    mCallRepository = modelsFactory.provideCallRepository();
    mContactRepository = modelsFactory.provideContactRepository();
    mNotificationPersonReceiver = receiver;
  }

  /**
   * Clears the composite disposable
   */
  public void clear() {
    // clear(), unlike dispose(), cancels pending lookups but leaves the helper usable for later
    // calls.
    Logger.dbg(TAG, "clear");
    mDisposables.clear();
  }

  /**
   * Executes a notification person change
   */
  public void executeNotificationPerson() {
    // Success uses the contact, completion without a contact falls back to the number, and an
    // error is only logged, so no person is set.
    mDisposables.add(mContactRepository.getContactModelByCallModel(getForegroundCallModel())
        .subscribe(this::setContactUri, e -> Logger.warn(TAG, "executeNotificationPerson: " + e),
            this::setNumberUri));
  }

  /**
   * Gets lookup uri of contact model and passes the uri to the notification person receiver.
   */
  private void setContactUri(ContactModel contactModel) {
    // A contact without a lookup URI, or an enterprise contact, falls back to the number URI.
    if (contactModel.getLookupUri() == null || contactModel.isEnterpriseContactId()) {
      setNumberUri();
      return;
    }
    String lookupUri = contactModel.getLookupUri().toString();
    Logger.dbg(TAG, "setLookupUri: " + Logger.makePrivateString(lookupUri));
    mNotificationPersonReceiver.setPerson(lookupUri);
  }

  /**
   * Gets number of call model and set the uri by using number
   */
  private void setNumberUri() {
    String number = Optional.ofNullable(getForegroundCallModel())
        .map(CallModel::getNumber)
        .orElse(null);
    // With no foreground call or an empty number the receiver is not called, so it keeps whatever
    // person it had.
    if (TextUtils.isEmpty(number)) {
      Logger.warn(TAG, "number is empty");
      return;
    }
    // For example, number "5551234" gives "tel:5551234".
    Uri phoneUri = Uri.fromParts(PhoneAccount.SCHEME_TEL, number, null);
    Logger.dbg(TAG, "setNumberUri: "
        + Logger.makePrivateString(phoneUri.toString()));
    mNotificationPersonReceiver.setPerson(phoneUri.toString());
  }

  private CallModel getForegroundCallModel() {
    return CallRepositoryUtils.getForegroundCallModel(mCallRepository);
  }
}
