/*
 * Exercises MessageChannel's failure paths on the loopback servers, reading each callback through
 * ChannelPhone's recorders. The first test points the channel at a port where nothing listens, and
 * expects result code 60001 in the send and read-mark callbacks. The other two tests use a second
 * phone registered on the device and a key set fetched with its valid token. They then switch to
 * the token "expired" before asking for unread messages. With a recording auth listener, whose
 * boolean refreshAccessToken returns false, the request fails with 60002, and a later request made
 * with the good token gets 1000. With a listener that restores the token and returns true, the
 * first request already gets 1000.
 */
package com.samsung.android.sdk.ssf.message.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.incallui.coreapps.CloudDevice;
import com.android.incallui.coreapps.EFController;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.samsung.android.sdk.ssf.account.AuthorizationListener;
import com.samsung.android.sdk.ssf.message.ChannelPhone;
import com.samsung.android.sdk.ssf.message.MessageChannel;
import com.samsung.android.sdk.ssf.message.MessageChannelListener;
import com.samsung.android.sdk.ssf.message.io.KeySet;
import com.samsung.android.sdk.ssf.message.io.MessageInfo;
import com.samsung.android.sdk.ssf.message.io.MessageResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;

/** The channel's failures: no proxy to connect to, and a refused access token, refreshed or not. */
@RunWith(RobolectricTestRunner.class)
public class ChannelSocketTest {
    private CloudDevice mDevice;

    @After
    public void tearDown() {
        mDevice.stop();
    }

    @Test
    public void requestsFailWithConnectErrorWhenNoProxyAnswers() throws Exception {
        mDevice = new CloudDevice();
        int port;
        // Binding to port 0 takes a free loopback port, and closing the socket at the end of the
        // try leaves nothing listening there.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        ChannelPhone phone = new ChannelPhone(mDevice, "1", "token", port);
        String key = "000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f"
                + "a0a1a2a3a4a5a6a7a8a9aaabacadaeaf";
        // The arguments follow fetchKeySet's order: chat id 1, the key, an empty expired key, and
        // the same string as the protobuf auth key.
        MessageChannel channel = new MessageChannel(phone.client, new KeySet(1, key, "", key),
                EFController.APP_ID, phone.recorder(MessageChannelListener.class),
                phone.recorder(AuthorizationListener.class));

        channel.sendMessage(1, 5, 9, MessageInfo.Type.TEXT, "Hello", null, 30, null);
        // The result is the fourth argument of onSendMessage, and 60001 is the code expected when
        // no proxy answers.
        assertEquals(60001, ((MessageResult) phone.await("onSendMessage")[3]).getResultCode());
        // A read mark is reported through the callback of its own reply, with the last message read.
        channel.readMessageUpto(2, 5, 9, MessageInfo.Type.TEXT, 77, 1234, 30, null);
        Object[] read = phone.await("onReadMessageUpto");
        // The 9 and 77 passed to readMessageUpto come back as the callback's third and fifth
        // arguments, boxed as long.
        assertEquals(9L, read[2]);
        assertEquals(77L, read[4]);
        assertEquals(60001, ((MessageResult) read[6]).getResultCode());
    }

    @Test
    public void refusedTokenFailsTheRequestAndTheChannelAuthenticatesAgainWithANewOne() throws Exception {
        mDevice = new CloudDevice();
        // A second account on the loopback servers; its duid and token identify the channel's
        // user.
        CloudDevice.OtherPhone ann = mDevice.new OtherPhone("450059999999999", "821098765432");
        ChannelPhone phone = new ChannelPhone(mDevice, ann.duid, ann.accessToken,
                mDevice.server.getMessageServer().getPort());
        KeySet keys = phone.fetchKeySet();
        MessageChannel channel = new MessageChannel(phone.client, keys, EFController.APP_ID,
                phone.recorder(MessageChannelListener.class), phone.recorder(AuthorizationListener.class));

        // Changed after fetchKeySet, so the key set is still fetched with the valid token.
        phone.client.setAccessToken("expired");
        channel.getAllUnreadMessages(1, 10, 30);
        // The recorder's refreshAccessToken returns false, so the request is expected to fail with
        // 60002 instead of being retried.
        assertEquals(60002, ((MessageResult) phone.await("onGetAllUnreadMessages")[1]).getResultCode());
        // The token could not be refreshed then; the app has a new one now, and the channel, still
        // connected, authenticates again.
        assertTrue(phone.calls.containsKey("refreshAccessToken"));
        phone.client.setAccessToken(ann.accessToken);
        channel.getAllUnreadMessages(2, 10, 30);
        assertEquals(1000, ((MessageResult) phone.await("onGetAllUnreadMessages")[1]).getResultCode());
        // await removes only the entry it waited for, so onConnected is still recorded in calls.
        assertTrue(phone.calls.containsKey("onConnected"));
        channel.shutDown();
    }

    @Test
    public void refusedTokenThatTheAppRefreshesReconnectsAndTheRequestGoesThrough() throws Exception {
        mDevice = new CloudDevice();
        CloudDevice.OtherPhone ann = mDevice.new OtherPhone("450059999999999", "821098765432");
        ChannelPhone phone = new ChannelPhone(mDevice, ann.duid, ann.accessToken,
                mDevice.server.getMessageServer().getPort());
        MessageChannel channel = new MessageChannel(phone.client, phone.fetchKeySet(), EFController.APP_ID,
                phone.recorder(MessageChannelListener.class), new AuthorizationListener() {
                    @Override
                    public Request refreshAccessToken(Request request, NetworkResponse response) {
                        return null;
                    }

                    @Override
                    public boolean refreshAccessToken() {
                        // Puts the valid token back and reports success, so the refused request is
                        // expected to go through with 1000.
                        phone.client.setAccessToken(ann.accessToken);
                        return true;
                    }
                });

        phone.client.setAccessToken("expired");
        channel.getAllUnreadMessages(1, 10, 30);
        assertEquals(1000, ((MessageResult) phone.await("onGetAllUnreadMessages")[1]).getResultCode());
        channel.shutDown();
    }
}
