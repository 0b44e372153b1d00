/*
 * Keeps the real-time text chat of the foreground call as a list of message bubbles for each call
 * model id, and publishes that list, a one-entry participant list, the deletion-guide dialog state
 * and extra-input results through LiveData. Local typing arrives as the whole current input text.
 * It is diffed against the open local bubble into appended characters and backspaces, applied to
 * the list, and written to a RemoteMessageHandler. Remote text arrives through onRemoteMessage, is
 * normalized and split on double line feeds into bubbles, and a main-looper timer injects a bubble
 * breaker when remote text pauses. Shared view-model changes start or stop the handler thread and
 * rebuild the participant list. setUp and tearDown add and remove the listener, and standBy closes
 * every open bubble before clearing all per-call state.
 */
package com.android.incallui.viewmodelimpl.executor.card;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.incallui.common.classdef.NonRedundantMutableLiveData;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.common.CallRepositoryUtils;
import com.android.incallui.model.feature.ui.VendorConfiguration;
import com.android.incallui.model.feature.vendor.OperatorConfig;
import com.android.incallui.model.screen.ScreenDataSource;
import com.android.incallui.model.screen.fullscreen.FullScreenDataSource;
import com.android.incallui.model.screen.fullscreen.RequestCodeForActivityResult;
import com.android.incallui.model.system.SystemDataSource;
import com.android.incallui.viewmodel.constants.ViewModelDataIds;
import com.android.incallui.viewmodel.data.CallerInfoData;
import com.android.incallui.viewmodel.data.DialogDisplayData;
import com.android.incallui.viewmodel.data.RttChatMessageData;
import com.android.incallui.viewmodel.data.RttParticipantData;
import com.android.incallui.viewmodel.executor.card.DisplayRttChatExecutor;
import com.android.incallui.viewmodel.executor.shared.FilteredSharedViewModelDataListener;
import com.android.incallui.viewmodel.executor.shared.SharedViewModelDataObserver;
import com.android.incallui.viewmodel.ids.DialogTypeIds;
import com.android.incallui.viewmodelimpl.executor.shared.SharedViewModelDataUtils;
import com.google.common.base.Splitter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * Acts both as the executor the view model drives and as the listener handed to its own
 * RemoteMessageHandler.
 */
public class DisplayRttChatExecutorImpl implements DisplayRttChatExecutor,
    DisplayRttChatExecutor.RttRemoteMessageListener {

  private static final String TAG = "DisplayRttChatExecutor";

  private static final char LINE_FEED = '\n';
  private static final char CARRIAGE_RETURN = '\r';
  private static final String CARRIAGE_RETURN_LINE_FEED = "\r\n";
  /**
   * A Unicode line separator in remote text is rewritten to CRLF so that it stays inside a bubble.
   */
  private static final String LINE_SEPARATOR = "\u2028";
  /**
   * Two line feeds end a bubble; remote text is split on this, and it is written to the remote
   * side when a local message is submitted.
   */
  private static final String BUBBLE_BREAKER = "\n\n";
  /**
   * A backspace removes the last character of a bubble and is produced by the local diff.
   */
  private static final char BACKSPACE = '\b';

  /**
   * Written to the remote side on start for two operator configurations; a remote message made
   * only of this mark is dropped.
   */
  private static final String BYTE_ORDER_MARK = "\uFEFF";

  /**
   * Guava's splitter keeps empty pieces by default, so "ab\n\n" splits into "ab" and "", and the
   * trailing empty piece is what finishes "ab".
   */
  private static final Splitter SPLITTER = Splitter.on(BUBBLE_BREAKER);

  /**
   * Created on the first start of listening and used to write local text; stopping quits only the
   * thread, so the handler field stays set.
   */
  RemoteMessageHandler mRemoteMessageHandler;
  HandlerThread mRemoteMessageHandlerThread;
  /**
   * Runs the remote cut-off timer on the main thread.
   */
  Handler mRttChatHandler = new Handler(Looper.getMainLooper());

  private MutableLiveData<List<RttChatMessageData>> mRttChatMessageListLiveData =
      new MutableLiveData<>();
  private MutableLiveData<Long> mRttLastRemoteMessageUpdateTimeLiveData =
      new NonRedundantMutableLiveData<>();

  private MutableLiveData<List<RttParticipantData>> mRttParticipantListLiveData =
      new NonRedundantMutableLiveData<>();

  /**
   * Receives clones of mDialogDisplayData, so observers never hold the instance this class keeps
   * mutating.
   */
  private MutableLiveData<DialogDisplayData> mRttChatDeletionGuideDialogDisplayLiveData =
      new MutableLiveData<>();

  private MutableLiveData<String> mRttExtraInputResultTextLiveData = new MutableLiveData<>();

  private DialogDisplayData mDialogDisplayData =
      new DialogDisplayData(DialogTypeIds.RTT_CHAT_DELETION_GUIDE);

  // Messages and the indexes of the current local and remote bubbles, kept per call model id.
  SparseArray<List<RttChatMessageData>> mRttChatMessageListByCallId = new SparseArray<>();
  /**
   * A missing key reads as -1, meaning no open bubble; a stored index points at a bubble still
   * being edited and must be shifted whenever an earlier entry is removed.
   */
  SparseIntArray mLastIndexOfLocalMessageByCallId = new SparseIntArray();
  SparseIntArray mLastIndexOfRemoteMessageByCallId = new SparseIntArray();

  private CallDataSource mCallRepository;
  private ScreenDataSource mScreenRepository;
  private SystemDataSource mSystemRepository;
  private VendorConfiguration mVendorConfiguration;

  private SharedViewModelDataObserver mSharedViewModelDataObserver;

  /**
   * Reacts only to the two shared ids it is built with; other shared data changes never reach
   * onFilteredDataChanged.
   */
  private FilteredSharedViewModelDataListener mFilteredSharedViewModelDataListener =
      new FilteredSharedViewModelDataListener(
          ViewModelDataIds.RTT_CHAT_SHOWING,
          ViewModelDataIds.PRIMARY_CALLER_INFO) {
        @Override
        public void onFilteredDataChanged(ViewModelDataIds sharedDataId) {
          if (sharedDataId == ViewModelDataIds.RTT_CHAT_SHOWING) {
            onRttChatStateChanged(isRttChatShowing());
          } else if (sharedDataId == ViewModelDataIds.PRIMARY_CALLER_INFO) {
            onPrimaryCallerInfoChanged(getPrimaryCallerInfoData());
          }
        }
      };

  /**
   * Takes the call, screen, system and vendor configuration sources from the factory once; they
   * are used for the object's whole life.
   */
  public DisplayRttChatExecutorImpl(ModelsFactory modelsFactory) {
    mCallRepository = modelsFactory.provideCallRepository();
    mScreenRepository = modelsFactory.provideScreenRepository();
    mSystemRepository = modelsFactory.provideSystemRepository();
    mVendorConfiguration = modelsFactory.provideFeatureRepository().getVendorConfiguration();
  }

  /**
   * Registers only if an observer was injected beforehand, so injectSharedViewModelDataObserver
   * must be called before setUp.
   */
  @Override
  public void setUp() {
    Optional.ofNullable(mSharedViewModelDataObserver).ifPresent(
        observer -> observer.addListener(mFilteredSharedViewModelDataListener));
  }

  @Override
  public void standBy() {
    dismissDialogDisplayData();
    saveCurrentBubble();
    mLastIndexOfRemoteMessageByCallId.clear();
    mLastIndexOfLocalMessageByCallId.clear();
    mRttChatMessageListByCallId.clear();
    // mRttChatMessageListLiveData is not reset.
    mRttExtraInputResultTextLiveData.setValue(null);
    stopRemoteMessageTimer();
    stopListenOnRemoteMessage();
  }

  @Override
  public void tearDown() {
    Optional.ofNullable(mSharedViewModelDataObserver).ifPresent(
        observer -> observer.removeListener(mFilteredSharedViewModelDataListener));
  }

  @Override
  public void injectSharedViewModelDataObserver(SharedViewModelDataObserver observer) {
    mSharedViewModelDataObserver = observer;
  }

  @Override
  public LiveData<List<RttChatMessageData>> getRttChatMessageListLiveData() {
    return mRttChatMessageListLiveData;
  }

  @Override
  public LiveData<Long> getRttLastRemoteMessageUpdateTimeLiveData() {
    return mRttLastRemoteMessageUpdateTimeLiveData;
  }

  @Override
  public LiveData<List<RttParticipantData>> getRttParticipantListLiveData() {
    return mRttParticipantListLiveData;
  }

  @Override
  public LiveData<DialogDisplayData> getDialogDisplayLiveData() {
    return mRttChatDeletionGuideDialogDisplayLiveData;
  }

  @Override
  public LiveData<String> getRttExtraInputResultTextLiveData() {
    return mRttExtraInputResultTextLiveData;
  }

  @Override
  public void executeWriteRttMessage(CharSequence newText) {
    // A null foreground call maps to id 0, so its messages are kept under key 0.
    CallModel callModel = CallRepositoryUtils.getForegroundCallModel(mCallRepository);
    // newText is the whole input field, not a keystroke; lone line feeds get a carriage return
    // first so that the text matches the stored bubble, then only the difference is kept.
    String localMessage = computeChangeOfLocalMessage(callModel,
        addCarriageReturnIfNecessary(newText.toString()));
    // An empty difference means the input did not change, so nothing is stored or sent.
    if (!TextUtils.isEmpty(localMessage)) {
      addLocalMessage(callModel, localMessage);
      onLocalMessage(callModel, localMessage);
    }
  }

  @Override
  public void executeSubmitRttMessage() {
    CallModel callModel = CallRepositoryUtils.getForegroundCallModel(mCallRepository);
    int callModelId = getCallModelId(callModel);
    int lastIndexOfLocalMessage = getLastIndexOfLocalMessage(callModelId);
    if (lastIndexOfLocalMessage >= 0) {
      Logger.dbg(TAG, "executeSubmitRttMessage");
      List<RttChatMessageData> rttChatMessageList = getRttChatMessageList(callModelId);
      // Guards against an index left over for a list that is now empty.
      if (rttChatMessageList.size() > 0) {
        RttChatMessageData rttChatMessage = rttChatMessageList.get(lastIndexOfLocalMessage);
        if (rttChatMessage.hasDisplayableMessage()) {
          rttChatMessage.setIsFinishedMessage(true);
          setRttChatMessageListLiveData(rttChatMessageList);
        } else {
          deleteRttMessage(callModelId, lastIndexOfLocalMessage);
        }
      }
      setLastIndexOfLocalMessage(callModelId, -1);
      // The breaker is sent even when the empty local bubble was deleted, so the remote side also
      // ends its current line.
      onLocalMessage(callModel, BUBBLE_BREAKER);
    }
  }

  @Override
  public void executeCompleteRttLocalMessage() {
    CallModel callModel = CallRepositoryUtils.getForegroundCallModel(mCallRepository);
    int callModelId = getCallModelId(callModel);
    int lastIndexOfLocalMessage = getLastIndexOfLocalMessage(callModelId);
    if (lastIndexOfLocalMessage >= 0) {
      Logger.dbg(TAG, "executeCompleteRttLocalMessage");
      List<RttChatMessageData> rttChatMessageList = getRttChatMessageList(callModelId);
      RttChatMessageData rttChatMessage = rttChatMessageList.get(lastIndexOfLocalMessage);
      if (rttChatMessage.hasDisplayableMessage()) {
        rttChatMessage.setIsFinishedMessage(true);
        setRttChatMessageListLiveData(rttChatMessageList);
      } else {
        deleteRttMessage(callModelId, lastIndexOfLocalMessage);
      }
      setLastIndexOfLocalMessage(callModelId, -1);
    }
  }

  @Override
  public void executeDeleteRttMessage(int rttMessageIndex) {
    Logger.dbg(TAG, "executeDeleteRttMessage: " + rttMessageIndex);
    CallModel callModel = CallRepositoryUtils.getForegroundCallModel(mCallRepository);
    int callModelId = getCallModelId(callModel);
    deleteRttMessage(callModelId, rttMessageIndex);
  }

  @Override
  public void executeShowDeleteRttMessageDialog(int rttMessageIndex) {
    Logger.dbg(TAG, "executeShowDeleteRttMessageDialog: " + rttMessageIndex);
    if (!mDialogDisplayData.isShowing()) {
      mDialogDisplayData.putInt("rtt_deleted_msg_index", rttMessageIndex);
      mDialogDisplayData.show();
      mRttChatDeletionGuideDialogDisplayLiveData.setValue(mDialogDisplayData.clone());
    }
  }

  @Override
  public void executeDisplayRttParticipants() {
    Logger.dbg(TAG, "executeDisplayRttParticipants");
    Optional.ofNullable(getPrimaryCallerInfoData()).ifPresent(primaryCallerInfo ->
        Optional.ofNullable(CallRepositoryUtils.getForegroundCallModel(mCallRepository))
            .ifPresent(callModel -> {
              RttParticipantData participantData = new RttParticipantData(callModel.getId())
                  .setAddress(callModel.getNumber());

              // Falls back to the display number when the display name is empty.
              String nameOrNumber = TextUtils.isEmpty(primaryCallerInfo.getDisplayName())
                  ? primaryCallerInfo.getDisplayNumber()
                  : primaryCallerInfo.getDisplayName();
              participantData.setNameOrNumber(nameOrNumber);

              // Photo fields stay unset when the caller info has no photo.
              Optional.ofNullable(primaryCallerInfo.getDisplayPhoto())
                  .ifPresent(callerInfoPhotoData -> {
                    participantData.setPhotoUri(callerInfoPhotoData.getPhotoUri());
                    participantData.setPhoto(callerInfoPhotoData.getPhotoDrawable());
                  });

              List<RttParticipantData> rttParticipantDataList = new ArrayList<>();
              rttParticipantDataList.add(participantData);

              mRttParticipantListLiveData.setValue(rttParticipantDataList);
            })
    );
  }

  @Override
  public void executeRequestEmojiStickerInputResult() {
    Logger.dbg(TAG, "executeRequestEmojiStickerInputResult");

    try {
      Intent intent =
          new Intent("com.samsung.android.honeyboard.action.SHOW_RICH_CONTENT_PICKER")
              .addFlags(0x00010000);
      intent.putStringArrayListExtra(
          "allowed_data_types",
          new ArrayList<>(Collections.singletonList("image/*")));

      Optional.of(mScreenRepository)
          .map(FullScreenDataSource::getFullScreenModel)
          .ifPresent(fullScreenModel -> fullScreenModel.startActivityForResult(intent,
              RequestCodeForActivityResult.EMOJI_STICKER_INPUT_RESULT));
    } catch (Exception e) {
      Logger.error(TAG, "Exception has occurred: " + e);
    }
  }

  @Override
  public void executeRequestHandwritingInputResult() {
    Logger.dbg(TAG, "executeRequestHandwritingInputResult");

    try {
      // Builds the handwriting input intent with the same flag as the emoji request; the answer
      // comes back through executeOnActivityResultForExtraInput.
      Intent intent =
          new Intent("com.samsung.android.honeyboard.action.SHOW_HANDWRITING_INPUT")
              .addFlags(0x00010000);
      Optional.of(mScreenRepository)
          .map(FullScreenDataSource::getFullScreenModel)
          .ifPresent(fullScreenModel -> fullScreenModel.startActivityForResult(intent,
              RequestCodeForActivityResult.HANDWRITING_KEYBOARD_INPUT_RESULT));
    } catch (Exception e) {
      Logger.error(TAG, "Exception has occurred: " + e);
    }
  }

  @Override
  public void executeOnActivityResultForExtraInput(
      RequestCodeForActivityResult requestCodeForActivityResult, int resultCode, Intent data) {

    switch (resultCode) {
      case Activity.RESULT_OK:
        // The extra is read as a plain object and turned into text with toString, so both String
        // and other CharSequence values are accepted.
        String result = Optional.ofNullable(data)
            .map(Intent::getExtras)
            .map(bundle -> bundle.get("result_text"))
            .map(Object::toString)
            .orElse(null);
        Logger.dbg(TAG, "executeOnActivityResult - result: " + result);

        if (requestCodeForActivityResult == RequestCodeForActivityResult.EMOJI_STICKER_INPUT_RESULT
            || requestCodeForActivityResult
            == RequestCodeForActivityResult.HANDWRITING_KEYBOARD_INPUT_RESULT) {
          mRttExtraInputResultTextLiveData.setValue(result);
        }
        break;
      case Activity.RESULT_CANCELED:
        Logger.dbg(TAG, "executeOnActivityResult - canceled");
        break;
      default:
        Logger.warn(TAG, "executeOnActivityResult - not applicable result");
        break;
    }
  }

  /**
   * Showing starts listening, which returns early if the thread is already running, and
   * republishes this call's list; hiding closes open bubbles, cancels the timer and quits the
   * thread.
   */
  private void onRttChatStateChanged(boolean showing) {
    Logger.dbg(TAG, "onRttChatStateChanged: " + showing);
    CallModel callModel = CallRepositoryUtils.getForegroundCallModel(mCallRepository);
    if (showing) {
      startListenOnRemoteMessage(callModel);

      int callModelId = getCallModelId(callModel);
      List<RttChatMessageData> rttChatMessageList = getRttChatMessageList(callModelId);
      setRttChatMessageListLiveData(rttChatMessageList);
    } else {
      cutOffCurrentBubble(callModel);
      stopRemoteMessageTimer();
      stopListenOnRemoteMessage();
    }
  }

  private boolean isRttChatShowing() {
    return SharedViewModelDataUtils.isRttChatShowing(mSharedViewModelDataObserver);
  }

  /**
   * Any change in primary caller info rebuilds the participant list.
   */
  private void onPrimaryCallerInfoChanged(CallerInfoData primaryCallerInfoData) {
    Logger.dbg(TAG, "onPrimaryCallerInfoChanged: " + primaryCallerInfoData);
    executeDisplayRttParticipants();
  }

  private CallerInfoData getPrimaryCallerInfoData() {
    return SharedViewModelDataUtils.getPrimaryCallerInfoData(mSharedViewModelDataObserver);
  }

  private void setRttChatMessageListLiveData(
      List<RttChatMessageData> rttChatMessageList) {
    mRttChatMessageListLiveData.setValue(rttChatMessageList);
  }

  private void setRttLastRemoteMessageUpdateTimeLiveData(Long currentTimeMillis) {
    mRttLastRemoteMessageUpdateTimeLiveData.setValue(currentTimeMillis);
  }

  /**
   * Text reaches the remote side only through the handler, and only once listening has started at
   * least once.
   */
  private void onLocalMessage(
      CallModel callModel, String data) {
    int callModelId = getCallModelId(callModel);
    Logger.dbg(TAG, "onLocalMessage(" + callModelId + "): " + convertToStringArray(data));
    Optional.ofNullable(mRemoteMessageHandler).ifPresent(messageHandler -> {
      messageHandler.writeMessage(data);
    });
  }

  /**
   * Renders text for logs with each unit in brackets and control characters named, e.g. "a\r\n"
   * becomes "[a][CARRIAGE_RETURN][LINE_FEED]"; "\n\n" is tested before a single line feed, so it
   * shows as [BUBBLE_BREAKER].
   */
  private String convertToStringArray(String text) {
    if (text == null || TextUtils.isEmpty(text)) {
      return "[EMPTY]";
    }
    StringBuilder stringBuilder = new StringBuilder();
    while (text.length() > 0) {
      stringBuilder.append('[');
      if (text.startsWith(LINE_SEPARATOR)) {
        stringBuilder.append("LINE_SEPARATOR");
        text = text.substring(1);
      } else if (text.startsWith(BUBBLE_BREAKER)) {
        stringBuilder.append("BUBBLE_BREAKER");
        text = text.substring(2);
      } else if (text.startsWith(String.valueOf(CARRIAGE_RETURN))) {
        stringBuilder.append("CARRIAGE_RETURN");
        text = text.substring(1);
      } else if (text.startsWith(String.valueOf(LINE_FEED))) {
        stringBuilder.append("LINE_FEED");
        text = text.substring(1);
      } else if (text.startsWith(String.valueOf(BACKSPACE))) {
        stringBuilder.append("BACKSPACE");
        text = text.substring(1);
      } else {
        stringBuilder.append(text.charAt(0));
        text = text.substring(1);
      }
      stringBuilder.append(']');
    }
    return stringBuilder.toString();
  }

  /**
   * Puts a carriage return before each line feed that lacks one, e.g. "a\nb" becomes "a\r\nb" and
   * "\n\n" becomes "\r\n\r\n"; existing CRLF pairs are left as they are.
   */
  private String addCarriageReturnIfNecessary(String newText) {
    StringBuilder sb = new StringBuilder();
    char[] chars = newText.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      if (chars[i] == LINE_FEED) {
        if (i == 0 || chars[i - 1] != CARRIAGE_RETURN) {
          sb.append(CARRIAGE_RETURN);
        }
      }
      sb.append(chars[i]);
    }
    return sb.toString();
  }

  /**
   * Does for every call what cutOffCurrentBubble does for one call, but publishes nothing; used by
   * standBy just before the maps are cleared.
   */
  private void saveCurrentBubble() {
    StringBuilder saveCurrentBubbleLog = new StringBuilder();
    for (int i = 0; i < mRttChatMessageListByCallId.size(); i++) {
      int callModelId = mRttChatMessageListByCallId.keyAt(i);
      List<RttChatMessageData> rttChatMessageList = mRttChatMessageListByCallId.valueAt(i);
      int lastIndexOfLocalMessage = getLastIndexOfLocalMessage(callModelId);
      int lastIndexOfRemoteMessage = getLastIndexOfRemoteMessage(callModelId);
      if (lastIndexOfLocalMessage >= 0) {
        saveCurrentBubbleLog.append("local, ");
        RttChatMessageData rttChatMessage = rttChatMessageList.get(lastIndexOfLocalMessage);
        if (rttChatMessage.hasDisplayableMessage()) {
          rttChatMessage.setIsFinishedMessage(true);
        } else {
          // Removing the empty local bubble shifts later entries, e.g. local 2 and remote 4 leave
          // the remote bubble at 3 for the step below.
          rttChatMessageList.remove(lastIndexOfLocalMessage);
          if (lastIndexOfRemoteMessage > lastIndexOfLocalMessage) {
            lastIndexOfRemoteMessage = lastIndexOfRemoteMessage - 1;
          }
        }
        // The shifted remote index is not stored, because the remote step always resets it to -1
        // anyway.
        setLastIndexOfLocalMessage(callModelId, -1);
      }
      if (lastIndexOfRemoteMessage >= 0) {
        saveCurrentBubbleLog.append("remote, ");
        RttChatMessageData rttChatMessage = rttChatMessageList.get(lastIndexOfRemoteMessage);
        if (rttChatMessage.hasDisplayableMessage()) {
          rttChatMessage.setIsFinishedMessage(true);
        } else {
          rttChatMessageList.remove(lastIndexOfRemoteMessage);
        }
        setLastIndexOfRemoteMessage(callModelId, -1);
      }
    }
    Logger.dbg(TAG, "saveCurrentBubble:" + saveCurrentBubbleLog);
  }

  /**
   * Finishes or removes both open bubbles of one call so that later text starts new bubbles, then
   * publishes the list.
   */
  private void cutOffCurrentBubble(CallModel callModel) {
    int callModelId = getCallModelId(callModel);
    List<RttChatMessageData> rttChatMessageList = getRttChatMessageList(callModelId);
    int lastIndexOfLocalMessage = getLastIndexOfLocalMessage(callModelId);
    int lastIndexOfRemoteMessage = getLastIndexOfRemoteMessage(callModelId);
    if (lastIndexOfLocalMessage >= 0) {
      Logger.dbg(TAG, "cutOffCurrentBubble: local");
      RttChatMessageData rttChatMessage = rttChatMessageList.get(lastIndexOfLocalMessage);
      if (rttChatMessage.hasDisplayableMessage()) {
        rttChatMessage.setIsFinishedMessage(true);
      } else {
        rttChatMessageList.remove(lastIndexOfLocalMessage);
        if (lastIndexOfRemoteMessage > lastIndexOfLocalMessage) {
          lastIndexOfRemoteMessage = lastIndexOfRemoteMessage - 1;
        }
      }
      setLastIndexOfLocalMessage(callModelId, -1);
    }
    if (lastIndexOfRemoteMessage >= 0) {
      Logger.dbg(TAG, "cutOffCurrentBubble: remote");
      RttChatMessageData rttChatMessage = rttChatMessageList.get(lastIndexOfRemoteMessage);
      if (rttChatMessage.hasDisplayableMessage()) {
        rttChatMessage.setIsFinishedMessage(true);
      } else {
        rttChatMessageList.remove(lastIndexOfRemoteMessage);
      }
      setLastIndexOfRemoteMessage(callModelId, -1);
    }

    setRttChatMessageListLiveData(rttChatMessageList);
  }

  // =============================================================================================
  // RttRemoteMessageListener
  // =============================================================================================

  @Override
  public void onRemoteMessage(int callModelId, String data) {
    if (BYTE_ORDER_MARK.equals(data)) {
      Logger.dbg(TAG, "onRemoteMessage(" + callModelId + "): BOM is ignored");
      return;
    }
    Logger.dbg(TAG, "onRemoteMessage(" + callModelId + "): " + convertToStringArray(data));
    addRemoteMessage(callModelId, data);
    startRemoteMessageTimer(callModelId);
    // A bare breaker or line feed does not count as a new remote update for the time LiveData.
    if (!BUBBLE_BREAKER.equals(data)
        && !String.valueOf(LINE_FEED).equals(data)) {
      setRttLastRemoteMessageUpdateTimeLiveData(mSystemRepository.getCurrentTimeMillis());
    }
  }

  // =============================================================================================
  // LocalMessage 관련
  // =============================================================================================

  private void addLocalMessage(
      CallModel callModel, String newMessage) {

    int callModelId = getCallModelId(callModel);
    List<RttChatMessageData> rttChatMessageList = getRttChatMessageList(callModelId);

    int lastIndexOfLocalMessage = getLastIndexOfLocalMessage(callModelId);
    int lastIndexOfRemoteMessage = getLastIndexOfRemoteMessage(callModelId);
    RttChatMessageData rttChatMessage = null;
    // The size check guards against a stale index into an empty list.
    if (lastIndexOfLocalMessage >= 0 && rttChatMessageList.size() > 0) {
      rttChatMessage = rttChatMessageList.get(lastIndexOfLocalMessage);
    }
    if (rttChatMessage == null || rttChatMessage.isFinishedMessage()) {
      // Local messages use -1 as their id.
      rttChatMessage = new RttChatMessageData(-1);
      rttChatMessage = append(rttChatMessage, newMessage);
      rttChatMessageList.add(rttChatMessage);

      lastIndexOfLocalMessage = rttChatMessageList.size() - 1;
      setLastIndexOfLocalMessage(callModelId, lastIndexOfLocalMessage);
    } else {
      rttChatMessage = append(rttChatMessage, newMessage);
      if (TextUtils.isEmpty(rttChatMessage.getMessage().toString())) {
        rttChatMessageList.remove(lastIndexOfLocalMessage);
        // Removing the local bubble before the open remote bubble moves that bubble down by one,
        // so the stored remote index is corrected.
        if (lastIndexOfRemoteMessage > lastIndexOfLocalMessage) {
          lastIndexOfRemoteMessage = lastIndexOfRemoteMessage - 1;
          setLastIndexOfRemoteMessage(callModelId, lastIndexOfRemoteMessage);
        }
        setLastIndexOfLocalMessage(callModelId, -1);
      }
    }

    setRttChatMessageListLiveData(rttChatMessageList);
  }

  /**
   * Applies characters one at a time; a backspace on an empty bubble is dropped, e.g. "ab" plus
   * "\bc" gives "ac".
   */
  private RttChatMessageData append(RttChatMessageData rttChatMessage, String newMessage) {
    for (int i = 0; i < newMessage.length(); i++) {
      char newChar = newMessage.charAt(i);
      if (newChar != BACKSPACE) {
        rttChatMessage.append(newChar);
      } else if (rttChatMessage.getMessage().length() > 0) {
        rttChatMessage.backspace();
      }
    }
    return rttChatMessage;
  }

  private String addLineFeedIfNecessary(RttChatMessageData currentRttChatMessage,
      String newMessage) {
    StringBuilder sb = new StringBuilder();

    // A CRLF split across two messages would otherwise turn the leading line feed into a breaker;
    // it is kept as one line feed to complete the pair.
    if (currentRttChatMessage != null
        && currentRttChatMessage.endsWith(String.valueOf(CARRIAGE_RETURN))
        && newMessage.startsWith(String.valueOf(LINE_FEED))) {
      Logger.dbg(TAG, "addLineFeedIfNecessary: CRLF is split");
      sb.append(LINE_FEED);
      newMessage = newMessage.substring(1);
    }

    while (newMessage.length() > 0) {
      if (newMessage.startsWith(LINE_SEPARATOR)) {
        sb.append(CARRIAGE_RETURN_LINE_FEED);
        newMessage = newMessage.substring(1);
      } else if (newMessage.startsWith(BUBBLE_BREAKER)) {
        sb.append(BUBBLE_BREAKER);
        newMessage = newMessage.substring(2);
      } else if (newMessage.startsWith(CARRIAGE_RETURN_LINE_FEED)) {
        sb.append(CARRIAGE_RETURN_LINE_FEED);
        newMessage = newMessage.substring(2);
      } else if (newMessage.startsWith(String.valueOf(LINE_FEED))) {
        sb.append(BUBBLE_BREAKER);
        newMessage = newMessage.substring(1);
      } else {
        sb.append(newMessage.charAt(0));
        newMessage = newMessage.substring(1);
      }
    }

    return sb.toString();
  }

  /**
   * Searches backwards for the newest remote bubble, finished or not; returns -1 when there is
   * none.
   */
  private int getLastIndexOfExistRemoteMessage(int callModelId) {
    List<RttChatMessageData> rttChatMessageList = getRttChatMessageList(callModelId);
    for (int i = rttChatMessageList.size() - 1; i >= 0; i--) {
      if (rttChatMessageList.get(i).isRemote()) {
        return i;
      }
    }

    return -1;
  }

  /**
   * Feeds remote text into the open remote bubble, reopening the newest remote bubble when there
   * is none and the text starts with a backspace, then stores the bubbles returned by
   * getRemoteRttChatMessage.
   */
  private void addRemoteMessage(int callModelId, String newMessage) {
    if (newMessage == null || TextUtils.isEmpty(newMessage)) {
      Logger.dbg(TAG, "addRemoteMessage: empty message");
      return;
    }

    List<RttChatMessageData> rttChatMessageList = getRttChatMessageList(callModelId);
    RttChatMessageData currentRttChatMessage = null;

    int lastIndexOfRemoteMessage = getLastIndexOfRemoteMessage(callModelId);
    if (lastIndexOfRemoteMessage >= 0) {
      currentRttChatMessage = rttChatMessageList.get(lastIndexOfRemoteMessage);
    } else {
      // A leading backspace must edit text already shown, so the newest remote bubble is marked
      // unfinished and becomes the open one again.
      if (newMessage.startsWith(String.valueOf(BACKSPACE))) {
        int prevLastIndexOfRemoteMessage = getLastIndexOfExistRemoteMessage(callModelId);
        if (prevLastIndexOfRemoteMessage >= 0) {
          Logger.dbg(TAG, "addRemoteMessage: get previous bubble");
          currentRttChatMessage = rttChatMessageList.get(prevLastIndexOfRemoteMessage);
          currentRttChatMessage.setIsFinishedMessage(false);
          setLastIndexOfRemoteMessage(callModelId, prevLastIndexOfRemoteMessage);
          lastIndexOfRemoteMessage = prevLastIndexOfRemoteMessage;
        }
      }
    }

    newMessage = addLineFeedIfNecessary(currentRttChatMessage, newMessage);

    RttChatMessageData[] rttChatMessages = getRemoteRttChatMessage(callModelId,
        currentRttChatMessage, newMessage);

    // No displayable bubble came back; if there was an open bubble, the text emptied it, so it is
    // deleted and the open index cleared.
    if (rttChatMessages.length == 0) {
      if (currentRttChatMessage == null) {
        Logger.dbg(TAG, "addRemoteMessage: new message is empty");
      } else {
        Logger.dbg(TAG, "addRemoteMessage: current message is empty");
        deleteRttMessage(callModelId, lastIndexOfRemoteMessage);
        setLastIndexOfRemoteMessage(callModelId, -1);
      }
      return;
    }

    if (currentRttChatMessage == null) {
      // Without an open bubble, every returned bubble is appended at the end of the list, after
      // any local bubbles, and the open index points at the last one.
      rttChatMessageList.add(rttChatMessageList.size(), rttChatMessages[0]);
      rttChatMessageList.addAll(
          Arrays.asList(rttChatMessages).subList(1, rttChatMessages.length));

      lastIndexOfRemoteMessage = rttChatMessageList.size() - 1;
      setLastIndexOfRemoteMessage(callModelId, lastIndexOfRemoteMessage);
    } else {
      // The first returned bubble replaces the open bubble in place and any more are appended at
      // the end; the open index moves only when bubbles were added.
      rttChatMessageList.set(lastIndexOfRemoteMessage, rttChatMessages[0]);
      rttChatMessageList.addAll(
          Arrays.asList(rttChatMessages).subList(1, rttChatMessages.length));

      if (rttChatMessages.length > 1) {
        lastIndexOfRemoteMessage = rttChatMessageList.size() - 1;
        setLastIndexOfRemoteMessage(callModelId, lastIndexOfRemoteMessage);
      }
    }

    // A finished last bubble means nothing is open, so the next remote text starts a new bubble.
    if (rttChatMessageList.get(lastIndexOfRemoteMessage).isFinishedMessage()) {
      setLastIndexOfRemoteMessage(callModelId, -1);
    }

    setRttChatMessageListLiveData(rttChatMessageList);
  }

  /**
   * Removes one bubble and keeps both open indexes pointing at the same bubbles, e.g. removing 1
   * with local 3 and remote 1 leaves local 2 and remote -1; out-of-range indexes return without
   * publishing.
   */
  private void deleteRttMessage(int callModelId, int messageIndex) {
    Logger.dbg(TAG, "deleteRttMessage: " + messageIndex);

    List<RttChatMessageData> rttChatMessageList = getRttChatMessageList(callModelId);
    int lastIndexOfLocalMessage = getLastIndexOfLocalMessage(callModelId);
    int lastIndexOfRemoteMessage = getLastIndexOfRemoteMessage(callModelId);

    if (messageIndex < 0 || messageIndex >= rttChatMessageList.size()) {
      return;
    }
    rttChatMessageList.remove(messageIndex);

    if (lastIndexOfLocalMessage > messageIndex) {
      lastIndexOfLocalMessage = lastIndexOfLocalMessage - 1;
    } else if (lastIndexOfLocalMessage == messageIndex) {
      lastIndexOfLocalMessage = -1;
    }
    setLastIndexOfLocalMessage(callModelId, lastIndexOfLocalMessage);

    if (lastIndexOfRemoteMessage > messageIndex) {
      lastIndexOfRemoteMessage = lastIndexOfRemoteMessage - 1;
    } else if (lastIndexOfRemoteMessage == messageIndex) {
      lastIndexOfRemoteMessage = -1;
    }
    setLastIndexOfRemoteMessage(callModelId, lastIndexOfRemoteMessage);

    setRttChatMessageListLiveData(rttChatMessageList);
  }

  /**
   * Splits normalized text on breakers: the first piece goes into the open bubble, or into a new
   * remote bubble with the call id, and each later non-empty piece becomes a new remote bubble.
   * E.g. open "hi" with "there\n\nok" gives "hithere" finished and "ok" open. Only displayable
   * bubbles are returned.
   */
  RttChatMessageData[] getRemoteRttChatMessage(int callModelId,
      RttChatMessageData currentRttChatMessage, String newMessage) {
    Iterator<String> splidIterator = SPLITTER.split(newMessage).iterator();
    List<RttChatMessageData> messages = new ArrayList<>();
    String message;

    message = splidIterator.next();
    if (currentRttChatMessage == null) {
      currentRttChatMessage =
          new RttChatMessageData(callModelId);
      currentRttChatMessage.setIsRemote(true);
    }
    // A trailing line feed on the bubble and a leading one on the first piece form a breaker split
    // across messages, e.g. "a\n" and "\nb" give "a" finished and "b" in a new bubble.
    if (currentRttChatMessage.endsWith(String.valueOf(LINE_FEED))
        && message.startsWith(String.valueOf(LINE_FEED))) {
      Logger.dbg(TAG, "getRemoteRttChatMessage: bubble breaker is split");
      currentRttChatMessage.backspace();
      if (currentRttChatMessage.hasDisplayableMessage()) {
        currentRttChatMessage.setIsFinishedMessage(true);
        messages.add(currentRttChatMessage);
      }

      if (message.length() > 1) {
        RttChatMessageData secondRttChatMessage =
            new RttChatMessageData(callModelId);
        String secondMessageContent = message.substring(1);
        append(secondRttChatMessage, secondMessageContent);
        secondRttChatMessage.setIsRemote(true);
        Logger.dbg(TAG, "secondMessageContent: " + convertToStringArray(secondMessageContent));
        // The second bubble is finished only when more pieces follow or the text ends with a
        // breaker; a non-displayable one is cleared and not returned.
        if (splidIterator.hasNext() || newMessage.endsWith(BUBBLE_BREAKER)) {
          if (secondRttChatMessage.hasDisplayableMessage()) {
            secondRttChatMessage.setIsFinishedMessage(true);
          } else {
            secondRttChatMessage.clear();
          }
        }
        if (secondRttChatMessage.hasDisplayableMessage()) {
          messages.add(secondRttChatMessage);
        }
      }
    } else {
      append(currentRttChatMessage, message);
      // A piece followed by a breaker is complete: displayable text is finished, anything else is
      // cleared so that it is dropped.
      if (splidIterator.hasNext() || newMessage.endsWith(BUBBLE_BREAKER)) {
        if (currentRttChatMessage.hasDisplayableMessage()) {
          currentRttChatMessage.setIsFinishedMessage(true);
        } else {
          currentRttChatMessage.clear();
        }
      }
      if (currentRttChatMessage.hasDisplayableMessage()) {
        messages.add(currentRttChatMessage);
      }
    }

    while (splidIterator.hasNext()) {
      message = splidIterator.next();
      // Consecutive breakers produce empty pieces, which are skipped.
      if (message.isEmpty()) {
        continue;
      }
      RttChatMessageData rttChatMessage =
          new RttChatMessageData(callModelId);
      append(rttChatMessage, message);
      rttChatMessage.setIsRemote(true);
      // The last piece stays open so that later remote text can extend it.
      if (splidIterator.hasNext())  {
        if (rttChatMessage.hasDisplayableMessage()) {
          rttChatMessage.setIsFinishedMessage(true);
        } else {
          rttChatMessage.clear();
        }
      }
      if (rttChatMessage.hasDisplayableMessage()) {
        messages.add(rttChatMessage);
      }
    }
    return messages.toArray(new RttChatMessageData[0]);
  }

  //==============================================================================================
  //RTT Call Message Observer
  //==============================================================================================
  synchronized boolean startListenOnRemoteMessage(CallModel callModel) {
    if (isOnRemoteMessageListening()) {
      Logger.dbg(TAG, "startListenOnRemoteMessage: thread is alive");
      return false;
    }

    Logger.dbg(TAG, "startListenOnRemoteMessage");

    mRemoteMessageHandlerThread = new HandlerThread("RttCallRemoteMessageHandler");
    mRemoteMessageHandlerThread.start();

    mRemoteMessageHandler = new RemoteMessageHandler(mRemoteMessageHandlerThread.getLooper(),
        this, callModel);
    // Must follow the handler's creation, because sendByteOrderMark writes through
    // mRemoteMessageHandler; it is queued before the handler's start call.
    sendByteOrderMark();
    mRemoteMessageHandler.start();

    return true;
  }

  void sendByteOrderMark() {
    // Only the two operator configurations checked here get the byte order mark; all others send
    // nothing.
    if (mVendorConfiguration.isNetworkOperatorOrMvno(OperatorConfig.NetworkOperator.ATT)
        || mVendorConfiguration.isNetworkOperatorOrMvno(OperatorConfig.NetworkOperator.SPR)) {
      Logger.dbg(TAG, "sendByteOrderMark");

      Optional.ofNullable(mRemoteMessageHandler).ifPresent(messageHandler -> {
        messageHandler.writeMessage(BYTE_ORDER_MARK);
      });
    }
  }

  /**
   * Quits the thread's looper; the thread and handler fields keep their old objects until the next
   * start replaces them.
   */
  private synchronized void stopListenOnRemoteMessage() {
    if (isOnRemoteMessageListening()) {
      Logger.dbg(TAG, "stopListenOnRemoteMessage");

      Optional.ofNullable(mRemoteMessageHandlerThread).ifPresent(HandlerThread::quit);
    }
  }

  /**
   * HandlerThread.getLooper returns null once the thread is no longer alive, so a quit thread
   * reads as not listening after it has ended.
   */
  private boolean isOnRemoteMessageListening() {
    Optional<Boolean> threadAlived = Optional.ofNullable(mRemoteMessageHandlerThread).map(
        HandlerThread::getLooper).map(Objects::nonNull);

    return threadAlived.orElse(false);
  }

  /**
   * Diffs only against an open, unfinished local bubble; with no open bubble the whole text is
   * treated as new, since a new bubble will be started.
   */
  private String computeChangeOfLocalMessage(CallModel callModel, String newMessage) {
    int callModelId = getCallModelId(callModel);
    List<RttChatMessageData> rttChatMessageList = getRttChatMessageList(callModelId);
    int lastIndexOfLocalMessage = getLastIndexOfLocalMessage(callModelId);
    RttChatMessageData rttChatMessage = null;
    if (lastIndexOfLocalMessage >= 0 && rttChatMessageList.size() > 0) {
      rttChatMessage = rttChatMessageList.get(lastIndexOfLocalMessage);
    }
    // Only an unfinished local bubble is diffed against the new text.
    if (rttChatMessage != null && !rttChatMessage.isFinishedMessage()) {
      String oldLocalMessage = rttChatMessage.getMessage().toString();
      return computeChangedString(oldLocalMessage, newMessage);
    } else {
      Logger.dbg(TAG, "computeChangeOfLocalMessage: do not compute");
      return newMessage;
    }
  }

  /**
   * Keeps the common prefix, adds one backspace for each remaining old character, then the rest of
   * the new text, e.g. "hello" to "help" gives two backspaces and "p"; equal strings give "".
   */
  private String computeChangedString(String oldString, String newString) {
    Logger.dbg(TAG, "computeChangedString: " + oldString + " -> " + newString);
    int index = 0;
    StringBuilder result = new StringBuilder();

    // First match
    while (index < oldString.length() && index < newString.length()
        && (oldString.charAt(index) == newString.charAt(index))) {
      index++;
    }

    // add Backspace
    for (int i = index; i < oldString.length(); i++) {
      result.append(BACKSPACE);
    }

    // add difference
    for (int i = index; i < newString.length(); i++) {
      result.append(newString.charAt(i));
    }

    return result.toString();
  }

  /**
   * A null call model maps to id 0.
   */
  private int getCallModelId(CallModel callModel) {
    return Optional.ofNullable(callModel).map(CallModel::getId).orElse(0);
  }

  /**
   * Creates and stores an empty list on first use, so callers always get a live list they can
   * change in place; SparseArray.append also accepts keys that are not in ascending order.
   */
  private List<RttChatMessageData> getRttChatMessageList(int callModelId) {
    List<RttChatMessageData> rttChatMessageList = mRttChatMessageListByCallId.get(callModelId);
    if (rttChatMessageList == null) {
      rttChatMessageList = new ArrayList<>();
      mRttChatMessageListByCallId.append(callModelId, rttChatMessageList);
    }
    return rttChatMessageList;
  }

  private int getLastIndexOfLocalMessage(int callModelId) {
    return mLastIndexOfLocalMessageByCallId.get(callModelId, -1);
  }

  private void setLastIndexOfLocalMessage(int callModelId, int lastIndexOfLocalMessage) {
    mLastIndexOfLocalMessageByCallId.put(callModelId, lastIndexOfLocalMessage);
  }

  private int getLastIndexOfRemoteMessage(int callModelId) {
    return mLastIndexOfRemoteMessageByCallId.get(callModelId, -1);
  }

  private void setLastIndexOfRemoteMessage(int callModelId, int lastIndexOfRemoteMessage) {
    mLastIndexOfRemoteMessageByCallId.put(callModelId, lastIndexOfRemoteMessage);
  }

  /**
   * Always publishes a clone, even when the dialog was not showing.
   */
  @Override
  public void dismissDialogDisplayData() {
    Logger.dbg(TAG, "dismissDialogDisplayData");
    mDialogDisplayData.dismiss();
    mRttChatDeletionGuideDialogDisplayLiveData.setValue(mDialogDisplayData.clone());
  }

  // ---------------------------------------------------------------------------------------
  // Auto cut-off bubble when the remote message does not come to client.
  // ---------------------------------------------------------------------------------------

  static final long AUTO_CUT_OFF_BUBBLE_TIME = 5000;
  /**
   * Timeouts in milliseconds; two operator configurations get shorter ones, and all others use
   * 5000.
   */
  static final long AUTO_CUT_OFF_BUBBLE_TIME_FOR_ATT = 3000;
  static final long AUTO_CUT_OFF_BUBBLE_TIME_FOR_TMO = 1500;
  /**
   * At most one timer is pending at a time; it is null when none is posted.
   */
  private RemoteMessageTimer mRemoteMessageTimer;

  /**
   * Removing the pending timer before posting means each remote message pushes the cut-off back by
   * a full timeout.
   */
  private void startRemoteMessageTimer(int callModelId) {
    stopRemoteMessageTimer();

    Logger.dbg(TAG, "startRemoteMessageTimer");
    mRemoteMessageTimer = new RemoteMessageTimer(callModelId);
    mRttChatHandler.postDelayed(mRemoteMessageTimer, getAutoCutOffBubbleTimeout());
  }

  private void stopRemoteMessageTimer() {
    if (mRemoteMessageTimer != null) {
      Logger.dbg(TAG, "stopRemoteMessageTimer");
      mRttChatHandler.removeCallbacks(mRemoteMessageTimer);
      mRemoteMessageTimer = null;
    }
  }

  /**
   * The first matching configuration wins; when none match, the default is used.
   */
  private long getAutoCutOffBubbleTimeout() {
    if (mVendorConfiguration.isNetworkOperatorOrMvno(OperatorConfig.NetworkOperator.ATT)) {
      return AUTO_CUT_OFF_BUBBLE_TIME_FOR_ATT;
    } else if (mVendorConfiguration.isNetworkOperatorOrMvno(OperatorConfig.NetworkOperator.TMO)) {
      return AUTO_CUT_OFF_BUBBLE_TIME_FOR_TMO;
    }
    return AUTO_CUT_OFF_BUBBLE_TIME;
  }

  /**
   * Closes a call's open remote bubble when remote text stops arriving for the timeout.
   */
  private final class RemoteMessageTimer implements Runnable {
    private final int mId;

    RemoteMessageTimer(int callModelId) {
      this.mId = callModelId;
    }

    @Override
    public void run() {
      Logger.dbg(TAG, "RemoteMessageTimer(" + mId + "): cutoff remote message bubble "
          + "automatically");
      // "\n\n" splits into two empty pieces, so an open displayable bubble is finished and its
      // index cleared; with no open bubble nothing is added.
      addRemoteMessage(mId, BUBBLE_BREAKER);
    }
  }
}
