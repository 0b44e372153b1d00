/*
 * Runs a one-to-one chat between the ChatPhone and a second joined phone that talks through the
 * lower-level MessageChannel, against loopback servers. A third number joins only so an expel
 * request can name a member who was never in the room. The ChatPhone opens its channel, looks up
 * its own chat id, creates a single room and sends a text, and the test checks the send result,
 * the receipt on the other phone and the delivery ack. A reply then goes the other way with its
 * ack, and the expel splits the two numbers into expelled and not-in-room lists. Every callback is
 * awaited by name through ChatPhone's recorders.
 */
package com.samsung.android.sdk.enhancedfeatures.chat.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.incallui.coreapps.CloudDevice;
import com.android.incallui.coreapps.EFController;
import com.samsung.android.sdk.enhancedfeatures.chat.apis.listeners.DuidMsisdnListener;
import com.samsung.android.sdk.enhancedfeatures.chat.apis.model.ChatUser;
import com.samsung.android.sdk.enhancedfeatures.chat.apis.request.ChatAck;
import com.samsung.android.sdk.enhancedfeatures.chat.apis.response.ChatInfo;
import com.samsung.android.sdk.enhancedfeatures.chat.apis.response.ChatResult;
import com.samsung.android.sdk.enhancedfeatures.chat.apis.response.ChatRoom;
import com.samsung.android.sdk.ssf.account.AuthorizationListener;
import com.samsung.android.sdk.ssf.message.ChannelPhone;
import com.samsung.android.sdk.ssf.message.MessageChannel;
import com.samsung.android.sdk.ssf.message.MessageChannelListener;
import com.samsung.android.sdk.ssf.message.io.MessageInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Chat over the cloud SDK's message channel, against the servers on loopback. */
@RunWith(RobolectricTestRunner.class)
public class EnhancedChatTest {
    /**
     * Numbers are kept without the plus sign; requests add it, and callbacks report them without
     * it.
     */
    private static final String ANN = "821098765432";
    private static final String BO = "821055551234";

    private ChatPhone mPhone;

    @After
    public void tearDown() {
        mPhone.device.stop();
    }

    /** Ann's phone: her channel through the SDK's message layer, signed in as she joined. */
    private MessageChannel annChannel(CloudDevice.OtherPhone ann) throws Exception {
        // Builds the second phone's client from its duid and access token, aimed at the message
        // server's port.
        ChannelPhone phone = new ChannelPhone(mPhone.device, ann.duid, ann.accessToken,
                mPhone.device.server.getMessageServer().getPort());
        // The key set is fetched before the channel is built; the channel's callbacks are recorded
        // under ann.* and annAuth.*.
        return new MessageChannel(phone.client, phone.fetchKeySet(), EFController.APP_ID,
                mPhone.recorder(MessageChannelListener.class, "ann"),
                mPhone.recorder(AuthorizationListener.class, "annAuth"));
    }

    @Test
    public void openChannelSendMessageReceiveOneAndItsAckThenExpel() throws Exception {
        mPhone = new ChatPhone();
        CloudDevice.OtherPhone ann = mPhone.device.new OtherPhone("450059999999999", ANN);
        mPhone.device.new OtherPhone("450059999999998", BO);
        MessageChannel annChannel = annChannel(ann);
        // The test waits for this answer before the ChatPhone side starts, so the second phone is
        // known to be answering requests.
        annChannel.getAllUnreadMessages(1, 10, 30);
        mPhone.await("ann.onGetAllUnreadMessages");

        EnhancedChatChannel channel = mPhone.openChannel();
        ArrayList<String> me = new ArrayList<>();
        me.add(CloudDevice.MSISDN);
        // The ChatPhone's own number is looked up because sendMessage needs its chat id as the
        // sender.
        mPhone.chat.getChatIdForMsisdn(1, me, mPhone.recorder(DuidMsisdnListener.class, "ids"), null);
        // Index 1 of ids.onSuccess is the user list; its one entry is this phone.
        long myChatId = ((ArrayList<ChatUser>) mPhone.await("ids.onSuccess")[1]).get(0).getChatId();

        channel.createMessageRoom(2, new ChatUser(0, "+" + ANN), 30, null);
        Object[] created = mPhone.await("me.onCreateMessageRoom");
        // 1000 is the result code the test expects for each successful request.
        assertEquals(1000, ((ChatResult) created[2]).getResultCode());
        long roomId = ((ChatRoom) created[1]).getMsgRoomId();

        channel.sendMessage(3, roomId, myChatId, ChatInfo.Type.TEXT, "Hello Ann", null, 30, null);
        Object[] sent = mPhone.await("me.onSendMessage");
        assertEquals(1000, ((ChatResult) sent[3]).getResultCode());
        assertEquals(CloudDevice.MSISDN, ((ChatInfo) sent[2]).getSenderMsisdn());
        // The text arrives as argument 3 of the second phone's onReceiveMessage.
        assertEquals("Hello Ann", ((MessageInfo) mPhone.await("ann.onReceiveMessage")[3]).getMsgText());
        // Ann's phone took it: the sender hears of it with Ann's number.
        ArrayList<ChatAck> acks = (ArrayList<ChatAck>) mPhone.await("me.onReceiveMessageDelivered")[1];
        assertEquals(ANN, acks.get(0).getReceiverMsisdn());

        // The reply passes 77 as its sender id, yet the received message below names the second
        // phone's number, so that number does not come from this argument.
        annChannel.sendMessage(4, roomId, 77, MessageInfo.Type.TEXT, "Hi there", null, 30, null);
        Object[] received = mPhone.await("me.onReceiveMessage");
        assertEquals(roomId, received[1]);
        assertEquals(ChatRoom.Type.SINGLE, received[2]);
        ChatInfo info = (ChatInfo) received[3];
        assertEquals("Hi there", info.getMsgText());
        assertEquals(ANN, info.getSenderMsisdn());
        // The reply's delivery ack is consumed before the expel starts.
        mPhone.await("ann.onReceiveMessageDelivered");

        // Ann is expelled; Bo was never in the room.
        long before = System.currentTimeMillis();
        ArrayList<String> expel = new ArrayList<>();
        expel.add("+" + ANN);
        expel.add("+" + BO);
        // One member and one number that was never in the room are named in the same request.
        channel.expelMessageRoomMember(5, roomId, expel, 30, null);
        Object[] expelled = mPhone.await("me.onExpelMessageRoomMember");
        assertEquals(1000, ((ChatResult) expelled[5]).getResultCode());
        // Index 2 lists the expelled numbers and index 3 those that were not members, both without
        // the plus sign.
        assertEquals(List.of(ANN), expelled[2]);
        assertEquals(List.of(BO), expelled[3]);
        // Index 4 is a time in milliseconds no earlier than the moment the request was made.
        assertTrue((long) expelled[4] >= before);
    }
}
