/*
 * Keeps one TCP channel to a message proxy server, sends encrypted request frames on it, and
 * matches the server's reply frames to the requests that are waiting for them. Calls to send()
 * become messages for a state handler on its own thread, which moves between IdleState,
 * ConnectState and ChannelAuthState; only IdleState writes requests, once the channel is
 * authenticated. Blocking socket work runs on a separate AsyncSocketHandler thread: it connects,
 * writes the channel-auth request, then loops reading frames and posts each one back to the state
 * handler. Replies, server pushes and errors go as DELIVERY_* messages to a DeliveryHandler, which
 * calls MessageServerProtocol. These threads share mSocket, mIsChannelAuthenticated,
 * previousRequest and the request queue.
 */
package com.samsung.android.sdk.ssf.message.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.protobuf.CodedOutputStream;
import com.samsung.android.sdk.ssf.SsfClient;
import com.samsung.android.sdk.ssf.account.AuthorizationListener;
import com.samsung.android.sdk.ssf.common.transaction.HandlerState;
import com.samsung.android.sdk.ssf.common.transaction.StateHandler;
import com.samsung.android.sdk.ssf.message.MessageChannelListener;
import com.samsung.android.sdk.ssf.message.io.KeySet;
import com.samsung.android.sdk.ssf.message.io.SSMGPB;
import com.samsung.android.sdk.ssf.message.server.MessagePayload;
import com.samsung.android.sdk.ssf.message.server.MessageServerProtocol;
import com.samsung.android.sdk.ssf.message.util.AesCipher;
import com.samsung.android.sdk.ssf.message.util.MessageLog;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;

public class ChannelSocket {
    // Logging
    private static final String TAG = ChannelSocket.class.getSimpleName();

    // Socket
    private static final int SOCKET_TIMEOUT = 10 * 1000; // 10 seconds
    /**
     * Idle limit of 180000 ms, measured from previousRequest. When IdleState finds a longer gap,
     * it closes the socket and clears authentication, so the next request reconnects and
     * authenticates again.
     */
    private static final int SOCKET_RETRY_TIME_DIFF = 3 * 60 * 1000; // 3 minutes
    /**
     * Frame header length: one version byte, one type byte and a four-byte big-endian body size.
     * read() uses it as the header buffer size, and write() adds it to the body length in the byte
     * count it returns.
     */
    private static final int INPUT_BUFFER_SIZE = 6;

    // Interface TokenType & ResultType
    private static final int TOKEN_REQ_CONNECT_PRIMARY = 1;
    /**
     * On a successful connect, AsyncSocketHandler sends the connect token back unchanged as the
     * callback what, and that is how ConnectState learns of the success.
     */
    private static final int TOKEN_REQ_CONNECT_SECONDARY = 2;
    private static final int TOKEN_REQ_AUTHENTICATE = 3;
    private static final int TOKEN_REQ_WRITE = 4;
    /**
     * This token has two uses: sent to AsyncSocketHandler it starts the read loop, and sent back
     * to the state handler it carries one received MessagePayload in obj.
     */
    private static final int TOKEN_REQ_READ = 5;

    /**
     * These what values are handled only by DeliveryHandler. The three error kinds share one
     * branch that reads KEY_RESULT_CODE and KEY_RESULT_MSG from the bundle.
     */
    private static final int DELIVERY_REPLY = 2001;
    private static final int DELIVERY_MESSAGE = 2002;
    private static final int DELIVERY_AUTH_FAIL = 2003;
    private static final int DELIVERY_REQ_ERROR = 2004;
    private static final int DELIVERY_REQ_CONNECT_FAIL = 2005;

    /**
     * The error tokens are negative, so they never clash with the request tokens. They reach the
     * state handler as AsyncSocketHandler callbacks or as delayed timers.
     */
    private static final int TOKEN_ERROR = -1;
    /**
     * Produced only when the connect to the primary proxy times out or is refused. ConnectState
     * answers it with a single attempt on mSecondaryProxy.
     */
    private static final int TOKEN_ERROR_BUT_TRY_SECONDARY = -2;
    private static final int TOKEN_ERROR_FAILED_TO_READ = -3;
    /**
     * A delayed 30-second timer. Both ConnectState and ChannelAuthState return to IdleState when
     * it fires.
     */
    private static final int TOKEN_ERROR_TIMEOUT_TO_INITIALIZE_CHANNEL = -4;
    /**
     * A per-request reply timer. It is copied from the TOKEN_REQ_WRITE message, so obj still holds
     * the request ChannelMessage and data still holds the user bundle.
     */
    private static final int TOKEN_ERROR_TIMEOUT = -5;

    /**
     * Bundle keys that carry the request, response, result and user data from the state thread to
     * DeliveryHandler.
     */
    private static final String KEY_REQUEST_CHANNEL_MESSAGE = "key_request_channel_message";
    private static final String KEY_RESPONSE_CHANNEL_MESSAGE = "key_channel_msg";
    private static final String KEY_RESULT_CODE = "key_result_code";
    private static final String KEY_RESULT_MSG = "key_result_msg";
    private static final String KEY_USER_DATA = "key_user_data";

    /**
     * Gives log labels for tokens and delivery values. A value the switch does not list gets the
     * default label.
     */
    private String ConvertToString(final int type) {
        String typeString;
        switch (type) {
            case TOKEN_REQ_CONNECT_PRIMARY:
                typeString = "TOKEN_REQ_CONNECT_PRIMARY";
                break;
            case TOKEN_REQ_CONNECT_SECONDARY:
                typeString = "TOKEN_REQ_CONNECT_SECONDARY";
                break;
            case TOKEN_REQ_AUTHENTICATE:
                typeString = "TOKEN_REQ_AUTHENTICATE";
                break;
            case TOKEN_REQ_WRITE:
                typeString = "TOKEN_REQ_WRITE";
                break;
            case TOKEN_REQ_READ:
                typeString = "TOKEN_REQ_READ";
                break;
            case DELIVERY_REPLY:
                typeString = "DELIVERY_REPLY";
                break;
            case DELIVERY_MESSAGE:
                typeString = "DELIVERY_MESSAGE";
                break;
            case DELIVERY_AUTH_FAIL:
                typeString = "DELIVERY_AUTH_FAIL";
                break;
            case DELIVERY_REQ_ERROR:
                typeString = "DELIVERY_REQ_ERROR";
                break;
            case TOKEN_ERROR:
                typeString = "TOKEN_ERROR";
                break;
            case TOKEN_ERROR_BUT_TRY_SECONDARY:
                typeString = "TOKEN_ERROR_BUT_TRY_SECONDARY";
                break;
            case TOKEN_ERROR_FAILED_TO_READ:
                typeString = "TOKEN_ERROR_FAILED_TO_READ";
                break;
            case TOKEN_ERROR_TIMEOUT_TO_INITIALIZE_CHANNEL:
                typeString = "TOKEN_ERROR_TIMEOUT_TO_INITIALIZE_CHANNEL";
                break;
            case TOKEN_ERROR_TIMEOUT:
                typeString = "TOKEN_ERROR_TIMEOUT";
                break;
            default:
                typeString = "UNKNOWN TOKEN ERROR";
                break;
        }

        return typeString;
    }

    /**
     * The three states run on the dedicated HandlerThread started in the constructor. All request
     * processing, queue changes and timers pass through this handler.
     */
    private final StateHandler mStateHandler;
    private final HandlerState mIdleState = new IdleState();
    private final HandlerState mConnectState = new ConnectState();
    private final HandlerState mChannelAuthState = new ChannelAuthState();

    /**
     * AsyncSocketHandler replaces it with a new Socket when it is closed or not connected, because
     * a closed java.net.Socket cannot be connected again.
     */
    private Socket mSocket;
    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * ran the ChannelSocket constructor.
     */
    private final DeliveryHandler mUiHandler;
    /**
     * Holds requests that were written successfully and expect a reply. IdleState adds them.
     * Matched replies, reply timeouts and rejectRequestInQueue take them out.
     */
    private final ChannelRequestQueue mRequestQueue;

    /**
     * mCipher encrypts and decrypts regular traffic. mChannelAuthCipher is used only for the
     * channel-auth request and its reply.
     */
    private AesCipher mCipher = null;
    private AesCipher mChannelAuthCipher = null;
    /**
     * Cleared on an I/O failure, an idle timeout or close. While it is false, IdleState sends
     * every message on to ConnectState or ChannelAuthState.
     */
    private boolean mIsChannelAuthenticated = false;
    /**
     * Holds the socket whose stream the socket thread is reading, and is null when no read loop
     * runs. It is volatile because authenticate() reads it from another thread.
     */
    private volatile Socket mReadingSocket = null;

    private MessageChannelListener mListener = null;
    private AuthorizationListener mAuthorizationListener = null;
    private AsyncSocketHandler mAsyncSocketHandler = null;
    private SsfClient mClient = null;
    private InetSocketAddress mPrimaryProxy = null;
    private InetSocketAddress mSecondaryProxy = null;
    /**
     * Time in ms of the last complete frame read or successful write. It starts at 0, so on the
     * very first message now − 0 is far above 180000 and IdleState closes the still-unconnected
     * socket, which sends it to ConnectState.
     */
    private long previousRequest = 0;

    private MessageServerProtocol messageServerProtocol;
    private KeySet keySet;

    /**
     * Builds both ciphers from the key set, starts the state thread in IdleState, and creates
     * DeliveryHandler and an unconnected socket. No network traffic happens until the first
     * message reaches the state handler.
     */
    public ChannelSocket(final SsfClient client, final KeySet set,
                         final InetSocketAddress primaryProxy, final InetSocketAddress secondaryProxy,
                         final MessageServerProtocol protocol, final MessageChannelListener listener,
                         final AuthorizationListener authListener) {

        mClient = client;
        mRequestQueue = new ChannelRequestQueue();
        mCipher = AesCipher.get(set.getKey());
        mChannelAuthCipher = AesCipher.get(set.getGpbauthkey());

        mPrimaryProxy = primaryProxy;
        mSecondaryProxy = secondaryProxy;
        messageServerProtocol = protocol;
        mListener = listener;
        mAuthorizationListener = authListener;

        final HandlerThread thread = new HandlerThread(TAG + mClient.getAppId());
        thread.start();
        mStateHandler = new StateHandler(thread.getLooper(), TAG);
        mStateHandler.setInitialState(mIdleState);

        // The sender chat id is set once here. Each channel-auth request later passes
        // keySet.getChatid() again, so it uses the current key set.
        protocol.setSenderChatid(set.getChatid());

        mUiHandler = new DeliveryHandler(this, protocol, mListener, mClient);
        // The socket starts unconnected, so the first request fails IdleState's connected check
        // and goes through ConnectState.
        mSocket = new Socket();

        keySet = set;
    }

    /**
     * Only clears the authentication flag. The socket itself is replaced later by the connect path
     * in AsyncSocketHandler.
     */
    private void checkAndInvalidateSocket() {
        if ((mSocket.isConnected() == false) || (mSocket.isClosed() == true)) {
            MessageLog.e("Socket Channel is not connected. isConnected: " + mSocket.isConnected() +
                    " isClosed:" + mSocket.isClosed(), TAG);

            mIsChannelAuthenticated = false;
        }
    }

    /**
     * Looper.quit drops the messages still queued, so pending requests and timers are discarded
     * here and no error is delivered for them.
     */
    private void closeHandlerThreads() {
        if (mStateHandler != null) {
            if (mStateHandler.getLooper() != null) {
                mStateHandler.getLooper().quit();
            }
        }

        if (mAsyncSocketHandler != null) {
            if (mAsyncSocketHandler.getLooper() != null) {
                mAsyncSocketHandler.getLooper().quit();
            }
        }
    }

    /**
     * Each connect gets a fresh HandlerThread. A handler sitting in the read loop never returns to
     * take new messages, so the old Looper is quit and a new handler is built. The result comes
     * back to mStateHandler as a callback message.
     */
    private void connect(final int type, final InetSocketAddress address) {
        MessageLog.i("connect.", TAG);

        if ((mAsyncSocketHandler != null) && (mAsyncSocketHandler.getLooper() != null)) {
            mAsyncSocketHandler.getLooper().quit();
        }

        final HandlerThread thread = new HandlerThread(TAG + mClient.getAppId());
        thread.start();

        mAsyncSocketHandler = new AsyncSocketHandler(thread.getLooper(), mStateHandler);
        final Message msg = Message.obtain(mAsyncSocketHandler);
        msg.what = type;
        msg.obj = address;
        mAsyncSocketHandler.sendMessage(msg);
    }

    /**
     * Reads one frame. It blocks until the full 6-byte header is in, then reads exactly bodySize
     * bytes. It returns null for an out-of-range size or an unknown type, and throws IOException
     * at end of stream. Example: header 01 07 00 00 01 2C gives version 1, type byte 7 and
     * bodySize 300, and then exactly 300 body bytes are read.
     */
    private MessagePayload read(final BufferedInputStream in, final byte[] bytes) throws IOException {
        int totalRead = 0;
        int currentRead = 0;
        MessagePayload.Type type = null;
        MessagePayload serverMessage = null;

        // The read loop reuses the same header buffer for every frame, so it is cleared first.
        Arrays.fill(bytes, (byte) 0);

        int remainingSize = INPUT_BUFFER_SIZE;
        int offset = 0;

        // Read protocol version(1), type(1), bodySize(4).
        while (remainingSize > 0) {
            // A single read may return fewer bytes than asked for, so the offset moves forward
            // until all six header bytes are in.
            currentRead = in.read(bytes, offset, remainingSize);

            if (currentRead < 0) {
                throw new IOException("BufferedInputStream is closed");
            }

            offset += currentRead;
            remainingSize -= currentRead;
        }

        final byte version = bytes[0];
        final byte typeByte = bytes[1];
        // Masking with 0xff stops sign extension of each byte. A first size byte of 0x80 or above
        // makes the sum negative, and the next check rejects that.
        final int bodySize = ((bytes[2] & 0xff) << 24) +
                ((bytes[3] & 0xff) << 16) +
                ((bytes[4] & 0xff) << 8) +
                (bytes[5] & 0xff);

        MessageLog.i("read. version: " + version + ", type: " + typeByte + ", bodySize: " + bodySize, TAG);

        // Abort. If input body size is too large.
        if ((bodySize < 0) || (bodySize > 1000000)) {
            MessageLog.e("read. Invalid bodySize.", TAG);
            return serverMessage;
        }

        // Read body payload.
        final byte[] data = new byte[bodySize];
        totalRead = 0;
        remainingSize = bodySize;

        while (remainingSize > 0) {
            currentRead = in.read(data, totalRead, remainingSize);

            if (currentRead < 0) {
                throw new IOException("BufferedInputStream is closed");
            }

            totalRead += currentRead;
            remainingSize -= currentRead;
        }

        MessageLog.i("read. Total " + totalRead + " bytes.", TAG);

        // The body is already consumed before the type check, so an unknown type still leaves the
        // stream at a frame boundary. Even so, null ends the read loop.
        type = MessagePayload.Type.valueOf(typeByte);

        if (type == null) {
            MessageLog.e("read. Unknown type.", TAG);
            return serverMessage;
        }

        // Only a complete frame of a known type resets the idle timer.
        previousRequest = System.currentTimeMillis();

        serverMessage = new MessagePayload(version, type, data);

        return serverMessage;
    }

    /**
     * Empties the queue and fails each waiting request with DELIVERY_REQ_ERROR, passing the given
     * code, message and that request's user data. Null entries are skipped. close() calls it after
     * an IOException, and IdleState calls it after a read failure on a closed socket.
     */
    private void rejectRequestInQueue(final int resultCode, final String resultMsg) {
        while (mRequestQueue.size() != 0) {
            ChannelRequest channelRequest = mRequestQueue.poll();

            if (channelRequest == null) {
                MessageLog.e("[IdleState] processMessage. Invalid channelRequest.", TAG);
                continue;
            }

            final ChannelMessage reqChannelMsg = channelRequest.getReqChannelMsg();

            final Message message = Message.obtain(mUiHandler);
            message.what = DELIVERY_REQ_ERROR;

            final Bundle b = new Bundle();
            b.putInt(KEY_RESULT_CODE, resultCode);
            b.putString(KEY_RESULT_MSG, resultMsg);
            b.putParcelable(KEY_REQUEST_CHANNEL_MESSAGE, reqChannelMsg);
            b.putParcelable(KEY_USER_DATA, channelRequest.getUserData());
            message.setData(b);
            mUiHandler.sendMessage(message);
        }
    }

    /**
     * Sends the header and the encrypted body as one frame and flushes. It returns the body length
     * plus 6 on success, and 0 for a null type, a null or empty body, or an IOException. Example:
     * a 300-byte body writes the size bytes 00 00 01 2C and returns 306. Callers treat 0 as
     * failure.
     */
    private int write(final MessagePayload payload) {
        int totalWrite = 0;
        final int protocolVersion = payload.getProtocolVersion();
        final MessagePayload.Type type = payload.getType();
        final byte[] encryptedBody = payload.getEncryptedBody();

        // Abort. If type is invalid.
        if (type == null) {
            MessageLog.e("write. Invalid type.", TAG);
            return totalWrite;
        }

        // Abort. If encryptedBody is invalid.
        if ((encryptedBody == null) || (encryptedBody.length == 0)) {
            MessageLog.e("write. Invalid encryptedBody.", TAG);
            return totalWrite;
        }

        final int encryptedBodySize = encryptedBody.length;

        MessageLog.i("write. version: " + protocolVersion + ", type: " + type + ", encryptedBodySize: " + encryptedBodySize, TAG);

        try {
            // Write header.
            final OutputStream out = mSocket.getOutputStream();
            // A new CodedOutputStream wraps the socket stream on each call. The flush below pushes
            // its buffered bytes to the socket before the method returns.
            final CodedOutputStream cos = CodedOutputStream.newInstance(new DataOutputStream(out));
            cos.writeRawByte(protocolVersion);
            cos.writeRawByte(type.getValue());
            // Each shift followed by a byte cast keeps one byte of the size, so the size goes out
            // big-endian, matching what read() expects.
            cos.writeRawByte((byte) (encryptedBodySize >> 24));
            cos.writeRawByte((byte) (encryptedBodySize >> 16));
            cos.writeRawByte((byte) (encryptedBodySize >> 8));
            cos.writeRawByte((byte) encryptedBodySize);

            // Write encrypted body.
            cos.writeRawBytes(encryptedBody);
            cos.flush();
            totalWrite = encryptedBodySize + INPUT_BUFFER_SIZE;
            MessageLog.i("write. Total " + totalWrite + " bytes.", TAG);

            previousRequest = System.currentTimeMillis();

        } catch (final IOException io) {
            MessageLog.e("write. " + io, TAG);
            // A write error only clears the authentication flag when the socket is found closed or
            // unconnected. The socket is not closed here.
            checkAndInvalidateSocket();
        }

        return totalWrite;
    }

    /**
     * Encrypts the auth message with the channel-auth cipher. Normally it posts the frame to the
     * socket thread as TOKEN_REQ_AUTHENTICATE; there write() runs, and the thread then falls
     * through into the read loop to wait for the reply.
     */
    public void authenticate(final ChannelMessage channelMsg) {
        // Abort. If channelMsg is invalid.
        if (channelMsg == null) {
            MessageLog.e("authenticate. Invalid channelMsg.", TAG);
            return;
        }

        MessageLog.i("authenticate. reqId: " + channelMsg.getReqId(), TAG);

        final MessagePayload channelAuthRequest = MessagePayload.buildFrom(channelMsg, mChannelAuthCipher);
        // After a failed authentication the socket thread is still reading this socket and takes no
        // request, so this one is written from here; its reply comes through that reader.
        if (channelAuthRequest != null && mReadingSocket == mSocket) {
            write(channelAuthRequest);
            return;
        }
        // Message.obtain sets mAsyncSocketHandler as the target, so connect() must have run first
        // to create that handler.
        final Message msg = Message.obtain(mAsyncSocketHandler);
        msg.what = TOKEN_REQ_AUTHENTICATE;
        msg.obj = channelAuthRequest;

        mAsyncSocketHandler.sendMessage(msg);
    }

    /**
     * Returns true once the socket closes, and checkAndInvalidateSocket then clears the
     * authentication flag. Closing makes a blocked read on the socket thread throw, so its read
     * loop ends with TOKEN_ERROR_FAILED_TO_READ. If close throws IOException, queued requests fail
     * with 60001.
     */
    public boolean close() {
        boolean isClosed = false;

        try {
            mSocket.close();
            isClosed = true;
            checkAndInvalidateSocket();

        } catch (final IOException io) {
            MessageLog.e("close. " + io, TAG);

            rejectRequestInQueue(60001, "Connection closed.");
        }

        return isClosed;
    }

    public KeySet getKeySet() {
        return keySet;
    }

    /**
     * The only state that writes requests and handles server frames. Any message that arrives
     * while the channel is not authenticated is deferred, and the state moves to ChannelAuthState
     * if the socket is still open, or to ConnectState if it is not.
     */
    private class IdleState extends HandlerState {
        private IdleState() {
            super(IdleState.class.getSimpleName());
        }

        /**
         * Compares the time since previousRequest with SOCKET_RETRY_TIME_DIFF. For example, a gap
         * of 200000 ms is above 180000, so it returns true.
         */
        private boolean isTimeOut() {
            long diff = System.currentTimeMillis() - previousRequest;

            boolean isTimeOut = false;
            if (diff > SOCKET_RETRY_TIME_DIFF) {
                isTimeOut = true;
            }

            MessageLog.i("[IdleState] diff:  " + diff + " isTimeOut: " + isTimeOut, TAG);
            return isTimeOut;
        }

        @Override
        protected void enter(final Message message) {
            MessageLog.i("[IdleState] enter. message.what: " + ConvertToString(message.what), TAG);
        }

        @Override
        protected void exit(final Message message) {
            MessageLog.i("[IdleState] exit. message.what: " + ConvertToString(message.what), TAG);
        }

        @Override
        protected void processMessage(final Message message) {
            MessageLog.i("[IdleState] processMessage. message.what: " + ConvertToString(message.what), TAG);

            // Checked for every message, including server frames and timers, so a quiet channel is
            // torn down on the next message of any kind.
            if (isTimeOut()) {
                mIsChannelAuthenticated = false;
                try {
                    mSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // A message deferred here can later be among those that ConnectState.exit or
            // ChannelAuthState.exit turn into errors, if the channel cannot be set up.
            if (mIsChannelAuthenticated == false) {
                if ((mSocket.isConnected()) && (mSocket.isClosed() == false)) {
                    MessageLog.e("[IdleState] processMessage. Need to authenticate this channel.", TAG);
                    mStateHandler.deferMessage(message);
                    mStateHandler.transTo(mChannelAuthState);
                } else {
                    MessageLog.e("[IdleState] processMessage. Need to connect new channel.", TAG);
                    mStateHandler.deferMessage(message);
                    mStateHandler.transTo(mConnectState);
                }

                return;
            }

            switch (message.what) {
                case TOKEN_REQ_WRITE: {
                    // Abort. If reqChannelMsg is invalid.
                    if (message.obj == null) {
                        MessageLog.e("[IdleState] processMessage. Invalid message.obj.", TAG);
                        return;
                    }

                    final ChannelMessage reqChannelMsg = (ChannelMessage) message.obj;
                    // arg1 holds the reply type value, or -1 when it comes from
                    // send(ChannelMessage). arg2 holds the timeout in seconds, and data holds the
                    // caller's bundle.
                    final int replyChannelMsgType = message.arg1;
                    final Bundle userData = message.getData();

                    MessageLog.i("[IdleState] processMessage. reqId: " + reqChannelMsg.getReqId() +
                            ", channelMsgType: " + reqChannelMsg.getType(), TAG);

                    // Request frames use mCipher. Only the channel-auth exchange uses
                    // mChannelAuthCipher.
                    final MessagePayload requestPayload = MessagePayload.buildFrom(reqChannelMsg, mCipher);

                    // Abort. If data is invalid.
                    if (requestPayload == null) {
                        MessageLog.e("[IdleState] processMessage. Invalid payload data.", TAG);
                        return;
                    }

                    final int size = write(requestPayload);

                    // Case of SEND.
                    if (replyChannelMsgType < 0) {
                        return;
                    }

                    // Case of SENDREQ.
                    if (size <= 0) {
                        // The code is 11003 by default, and 60001 when the socket turns out to be
                        // closed or unconnected after the failed write. This error is delivered
                        // right here on the state thread, not through mUiHandler.
                        int errCode = 11003;

                        if ((mSocket.isConnected() == false) || (mSocket.isClosed() == true)) {
                            errCode = 60001;
                        }

                        messageServerProtocol.deliverRequestError(mListener,
                                reqChannelMsg, errCode, "Failed to write payload.", userData);
                        return;
                    }

                    // Identify replyMsg type from reqId and replyMsgType.
                    final MessagePayload.Type replyType = MessagePayload.Type.valueOf(replyChannelMsgType);

                    // A reply type that MessagePayload.Type does not know means the request is not
                    // queued and no timer starts.
                    if (replyType == null) {
                        return;
                    }

                    final ChannelRequest channelRequest = new ChannelRequest(reqChannelMsg, replyType, userData);

                    // Enqueue this payload.
                    mRequestQueue.add(channelRequest);
                    MessageLog.i("[IdleState] processMessage. channelRequest is queued.", TAG);

                    // Start timer for this payload.
                    int timeout = message.arg2;
                    // For example, arg2 of 0 gives a timeout of 30000 ms, and arg2 of 5 gives 5000
                    // ms.
                    if (timeout <= 0) {
                        timeout = 30000; // 30 seconds
                    } else {
                        timeout *= 1000; // convert seconds to milliseconds
                    }

                    final Message timeoutMessage = mStateHandler.obtainMessage();
                    // copyFrom copies obj, arg1, arg2 and data, so the timer still has the request
                    // and its user bundle. If the reply is handled first, timeout() later finds
                    // nothing and the timer is ignored.
                    timeoutMessage.copyFrom(message);
                    timeoutMessage.what = TOKEN_ERROR_TIMEOUT;
                    mStateHandler.sendMessageDelayed(timeoutMessage, timeout);

                    MessageLog.i("[IdleState] processMessage. A timer is started. timeoutInMillis: " + timeout, TAG);
                }
                break;

                case TOKEN_REQ_READ: {
                    // Abort. If payload is invalid.
                    if (message.obj == null) {
                        MessageLog.e("[IdleState] processMessage. Invalid payload.", TAG);
                        return;
                    }

                    // Frames from the read loop are decrypted with mCipher here. Channel-auth
                    // replies are parsed in ChannelAuthState instead.
                    final ChannelMessage channelMsg = MessagePayload.parse((MessagePayload) message.obj, mCipher);

                    if (channelMsg == null) {
                        MessageLog.e("[IdleState] processMessage. Invalid channelMsg.", TAG);
                        return;
                    }

                    final long reqId = channelMsg.getReqId();
                    final MessagePayload.Type channelMsgType = channelMsg.getType();

                    // Abort. If channelMsg.type is not defined.
                    if (channelMsgType == null) {
                        MessageLog.e("[IdleState] processMessage. Invalid channelMsgType.", TAG);
                        return;
                    }

                    MessageLog.i("[IdleState] processMessage. reqId: " + reqId + ", channelMsgType: " + channelMsgType, TAG);

                    switch (channelMsgType) {
                        // Answered right away on the state thread. It is never queued as a
                        // request.
                        case ClientEcho: {
                            // Reply to ClientEcho from server.
                            messageServerProtocol.sendClientEchoReply(ChannelSocket.this, (SSMGPB.ClientEcho) channelMsg.getGpbMsg());
                        }
                        break;

                        case CreateChatroomReply:
                        case ChatReply:
                        case AllowChatReply:
                        case GetAllUnreadMessageReply:
                        case ReadMessageReply:
                        case EndChatReply:
                        case InviteReply:
                        case RemoveMemberReply:
                        case ChangeOwnerReply:
                        case ChangeChatroomMetaReply:
                        case SubscribeTypingStatusReply:
                        case UnsubscribeTypingStatusReply:
                        case DestroyChatroomReply:
                        case RecallMessageReply:
                        case UnsealMessageReply: {
                            // Matched by reqId and reply type. A reply with no waiting request,
                            // for example one whose timer already fired, is dropped.
                            final ChannelRequest channelRequest = mRequestQueue.remove(reqId, channelMsgType);

                            if (channelRequest == null) {
                                MessageLog.e("[IdleState] processMessage. No channelRequest is waiting.", TAG);
                                return;
                            }

                            final Message replyMessage = Message.obtain(mUiHandler);
                            replyMessage.what = DELIVERY_REPLY;

                            final Bundle b = new Bundle();
                            b.putParcelable(KEY_REQUEST_CHANNEL_MESSAGE, channelRequest.getReqChannelMsg());
                            b.putParcelable(KEY_RESPONSE_CHANNEL_MESSAGE, channelMsg);
                            b.putParcelable(KEY_USER_DATA, channelRequest.getUserData());

                            replyMessage.setData(b);
                            mUiHandler.sendMessage(replyMessage);
                        }
                        break;

                        // Server pushes not tied to any request. They carry no request or user
                        // data, so DeliveryHandler gets null for those keys.
                        case TypingUpdated:
                        case ForwardOnlineMessage:
                        case ForwardUnreadMessage:
                            // Go to UI Thread.
                            final Message messageForUi = Message.obtain(mUiHandler);
                            messageForUi.what = DELIVERY_MESSAGE;

                            final Bundle b = new Bundle();
                            b.putParcelable(KEY_RESPONSE_CHANNEL_MESSAGE, channelMsg);

                            messageForUi.setData(b);
                            mUiHandler.sendMessage(messageForUi);
                            break;

                        default:
                            MessageLog.i("[IdleState] processMessage. Unknown channelMsgType.", TAG);
                            break;
                    }
                }
                break;

                case TOKEN_ERROR_TIMEOUT: {
                    // Abort. If reqChannelMsg is invalid.
                    if (message.obj == null) {
                        MessageLog.e("[IdleState] processMessage. Invalid reqChannelMsg.", TAG);
                        return;
                    }

                    final ChannelMessage channelMsg = (ChannelMessage) message.obj;
                    final long reqId = channelMsg.getReqId();
                    final MessagePayload.Type channelMsgType = channelMsg.getType();

                    // Check and remove reqId key in reqQueue.
                    final ChannelRequest channelRequest = mRequestQueue.timeout(reqId, channelMsgType);

                    // If already received response from server, just ignore it.
                    if (channelRequest == null) {
                        MessageLog.i("[IdleState] processMessage. Ignore message.", TAG);
                        return;
                    }

                    final String errMsg = "Timed out for reqId: " + reqId;

                    MessageLog.e("[IdleState] processMessage. " + errMsg + ", reqChannelMsgType: " + channelMsgType, TAG);

                    final Message msg = Message.obtain(mUiHandler);
                    msg.what = DELIVERY_REQ_ERROR;

                    final Bundle b = new Bundle();
                    // The result message includes the reqId of the request that timed out.
                    b.putInt(KEY_RESULT_CODE, 11001);
                    b.putString(KEY_RESULT_MSG, errMsg);
                    b.putParcelable(KEY_REQUEST_CHANNEL_MESSAGE, channelMsg);
                    b.putParcelable(KEY_USER_DATA, channelRequest.getUserData());
                    msg.setData(b);
                    mUiHandler.sendMessage(msg);
                }
                break;

                case TOKEN_ERROR_FAILED_TO_READ: {
                    // A read loop that stopped while the socket is still open (for example after
                    // an invalid frame) leaves the queue untouched. Queued requests fail with
                    // 60001 only once the socket is gone.
                    if ((mSocket.isConnected()) && (mSocket.isClosed() == false)) {
                        MessageLog.e("[IdleState] processMessage. Channel is still connected.", TAG);
                        return;
                    }

                    rejectRequestInQueue(60001, "Failed to read payload.");
                }
                break;

                default:
                    MessageLog.i("[IdleState] processMessage. Ignore message.", TAG);
                    break;
            }
        }
    }

    /**
     * Tries the primary proxy and then the secondary one, both on the socket thread. Success moves
     * to ChannelAuthState. A failure or the 30-second timer moves back to IdleState and fails the
     * deferred writes with 60001.
     */
    private class ConnectState extends HandlerState {
        private String mResultMsg = null;

        private ConnectState() {
            super(ConnectState.class.getSimpleName());
        }

        @Override
        protected void enter(final Message message) {
            MessageLog.i("[ConnectState] enter. message.what: " + ConvertToString(message.what), TAG);

            // The timer starts together with the first connect attempt. On success it keeps
            // running into ChannelAuthState.
            connect(TOKEN_REQ_CONNECT_PRIMARY, mPrimaryProxy);

            // Start timer for initializing this channel.
            final Message timeoutMessage = mStateHandler.obtainMessage(TOKEN_ERROR_TIMEOUT_TO_INITIALIZE_CHANNEL);
            final int timeout = 30 * 1000; // 30 seconds
            mStateHandler.sendMessageDelayed(timeoutMessage, timeout);
        }

        @Override
        protected void exit(final Message message) {
            MessageLog.i("[ConnectState] exit. message.what: " + ConvertToString(message.what), TAG);

            // Nothing to reject if the channel is connected.
            if ((mSocket.isConnected() == true) && (mSocket.isClosed() == false)) {
                mResultMsg = null;
                return;
            }

            // Remove timeout message.
            mStateHandler.removeMessages(TOKEN_ERROR_TIMEOUT_TO_INITIALIZE_CHANNEL);

            // Delete all deferred messages in this connectState.
            final ArrayList<Message> deferredMessages = mStateHandler.removeDeferredMessagesAll();

            // Abort. If deferredMessages are none.
            if (deferredMessages == null) {
                mResultMsg = null;
                return;
            }

            // Notify all deferred messages that connect failed.
            for (Message deferredMessage : deferredMessages) {
                if (deferredMessage == null) {
                    continue;
                }

                if (deferredMessage.what != TOKEN_REQ_WRITE) {
                    continue;
                }

                // Abort. If reqChannelMsg is invalid.
                if (deferredMessage.obj == null) {
                    MessageLog.e("[ConnectState] exit. Invalid reqChannelMsg.", TAG);
                    mListener.onError();
                    continue;
                }

                final ChannelMessage reqChannelMsg = (ChannelMessage) deferredMessage.obj;

                // Go to UI Thread.
                final Message msg = Message.obtain(mUiHandler);
                msg.what = DELIVERY_REQ_CONNECT_FAIL;

                final Bundle b = new Bundle();
                b.putInt(KEY_RESULT_CODE, 60001);
                // mResultMsg was set by the processMessage branch that moved back to IdleState,
                // for example "Timed out to connect ProxyServer.". It is reset at the end of exit
                // so a later failure does not reuse it.
                b.putString(KEY_RESULT_MSG, mResultMsg);
                b.putParcelable(KEY_REQUEST_CHANNEL_MESSAGE, reqChannelMsg);
                // The caller's bundle from send() travels as the deferred message's data.
                b.putParcelable(KEY_USER_DATA, deferredMessage.getData());
                msg.setData(b);
                mUiHandler.sendMessage(msg);
            }

            mResultMsg = null;
        }

        @Override
        protected void processMessage(final Message message) {
            MessageLog.i("[ConnectState] processMessage. message.what: " + ConvertToString(message.what), TAG);

            switch (message.what) {
                case TOKEN_REQ_CONNECT_PRIMARY:
                case TOKEN_REQ_CONNECT_SECONDARY: {
                    // Success is judged from the socket's state, not only from the token that came
                    // back.
                    if ((mSocket.isConnected() == false) || (mSocket.isClosed() == true)) {
                        mResultMsg = "Failed to connect ProxyServer.";
                        MessageLog.e("[ConnectState] processMessage. " + mResultMsg, TAG);
                        mStateHandler.transTo(mIdleState);
                        return;
                    } else {
                        MessageLog.i("[ConnectState] processMessage. Succeeded to connect ProxyServer.", TAG);
                    }

                    mStateHandler.transTo(mChannelAuthState);
                }
                break;

                // connect() quits the previous socket thread and starts a new one. A timeout or
                // refusal on the secondary returns TOKEN_ERROR instead of trying again, so at most
                // two addresses are tried.
                case TOKEN_ERROR_BUT_TRY_SECONDARY: {
                    MessageLog.e("[ConnectState] processMessage. Try to connect secondary ProxyServer.", TAG);
                    connect(TOKEN_REQ_CONNECT_SECONDARY, mSecondaryProxy);
                }
                break;

                case TOKEN_ERROR_TIMEOUT_TO_INITIALIZE_CHANNEL: {
                    mResultMsg = "Timed out to connect ProxyServer.";
                    MessageLog.e("[ConnectState] processMessage. " + mResultMsg, TAG);
                    mStateHandler.transTo(mIdleState);
                }
                break;

                case TOKEN_ERROR: {
                    mResultMsg = "Failed to connect ProxyServer.";
                    MessageLog.e("[ConnectState] processMessage. " + mResultMsg, TAG);
                    mStateHandler.transTo(mIdleState);
                }
                break;

                // Requests and other tokens that arrive during the connect are held back. exit
                // fails the held writes if the connect does not succeed.
                default:
                    mStateHandler.deferMessage(message);
                    break;
            }
        }
    }

    /**
     * Sends a channel-auth request tagged with a fresh reqId and waits for the matching reply,
     * decrypted with the auth cipher. Result 1000 sets the authentication flag. Result 2001 may
     * reconnect after a token refresh. Any other outcome returns to IdleState, and exit then fails
     * the deferred writes with 60002.
     */
    private class ChannelAuthState extends HandlerState {
        private long mReqId = -1;
        private String mResultMsg = null;
        private boolean mReconnect = false;

        private ChannelAuthState() {
            super(ChannelAuthState.class.getSimpleName());
        }

        @Override
        protected void enter(final Message message) {
            MessageLog.i("[ChannelAuthState] enter. message.what: " + ConvertToString(message.what), TAG);

            // Send ChannelAuthRequest to Server.
            mReqId = System.nanoTime();

            // mReqId, set from System.nanoTime() just above, is the id the reply must carry. If
            // the request cannot be built and an IllegalArgumentException is thrown, the state
            // goes back to IdleState and exit fails the deferred writes.
            try {
                messageServerProtocol.sendChannelAuthRequest(ChannelSocket.this, mReqId, keySet.getChatid(), mClient);
            } catch (IllegalArgumentException e) {
                mResultMsg = e.toString();
                MessageLog.e("[ChannelAuthState] enter. " + mResultMsg, TAG);
                mStateHandler.transTo(mIdleState);
                return;
            }

            // Start timer for initializing this channel, unless one is already running.
            if (mStateHandler.hasMessages(TOKEN_ERROR_TIMEOUT_TO_INITIALIZE_CHANNEL) == false) {
                final Message timeoutMessage = mStateHandler.obtainMessage(TOKEN_ERROR_TIMEOUT_TO_INITIALIZE_CHANNEL);
                final int timeout = 30 * 1000; // 30 seconds
                mStateHandler.sendMessageDelayed(timeoutMessage, timeout);
            }
        }

        @Override
        protected void exit(final Message message) {
            MessageLog.i("[ChannelAuthState] exit. message.what: " + ConvertToString(message.what), TAG);

            // Remove previous message, TOKEN_ERROR_TIMEOUT_TO_INITIALIZE_CHANNEL.
            mStateHandler.removeMessages(TOKEN_ERROR_TIMEOUT_TO_INITIALIZE_CHANNEL);

            // Deferred messages are kept for the new connection when reconnecting.
            if (mReconnect) {
                mReconnect = false;
                mReqId = -1;
                mResultMsg = null;
                return;
            }

            // Nothing to reject if the channel is authenticated.
            if (mIsChannelAuthenticated == true) {
                mReqId = -1;
                mResultMsg = null;
                return;
            }

            // Delete all deferred messages in this ChannelAuthState.
            final ArrayList<Message> deferredMessages = mStateHandler.removeDeferredMessagesAll();

            // Abort. If deferredMessages are none.
            if (deferredMessages == null) {
                return;
            }

            // Notify all deferred messages that request error.
            for (Message deferredMessage : deferredMessages) {
                if (deferredMessage == null) {
                    continue;
                }

                if (deferredMessage.what != TOKEN_REQ_WRITE) {
                    continue;
                }

                // If. reqChannelMsg is invalid.
                if (deferredMessage.obj == null) {
                    MessageLog.e("[ChannelAuthState] exit. Invalid reqChannelMsg.", TAG);
                    mListener.onError();
                    continue;
                }

                final ChannelMessage reqChannelMsg = (ChannelMessage) deferredMessage.obj;

                // Go to UI Thread.
                final Message msg = Message.obtain(mUiHandler);
                msg.what = DELIVERY_AUTH_FAIL;

                final Bundle b = new Bundle();
                b.putInt(KEY_RESULT_CODE, 60002);
                b.putParcelable(KEY_REQUEST_CHANNEL_MESSAGE, reqChannelMsg);
                b.putParcelable(KEY_USER_DATA, deferredMessage.getData());
                msg.setData(b);
                mUiHandler.sendMessage(msg);
            }

            mReqId = -1;
            mResultMsg = null;
        }

        @Override
        protected void processMessage(final Message message) {
            MessageLog.i("[ChannelAuthState] processMessage. message.what: " + ConvertToString(message.what), TAG);

            switch (message.what) {
                case TOKEN_REQ_READ: {
                    // Abort. If payload is invalid.
                    if (message.obj == null) {
                        mResultMsg = "Invalid payload.";
                        MessageLog.e("[ChannelAuthState] processMessage. " + mResultMsg, TAG);
                        mStateHandler.transTo(mIdleState);
                        return;
                    }

                    final ChannelMessage channelMsg = MessagePayload.parse((MessagePayload) message.obj, mChannelAuthCipher);

                    // Abort. If channelMsg is invalid.
                    if (channelMsg == null) {
                        mResultMsg = "Invalid channelMsg.";
                        MessageLog.e("[ChannelAuthState] processMessage. " + mResultMsg, TAG);
                        mStateHandler.transTo(mIdleState);
                        return;
                    }

                    // Check Result. If fail to authenticate this channel.
                    final SSMGPB.ChannelAuthReply channelAuthReply = (SSMGPB.ChannelAuthReply) channelMsg.getGpbMsg();

                    // Abort. If It's not for this channel.
                    if (mReqId != channelAuthReply.getRequestId()) {
                        MessageLog.e("[ChannelAuthState] processMessage. channelAuthReply is not for this Channel." +
                                " reqId: " + channelAuthReply.getRequestId(), TAG);
                        return;
                    }

                    // Abort. If hasResult is false.
                    if (channelAuthReply.hasResult() == false) {
                        mResultMsg = "channelAuthReply has no result.";
                        MessageLog.e("[ChannelAuthState] processMessage. " + mResultMsg, TAG);
                        mStateHandler.transTo(mIdleState);
                        return;
                    }

                    // Abort. If result is invalid.
                    final SSMGPB.Result result = channelAuthReply.getResult();

                    if (result == null) {
                        mResultMsg = "channelAuthReply has null result.";
                        MessageLog.e("[ChannelAuthState] processMessage. " + mResultMsg, TAG);
                        mStateHandler.transTo(mIdleState);
                        return;
                    }

                    final int serverResultCode = result.getCode();

                    MessageLog.i("[ChannelAuthState] processMessage." +
                            " serverResultCode: " + serverResultCode +
                            ", serverResultMsg: " + result.getMsg(), TAG);

                    switch (serverResultCode) {
                        case 1000: {
                            MessageLog.i("[ChannelAuthState] processMessage." +
                                    " Succeeded to authenticate this channel.", TAG);
                            mIsChannelAuthenticated = true;
                            // post() queues a Runnable on mUiHandler. The Runnable runs directly
                            // and never reaches handleMessage, so onConnected runs on the
                            // DeliveryHandler thread after any deliveries already queued there.
                            mUiHandler.post(mListener::onConnected);
                        }
                        break;

                        case 2001: {
                            MessageLog.i("[ChannelAuthState] processMessage." +
                                    " Invalid Access Token", TAG);

                            // refreshAccessToken runs synchronously on the state thread. If it
                            // returns true, the socket is closed so the old reader's blocked read
                            // ends, and a pending read-failure token is removed. mReconnect makes
                            // exit keep the deferred messages for the new connection. If it
                            // returns false, the code falls through to IdleState with the flag
                            // still cleared, and the deferred writes fail.
                            if (mAuthorizationListener.refreshAccessToken()) {
                                try {
                                    mSocket.close();
                                    mIsChannelAuthenticated = false;
                                    mStateHandler.removeMessages(TOKEN_ERROR_FAILED_TO_READ);
                                    mReconnect = true;
                                    mStateHandler.transTo(mConnectState);
                                    return;
                                } catch (IllegalArgumentException e) {
                                    mResultMsg = e.toString();
                                    MessageLog.e("[ChannelAuthState] enter. " + mResultMsg, TAG);
                                    mStateHandler.transTo(mIdleState);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;

                        default:
                            mResultMsg = "Failed to authenticate this channel.";
                            MessageLog.e("[ChannelAuthState] processMessage. " + mResultMsg, TAG);
                            break;
                    }

                    // Every result except the reconnect path ends here. exit then checks
                    // mIsChannelAuthenticated to decide whether to keep or fail the deferred
                    // messages.
                    mStateHandler.transTo(mIdleState);
                }
                break;

                case TOKEN_ERROR: {
                    mResultMsg = "Failed to authenticate this channel.";
                    MessageLog.e("[ChannelAuthState] processMessage. " + mResultMsg, TAG);
                    mStateHandler.transTo(mIdleState);
                }
                break;

                // When a connect came first, this timer counts from ConnectState.enter, not from
                // the auth request.
                case TOKEN_ERROR_TIMEOUT_TO_INITIALIZE_CHANNEL: {
                    mResultMsg = "Timed out to authenticate this channel.";
                    MessageLog.e("[ChannelAuthState] processMessage. " + mResultMsg, TAG);
                    mStateHandler.transTo(mIdleState);
                }
                break;

                default:
                    // Requests that arrive during authentication are held back until it either
                    // succeeds or fails.
                    mStateHandler.deferMessage(message);
                    break;
            }
        }
    }

    /**
     * Does the blocking socket work on its own thread and reports each outcome to
     * mCallbackHandler, which is the state handler. The callback's what is the original token on
     * success or an error token otherwise. A read request does not return until reading fails, so
     * each instance serves one connection.
     */
    private class AsyncSocketHandler extends Handler {
        private Handler mCallbackHandler = null;

        AsyncSocketHandler(final Looper looper, final Handler callbackHandler) {
            super(looper);
            mCallbackHandler = callbackHandler;
        }

        @Override
        public void handleMessage(final Message message) {
            MessageLog.i("AsyncSocketHandler. message.what: " + ConvertToString(message.what), TAG);

            // The callback starts as a copy of the request token, and the branches overwrite it
            // with an error token. It is sent after the switch, except for unknown tokens.
            final Message callbackMessage = Message.obtain(mCallbackHandler);
            callbackMessage.what = message.what;

            switch (message.what) {
                case TOKEN_REQ_CONNECT_PRIMARY:
                case TOKEN_REQ_CONNECT_SECONDARY: {
                    // Abort. If socket is invalid.
                    if (mSocket == null) {
                        MessageLog.e("AsyncSocketHandler. Invalid Socket.", TAG);
                        callbackMessage.what = TOKEN_ERROR;
                        break;
                    }

                    // Abort. If proxy server address is invalid.
                    if (message.obj == null) {
                        MessageLog.e("AsyncSocketHandler. Invalid ProxyServer address.", TAG);
                        callbackMessage.what = TOKEN_ERROR;
                        break;
                    }

                    final InetSocketAddress address = (InetSocketAddress) message.obj;
                    MessageLog.d("AsyncSocketHandler. connect " + address.getHostName() + ":" + address.getPort(), TAG);

                    try {
                        // An existing socket is reused only while it is still connected and open,
                        // because a closed socket cannot be connected again.
                        if ((mSocket.isConnected() == false) || (mSocket.isClosed() == true)) {
                            mSocket = null;
                            mSocket = new Socket();
                        }

                        // Linger 0 makes close() reset the connection and discard unsent data
                        // instead of waiting. TCP_NODELAY sends small frames at once. Keep-alive
                        // probes the connection while it is idle.
                        mSocket.setSoLinger(true, 0);
                        mSocket.setTcpNoDelay(true);
                        mSocket.setKeepAlive(true);

                        // Connect to ProxyServer.
                        mSocket.connect(address, SOCKET_TIMEOUT);

                    } catch (final SocketTimeoutException socketTimeout) {
                        MessageLog.e("AsyncSocketHandler. " + socketTimeout, TAG);

                        if (message.what == TOKEN_REQ_CONNECT_PRIMARY) {
                            callbackMessage.what = TOKEN_ERROR_BUT_TRY_SECONDARY;
                        } else {
                            callbackMessage.what = TOKEN_ERROR;
                        }
                    } catch (final ConnectException connectException) {
                        MessageLog.e("AsyncSocketHandler. " + connectException, TAG);

                        if (message.what == TOKEN_REQ_CONNECT_PRIMARY) {
                            callbackMessage.what = TOKEN_ERROR_BUT_TRY_SECONDARY;
                        } else {
                            callbackMessage.what = TOKEN_ERROR;
                        }
                    } catch (final SocketException socketException) {
                        MessageLog.e("AsyncSocketHandler. " + socketException, TAG);
                        callbackMessage.what = TOKEN_ERROR;
                    } catch (final IllegalArgumentException argument) {
                        MessageLog.e("AsyncSocketHandler. " + argument, TAG);
                        callbackMessage.what = TOKEN_ERROR;
                    } catch (final IOException io) {
                        MessageLog.e("AsyncSocketHandler. " + io, TAG);
                        callbackMessage.what = TOKEN_ERROR;
                    }
                }
                break;

                case TOKEN_REQ_AUTHENTICATE: {
                    // Abort. If ServerMessage is invalid.
                    if (message.obj == null) {
                        MessageLog.e("AsyncSocketHandler. Invalid ServerMessage.", TAG);
                        callbackMessage.what = TOKEN_ERROR;
                        break;
                    }

                    final MessagePayload channelAuthRequest = (MessagePayload) message.obj;

                    // write() returns 0 on any failure, and then no read loop starts for this
                    // connection.
                    if (write(channelAuthRequest) == 0) {
                        MessageLog.e("AsyncSocketHandler. Failed to send ChannelAuthRequest.", TAG);
                        callbackMessage.what = TOKEN_ERROR;
                        break;
                    }
                }
                // Once the request is sent, keep reading from the channel.

                case TOKEN_REQ_READ: {
                    // Records which socket this thread reads, so authenticate() can write directly
                    // while this loop is running.
                    mReadingSocket = mSocket;
                    try {
                        // The stream belongs to whichever socket mSocket holds at this moment.
                        // Later reconnects replace mSocket, but this loop keeps reading the old
                        // socket until it fails.
                        final BufferedInputStream bufferedInputStream = new BufferedInputStream(mSocket.getInputStream());
                        MessagePayload messagePayload;
                        byte[] bytes = new byte[INPUT_BUFFER_SIZE];

                        // The loop ends only on an invalid frame (null) or an IOException. Each
                        // good frame is posted as its own TOKEN_REQ_READ message.
                        while (true) {
                            messagePayload = read(bufferedInputStream, bytes);

                            // Abort. If data from server is invalid.
                            if (messagePayload == null) {
                                MessageLog.e("AsyncSocketHandler. Invalid ServerMessage.", TAG);
                                callbackMessage.what = TOKEN_ERROR_FAILED_TO_READ;
                                break;
                            }

                            MessageLog.i("AsyncSocketHandler. serverMessage.type: " + messagePayload.getType(), TAG);

                            // Go to stateHandler.
                            final Message requestMessage = Message.obtain(mCallbackHandler);
                            requestMessage.obj = messagePayload;
                            requestMessage.what = TOKEN_REQ_READ;
                            mCallbackHandler.sendMessage(requestMessage);
                        }

                    } catch (final IOException io) {
                        MessageLog.e("AsyncSocketHandler. " + io, TAG);
                        checkAndInvalidateSocket();
                        callbackMessage.what = TOKEN_ERROR_FAILED_TO_READ;
                    }
                    // The callback then sent carries TOKEN_ERROR_FAILED_TO_READ. IdleState handles
                    // it, and the other states defer it.
                    mReadingSocket = null;
                }
                break;

                default:
                    MessageLog.e("AsyncSocketHandler. Unknown message.", TAG);
                    return;
            }

            MessageLog.i("AsyncSocketHandler. Send callback.what: " + ConvertToString(callbackMessage.what), TAG);
            mCallbackHandler.sendMessage(callbackMessage);
        }
    }

    /**
     * A static nested class, so it gets its references through the constructor. The no-argument
     * Handler constructor binds it to the Looper of the constructing thread. Replies, server
     * pushes and request errors all reach MessageServerProtocol through it.
     */
    private static class DeliveryHandler extends Handler {
        private final ChannelSocket channelSocket;
        private final MessageServerProtocol messageServerProtocol;
        private final MessageChannelListener mListener;
        private final SsfClient mClient;

        DeliveryHandler(final ChannelSocket socket, final MessageServerProtocol protocol, final MessageChannelListener listener, final SsfClient client) {
            channelSocket = socket;
            messageServerProtocol = protocol;
            mListener = listener;
            mClient = client;
        }

        @Override
        public void handleMessage(final Message message) {
            final Bundle responseData = message.getData();
            // A key that a delivery kind does not fill comes back null: pushes have no request,
            // and errors have no response.
            final ChannelMessage reqChannelMsg = responseData.getParcelable(KEY_REQUEST_CHANNEL_MESSAGE);
            final ChannelMessage resChannelMsg = responseData.getParcelable(KEY_RESPONSE_CHANNEL_MESSAGE);
            final Bundle userData = responseData.getParcelable(KEY_USER_DATA);

            switch (message.what) {
                case DELIVERY_REQ_ERROR:
                case DELIVERY_AUTH_FAIL:
                case DELIVERY_REQ_CONNECT_FAIL: {
                    // Auth failures carry no KEY_RESULT_MSG, so resultMsg is null for them.
                    final String resultMsg = responseData.getString(KEY_RESULT_MSG);
                    final int resultCode = responseData.getInt(KEY_RESULT_CODE);
                    messageServerProtocol.deliverRequestError(mListener, reqChannelMsg, resultCode, resultMsg, userData);
                }
                break;

                case DELIVERY_MESSAGE:
                    messageServerProtocol.deliverMessage(channelSocket, mListener, mClient, resChannelMsg);
                    break;

                case DELIVERY_REPLY:
                    messageServerProtocol.deliverReply(mListener, mClient, reqChannelMsg, resChannelMsg, userData);
                    break;
            }
        }
    }

    /**
     * Use this method if you want to send request message with SSM payload & get response from server.
     *
     * @param requestChannelMsg
     * @param replyType
     */
    public void send(final ChannelMessage requestChannelMsg, final MessagePayload.Type replyType,
                     final Bundle userData, final int timeoutInSeconds) {
        // Abort. If reqChannelMsg is invalid.
        if (requestChannelMsg == null) {
            throw new IllegalArgumentException("Invalid reqChannelMsg.");
        }

        // Abort. If replyChannelMsgType is invalid
        if (replyType == null) {
            throw new IllegalArgumentException("Invalid replyChannelMsgType.");
        }

        // Only builds and posts the message on the caller's thread, and all the work happens on
        // the state thread. A timeout of 0 or less means IdleState uses its 30-second default.
        final Message message = mStateHandler.obtainMessage();
        message.what = TOKEN_REQ_WRITE;
        message.obj = requestChannelMsg;
        message.arg1 = replyType.getValue();
        message.arg2 = timeoutInSeconds;

        // Without a caller bundle, getData() on the state thread returns an empty Bundle, which is
        // then passed on as the user data.
        if (userData != null) {
            message.setData(userData);
        }

        mStateHandler.sendMessage(message);
    }

    /**
     * Use this method if you want to send message with SSM payload.
     *
     * @param channelMsg
     */
    public void send(final ChannelMessage channelMsg) {
        // Abort. If channelMsg is invalid.
        if (channelMsg == null) {
            throw new IllegalArgumentException("Invalid channelMsg.");
        }

        // A negative arg1 means no reply is expected.
        final Message msg = Message.obtain(mStateHandler);
        msg.what = TOKEN_REQ_WRITE;
        msg.obj = channelMsg;
        msg.arg1 = -1;
        // Goes through the same state handler as a send with a reply, so this write also waits
        // behind connect and authentication when the channel is down.
        mStateHandler.sendMessage(msg);
    }

    /**
     * Replaces only the regular cipher and the stored key set. The auth cipher stays as built in
     * the constructor, and the next ChannelAuthState uses the new chat id. mCipher takes the
     * result of AesCipher.get even when it is null, and true is returned only when it is non-null.
     */
    public boolean updateKey(final KeySet set) {
        boolean isSuccess = false;
        mCipher = AesCipher.get(set.getKey());

        if (mCipher != null) {
            isSuccess = true;
        }

        keySet = set;

        return isSuccess;
    }

    /**
     * Closes the socket first, which ends a blocked read, and then quits both Loopers. Messages
     * still queued on them are discarded, and no error is delivered for them.
     */
    public boolean shutDown() {
        final boolean isClosed = close();
        closeHandlerThreads();
        return isClosed;
    }
}
