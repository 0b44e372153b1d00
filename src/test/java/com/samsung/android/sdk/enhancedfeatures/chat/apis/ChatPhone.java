package com.samsung.android.sdk.enhancedfeatures.chat.apis;

import com.android.incallui.coreapps.CloudDevice;
import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.chat.apis.listeners.EnhancedChatListener;
import com.samsung.android.sdk.enhancedfeatures.chat.apis.listeners.GetChatChannelListener;
import com.samsung.android.sdk.ssf.message.ChannelPhone;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The phone of the chat tests: joined, with the chat module added to the SDK as a caller adds it,
 * and listeners that keep the arguments of each callback under "who.callback".
 */
final class ChatPhone {
    final CloudDevice device;
    final EnhancedChat chat;
    private final Map<String, Object[]> mCalls = new ConcurrentHashMap<>();

    ChatPhone() throws Exception {
        device = new CloudDevice();
        device.join();
        EnhancedFeatures features = device.sdkBuilder()
                .addEnhancedChat()
                .enableEnhancedModule()
                .build();
        chat = EnhancedChat.getInstance(features);
    }

    <T> T recorder(Class<T> type, String who) {
        return ChannelPhone.recorder(type, who + ".", mCalls);
    }

    /** The arguments of the call, once it came. */
    Object[] await(String call) throws InterruptedException {
        device.waitUntil(() -> mCalls.containsKey(call));
        return mCalls.remove(call);
    }

    /** Opens the message channel; its events go to "me.*". */
    EnhancedChatChannel openChannel() throws InterruptedException {
        chat.getEnhancedChatChannel(recorder(EnhancedChatListener.class, "me"),
                recorder(GetChatChannelListener.class, "open"));
        return (EnhancedChatChannel) await("open.onSuccess")[0];
    }
}
