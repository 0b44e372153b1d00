package com.samsung.android.sdk.ssf.message.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.samsung.android.sdk.ssf.message.io.SSMGPB;
import com.samsung.android.sdk.ssf.message.network.ChannelMessage;
import com.samsung.android.sdk.ssf.message.util.AesCipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A frame body through the channel's real cipher, and the frames it must refuse. */
@RunWith(RobolectricTestRunner.class)
public class MessagePayloadTest {
    /** 32 key bytes, then the 16-byte IV, in hex, as the key server hands them out. */
    private static final String KEY =
            "000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f"
                    + "a0a1a2a3a4a5a6a7a8a9aaabacadaeaf";
    private static final String OTHER_KEY =
            "f0f1f2f3f4f5f6f7f8f9fafbfcfdfeff101112131415161718191a1b1c1d1e1f"
                    + "a0a1a2a3a4a5a6a7a8a9aaabacadaeaf";

    @Test
    public void replyOpensOnlyWithItsKeyAndGarbledBodiesAreDropped() {
        SSMGPB.ChatReply reply = SSMGPB.ChatReply.newBuilder().setRequestId(42).setChatroomId(7)
                .setResult(SSMGPB.Result.newBuilder().setCode(1000))
                .addProcessedMessageEntries(SSMGPB.ProcessedMessageEntry.newBuilder()
                        .setMsgId(5).setSentTime(1234))
                .build();
        MessagePayload payload = MessagePayload.buildFrom(
                new ChannelMessage<>(42, MessagePayload.Type.ChatReply, reply, 0), AesCipher.get(KEY));

        ChannelMessage parsed = MessagePayload.parse(payload, AesCipher.get(KEY));
        assertEquals(42, parsed.getReqId());
        assertEquals(MessagePayload.Type.ChatReply, parsed.getType());
        assertEquals(reply, parsed.getGpbMsg());

        assertNull(MessagePayload.parse(payload, AesCipher.get(OTHER_KEY)));
        // Opens with the key, but is no ChatReply.
        byte[] garbled = AesCipher.get(KEY).encrypt(new byte[] {(byte) 0xff, (byte) 0xff, 0x01});
        assertNull(MessagePayload.parse(
                new MessagePayload(0, MessagePayload.Type.ChatReply, garbled), AesCipher.get(KEY)));
        // A request type is never read from the server.
        assertNull(MessagePayload.parse(new MessagePayload(0, MessagePayload.Type.ChatRequest,
                payload.getEncryptedBody()), AesCipher.get(KEY)));
        // A message with nothing set has no body to send.
        assertNull(MessagePayload.buildFrom(new ChannelMessage<>(0, MessagePayload.Type.ClientEchoReply,
                SSMGPB.ClientEchoReply.getDefaultInstance(), 0), AesCipher.get(KEY)));
    }
}
