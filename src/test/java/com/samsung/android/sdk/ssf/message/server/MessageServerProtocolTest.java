/*
 * Checks how MessageChannel reads the server's reply to creating a group room. Ann's channel
 * invites a user that none of the phones created here registered, together with the registered
 * phone bob. The reply is expected to carry result 1001, list the unknown user as invalid, and
 * describe a GROUP room titled "Team" whose only member is bob. The callback's bundle is expected
 * to come back empty.
 */
package com.samsung.android.sdk.ssf.message.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.android.incallui.coreapps.CloudDevice;
import com.android.incallui.coreapps.EFController;
import com.samsung.android.sdk.ssf.account.AuthorizationListener;
import com.samsung.android.sdk.ssf.message.ChannelPhone;
import com.samsung.android.sdk.ssf.message.MessageChannel;
import com.samsung.android.sdk.ssf.message.MessageChannelListener;
import com.samsung.android.sdk.ssf.message.io.MessageRoom;
import com.samsung.android.sdk.ssf.message.io.MessageRoomResult;
import com.samsung.android.sdk.ssf.message.io.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Replies read against the request they answer. */
@RunWith(RobolectricTestRunner.class)
public class MessageServerProtocolTest {
    private CloudDevice mDevice;

    @After
    public void tearDown() {
        mDevice.stop();
    }

    @Test
    public void groupRoomLeavesOutAndReportsTheReceiversTheServerRefused() throws Exception {
        mDevice = new CloudDevice();
        CloudDevice.OtherPhone ann = mDevice.new OtherPhone("450059999999999", "821098765432");
        CloudDevice.OtherPhone bob = mDevice.new OtherPhone("450058888888888", "821087654321");
        ChannelPhone phone = new ChannelPhone(mDevice, ann.duid, ann.accessToken,
                mDevice.server.getMessageServer().getPort());
        MessageChannel channel = new MessageChannel(phone.client, phone.fetchKeySet(), EFController.APP_ID,
                phone.recorder(MessageChannelListener.class), phone.recorder(AuthorizationListener.class));

        ArrayList<User> invited = new ArrayList<>();
        // An id and number that none of the phones created in this test registered.
        invited.add(new User(424242, "821000000000"));
        // User takes a numeric id, so bob's duid is parsed as a long.
        invited.add(new User(Long.parseLong(bob.duid), bob.msisdn));
        // No bundle is passed, yet the callback's fourth argument is a Bundle, checked to be empty
        // below.
        channel.createMessageRoom(1, invited, "Team", 30, null);
        Object[] created = phone.await("onCreateMessageRoom");

        MessageRoomResult result = (MessageRoomResult) created[2];
        // 1001 is the code expected with one invited receiver refused.
        assertEquals(1001, result.getResultCode());
        assertEquals(1, result.getInvalidUserList().size());
        assertEquals("821000000000", result.getInvalidUserList().get(0).getMsisdn());
        MessageRoom room = (MessageRoom) created[1];
        assertEquals(MessageRoom.Type.GROUP, room.getMsgRoomType());
        assertEquals("Team", room.getMsgRoomTitle());
        // Only bob is listed: the refused user is left out, and the creator does not appear in the
        // member list.
        assertEquals(1, room.getMsgRoomMemberList().size());
        MessageRoom.Member member = room.getMsgRoomMemberList().get(0);
        assertEquals(bob.msisdn, member.getMsisdn());
        assertEquals(MessageRoom.Member.Status.MEMBER, member.getStatus());
        // The invited users' list travelled in the caller's bundle and is taken out again.
        assertTrue(((Bundle) created[3]).isEmpty());
        channel.shutDown();
    }
}
