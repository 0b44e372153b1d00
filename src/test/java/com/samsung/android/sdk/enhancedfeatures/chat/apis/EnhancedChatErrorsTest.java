/*
 * Covers two failures of the chat API on one joined ChatPhone. First the phone's access token on
 * the account server is replaced, so opening a chat channel reports 13001 through the open
 * listener; the token is then restored and the channel opens. Then a group room is created with
 * two invitees, of whom only one has joined, and the result carries code 10001 and lists the
 * unjoined number as invalid while a room id is still assigned. Teardown stops the device and its
 * servers.
 */
package com.samsung.android.sdk.enhancedfeatures.chat.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.incallui.coreapps.CloudDevice;
import com.samsung.android.sdk.enhancedfeatures.chat.apis.listeners.EnhancedChatListener;
import com.samsung.android.sdk.enhancedfeatures.chat.apis.listeners.GetChatChannelListener;
import com.samsung.android.sdk.enhancedfeatures.chat.apis.model.ChatUser;
import com.samsung.android.sdk.enhancedfeatures.chat.apis.response.ChatRoom;
import com.samsung.android.sdk.enhancedfeatures.chat.apis.response.ChatRoomResult;
import com.samsung.android.sdk.server.AccountServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** What the chat API reports when the channel's keys or some invited numbers are missing. */
@RunWith(RobolectricTestRunner.class)
public class EnhancedChatErrorsTest {
    private ChatPhone mPhone;

    @After
    public void tearDown() {
        mPhone.device.stop();
    }

    @Test
    public void channelWithoutKeysFailsAndGroupRoomReportsNumbersWithoutChatId() throws Exception {
        mPhone = new ChatPhone();
        // Only this number joins, so the second invitee below has no chat id.
        mPhone.device.new OtherPhone("450059999999999", "821098765432");
        // The server no longer takes this phone's token: no key set, no channel.
        AccountServer.Account me = mPhone.device.server.getAccountServer().findByMsisdn(CloudDevice.MSISDN);
        String token = me.accessToken;
        // The server's account object is changed in place, so the channel request made with the
        // old token is refused.
        me.accessToken = "expired";
        mPhone.chat.getEnhancedChatChannel(mPhone.recorder(EnhancedChatListener.class, "me"),
                mPhone.recorder(GetChatChannelListener.class, "open"));
        assertEquals(13001, mPhone.await("open.onError")[0]);

        // The real token must be back before openChannel, which waits for open.onSuccess.
        me.accessToken = token;
        EnhancedChatChannel channel = mPhone.openChannel();
        ArrayList<ChatUser> invited = new ArrayList<>();
        invited.add(new ChatUser(0, "+821098765432"));
        invited.add(new ChatUser(0, "+821055550000"));
        channel.createMessageRoom(1, invited, "Friends", 30, null);
        Object[] created = mPhone.await("me.onCreateMessageRoom");
        // Index 1 of the recorded callback is the room and index 2 the result.
        ChatRoomResult result = (ChatRoomResult) created[2];
        // Made with Ann alone; the number that has no chat id is named.
        assertEquals(10001, result.getResultCode());
        assertEquals(1, result.getInvalidUserList().size());
        // The invalid entry's number comes back without the leading plus sign used in the request.
        assertEquals("821055550000", result.getInvalidUserList().get(0).getMsisdn());
        assertTrue(((ChatRoom) created[1]).getMsgRoomId() > 0);
    }
}
