/*
 * Keeps the ordered list of RTT chat bubbles and turns text streams into edits on those bubbles.
 * Remote characters enter through onRttEvent, which appends to, trims, closes or removes the
 * newest remote bubble still marked real-time, or opens a new one. Local input enters through
 * sendText, which compares the previous and current input text, sends the difference to the
 * network through RttController as characters and backspaces, and mirrors the input into the
 * newest local real-time bubble. A bubble stays real-time until a close condition is met (a GA/SK
 * suffix or a carrier-specific end marker) or updateMyRTTMessage/updateTheirRTTMessage clears the
 * flag. Most changes are reported through RttController.getInstance().onRttDataSetChanged() so the
 * view can refresh, and the RTTUtil timers are started, refreshed or reset at the same points.
 */
package com.android.incallui.rtt;

import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatMessageList {
    /**
     * Backing list in display order; every position used by the find methods, getItem and remove
     * is an index into it.
     */
    private final List<ChatMessage> chatMessages = new ArrayList<>();
    /**
     * Previous incoming chunk, tracked only under att_volte_ui so that an LF arriving right after
     * a CR can be dropped and CR LF counts as one line break.
     */
    private String mPrevRttMsg = null;
    /**
     * Id counter for bubbles created here; the pre-increment makes the first id 1. Ids of messages
     * passed to the constructor or to add are not taken into account.
     */
    private long idCount = 0;

    /**
     * Copies the given messages into the owned list; a null argument leaves the list empty.
     */
    public ChatMessageList(List<ChatMessage> chatMessages) {
        if (chatMessages != null) {
            this.chatMessages.clear();
            this.chatMessages.addAll(chatMessages);
        }
    }

    /**
     * New bubbles always start as real-time and are stamped with the current date and time in the
     * default locale format.
     */
    private void addNewMessage(String msg, boolean isMe) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setMe(isMe);
        chatMessage.setRealTime(true);
        chatMessage.setMessage(msg);
        chatMessage.setDate(DateFormat.getDateTimeInstance().format(new Date()));
        chatMessage.setId(++idCount);
        add(chatMessage);
    }

    public void add(ChatMessage chatMessage) {
        chatMessages.add(chatMessage);
    }

    public void add(List<ChatMessage> chatMessages) {
        this.chatMessages.addAll(chatMessages);
    }

    public void clear() {
        chatMessages.clear();
    }

    /**
     * Scans backwards for the newest local bubble and returns its index only if that bubble is
     * still real-time, otherwise -1. Newer remote bubbles do not stop the scan. Example: [them,
     * me(real-time), them] returns 1, while [me(closed), them] returns -1.
     */
    public int findMyLastRealTimePosition() {
        int lastPosition = getCount() - 1;

        while (lastPosition >= 0) {
            if (getItem(lastPosition) != null && getItem(lastPosition).getIsme()) {
                break;
            }
            lastPosition -= 1;
        }
        if (lastPosition != -1) {
            if (getItem(lastPosition) != null && getItem(lastPosition).getIsme()) {
                if (getItem(lastPosition).getRealTime()) {
                    return lastPosition;
                }
            }
        }
        lastPosition = -1;
        return lastPosition;
    }

    /**
     * Returns the index of the newest remote bubble whether it is open or closed, or -1 if there
     * is none.
     */
    int findTheirLastPosition() {
        int lastPosition = getCount() - 1;

        while (lastPosition >= 0) {
            if (getItem(lastPosition) != null && !getItem(lastPosition).getIsme()) {
                break;
            }
            lastPosition -= 1;
        }
        if (lastPosition != -1) {
            if (getItem(lastPosition) != null && getItem(lastPosition).getIsme()) {
                lastPosition = -1;
            }
        }
        return lastPosition;
    }

    /**
     * Remote counterpart of findMyLastRealTimePosition: returns the newest remote bubble's index
     * only while it is still real-time, otherwise -1.
     */
    int findTheirLastRealTimePosition() {
        int lastPosition = getCount() - 1;

        while (lastPosition >= 0) {
            if (getItem(lastPosition) != null && !getItem(lastPosition).getIsme()) {
                break;
            }
            lastPosition -= 1;
        }
        if (lastPosition != -1) {
            if (getItem(lastPosition) != null && !getItem(lastPosition).getIsme()) {
                if (getItem(lastPosition).getRealTime()) {
                    return lastPosition;
                }
            }
        }
        lastPosition = -1;
        return lastPosition;
    }

    public int getCount() {
        return chatMessages != null ? chatMessages.size() : 0;
    }

    /**
     * Relies on ArrayList.get, so a position outside 0..getCount()-1 throws
     * IndexOutOfBoundsException.
     */
    public ChatMessage getItem(int position) {
        return chatMessages != null ? chatMessages.get(position) : null;
    }

    /**
     * The id is simply the position, so it changes when an earlier bubble is removed.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the live backing list, so changes made through it change this list.
     */
    List<ChatMessage> getMsgs() {
        return chatMessages;
    }

    /**
     * Applies one incoming chunk. It returns false only when the chunk is dropped (an LF after a
     * CR, or a delete with no remote bubble) and true otherwise.
     */
    boolean onRttEvent(String msg) {
        boolean output = false;
        Log.d(this, "processOnRttEvent: msg: " + msg);
        // Under att_volte_ui, LF or U+2028 is the done key and becomes the "\f" close marker,
        // unless it follows a CR, in which case it is ignored. A CR is displayed as "\n". Example:
        // "\r" is appended as "\n", and the "\n" that follows is dropped.
        if(InCallUIFeature.hasFeature("att_volte_ui")) {
            if (msg.equals("\n") || msg.equals("\u2028")) {
                if (mPrevRttMsg != null && mPrevRttMsg.equals("\r")) {
                    Log.d(this, "ignore LF");
                    mPrevRttMsg = null;
                    return output;
                }
                msg = "\f";
                Log.d(this, "Done press received");
            }
            // Stored before the CR-to-LF conversion so the next call can still see the "\r".
            mPrevRttMsg = msg;
            if (msg.equals("\r")) {
                msg = "\n";
            }
        }
        // Both indices are taken before any edit, so they refer to the list as it was when the
        // chunk arrived.
        int theirLastRealTimePosition = findTheirLastRealTimePosition();
        int theirLastPosition = findTheirLastPosition();
        if (theirLastRealTimePosition != -1) {
            ChatMessage chatMessage = getItem(theirLastRealTimePosition);
            if (chatMessage != null) {
                Log.d(this, "chatMessage.getMessage()= " + chatMessage.getMessage());
                // "\b" removes the last character and "\t" removes the whole open bubble. A "\b"
                // on a single-character bubble removes the bubble instead of leaving it empty.
                // Example: "hi" becomes "h", then a second "\b" removes the bubble.
                if (msg.equals("\b") || msg.equals("\t")) {
                    int length = chatMessage.getMessage().length();
                    Log.d(this, "chatMessage length= " + length);
                    if (length > 1 && !msg.equals("\t")) {
                        String set_msg = chatMessage.getMessage().substring(0, length - 1);
                        Log.d(this, "set_msg= " + set_msg);
                        chatMessage.setMessage(set_msg);
                    } else {
                        remove(theirLastRealTimePosition);
                        RTTUtil.resetRttTimer(1);
                        RttController.getInstance().onRttDataSetChanged();
                        return true;
                    }
                } else if(!((InCallUIFeature.hasFeature("att_volte_ui") && msg.equals("\f")) ||
                        (InCallUIFeature.hasFeature("tmo_volte_ui") && msg.equals("\r")))) {
                    // Carrier close markers ("\f" under att, "\r" under tmo) are not appended, so
                    // they never appear in the bubble text.
                    chatMessage.setMessage(chatMessage.getMessage() + msg);
                }
                RTTUtil.startRttTimer(0);
                RTTUtil.refreshRttTimer(1);
                String shownMsg = chatMessage.getMessage();
                // Default carriers close a bubble when its text ends in " GA ", " SK " or " SKSK
                // "; tmo closes on CR and att on the mapped "\f". Clearing real-time means the
                // next remote chunk opens a new bubble.
                if ((!InCallUIFeature.hasFeature("att_volte_ui") &&
                        !InCallUIFeature.hasFeature("tmo_volte_ui") &&
                        (shownMsg.endsWith(" GA ") ||
                                shownMsg.endsWith(" SK ") ||
                                shownMsg.endsWith(" SKSK "))) ||
                        (InCallUIFeature.hasFeature("tmo_volte_ui") && msg.equals("\r")) ||
                        (InCallUIFeature.hasFeature("att_volte_ui") && msg.equals("\f"))) {
                    RTTUtil.resetRttTimer(1);
                    chatMessage.setRealTime(false);
                    Log.d(this, "bubble completed, message: "+chatMessage.getMessage());
                }
                RttController.getInstance().onRttDataSetChanged();
            }
        } else if (msg.equals("\b") || msg.equals("\t")) {
            // With no open remote bubble, a delete acts on the newest closed remote bubble and
            // edits it without reopening it.
            if (theirLastPosition == -1) {
                Log.d(this, "discard string delete for empty string");
                return output;
            }
            ChatMessage chatMessage = getItem(theirLastPosition);
            int length = chatMessage.getMessage().length();
            if (length <= 1 || msg.equals("\t")) {
                remove(theirLastPosition);
                RTTUtil.resetRttTimer(1);
                RttController.getInstance().onRttDataSetChanged();
                return true;
            } else {
                String set_msg = chatMessage.getMessage().substring(0, length - 1);
                Log.d(this, "set_msg= " + set_msg);
                chatMessage.setMessage(set_msg);
                RTTUtil.startRttTimer(0);
                RTTUtil.refreshRttTimer(1);
                RttController.getInstance().onRttDataSetChanged();
            }
        } else if (InCallUIFeature.hasFeature("att_volte_ui") && msg.equals("\f")) {
            // A close marker with no open bubble creates nothing and still returns true.
            Log.d(this, "no open incoming bubble, close marker ignored");
        } else {
            // Any other text opens a new remote real-time bubble holding exactly this chunk.
            addNewMessage(msg, false);
            Log.d(this, "new message added: " + msg);
            RTTUtil.startRttTimer(0);
            RTTUtil.refreshRttTimer(1);
            RttController.getInstance().onRttDataSetChanged();
        }
        return true;
    }

    /**
     * Uses the int overload of List.remove, so this removes by position, not by value.
     */
    public void remove(int position) {
        chatMessages.remove(position);
    }


    /**
     * Takes the input text before and after an edit. Empty new text removes my open bubble and
     * sends one backspace per character of beforestring. Otherwise the common prefix decides which
     * backspaces and characters are sent, and the bubble is updated to the full new text.
     */
    public void sendText(String beforestring, String addedString) {
        int matchIndex = -1;
        int lastPosition = findMyLastRealTimePosition();

        if (addedString.length() == 0) {
            if (lastPosition != -1) {

                remove(lastPosition);
                RttController.getInstance().onRttDataSetChanged();

                if (beforestring != null && beforestring.length() > 0) {
                    int remove = beforestring.length();
                    for (int index = 0; index < remove; index++) {
                        RttController.getInstance().sendRttMessage("\b");
                    }
                }
            }
        } else {
            // From this point on beforestring must be non-null, because equals and length are
            // called on it.
            if ((beforestring.equals(addedString))) {
                Log.d(this, "strings are same ");
                return;
            }
            RTTUtil.startRttTimer(1);
            RTTUtil.refreshRttTimer(0);
            Log.d(this, "sendText incoming =" + addedString);
            Log.d(this, "sendText substring to display on chatbox= " + addedString.charAt(addedString.length() - 1));
            Log.d(this, "sendText (beforestring length= " + beforestring.length() +
                    "addedString length= " + addedString.length());
            int end;
            if (addedString.length() > beforestring.length()) {
                end = beforestring.length();
            } else {
                end = addedString.length();
            }
            // After the loop, matchIndex is the index of the last character of the common prefix,
            // or -1 if the first characters differ. Example: "cat" then "car" gives matchIndex 1.
            for (int index = 0; index < end; index++) {
                if (addedString.charAt(index) == beforestring.charAt(index)) {
                    matchIndex += 1;
                } else {
                    break;
                }
            }
            Log.d(this, "sendText end:" + end + "matchIndex" + matchIndex);
            // send backspace when user has pressed delete and incoming string is same as before
            // string less one character
            if ((beforestring.length() == addedString.length() + 1) &&
                    matchIndex == addedString.length() - 1) {
                RttController.getInstance().sendRttMessage("\b");
                // 1. add character(s) only or
                // 2. remove character(s) ,update character(s) and same number of allow
                // character(s) sent to network
                // 3. delete previously allowed and sent character(s) from network
            } else {
                // Single-character append. Example: "ab" then "abc" gives matchIndex 1 = 3-2, so
                // only "c" is sent. Under att, an appended "\n" is sent as "\r\n".
                if (matchIndex == addedString.length() - 2 &&
                        addedString.length() == beforestring.length() + 1) {
                    // Append the last character
                    if (InCallUIFeature.hasFeature("att_volte_ui") &&
                            addedString.substring(beforestring.length()).equals("\n")) {
                        RttController.getInstance().sendRttMessage("\r\n");
                    } else {
                        RttController.getInstance().sendRttMessage("" + addedString.substring(
                                beforestring.length()));
                    }
                } else {
                    // Erase the mismatched tail, then send the new tail

                    if (matchIndex < beforestring.length()) {
                        // One backspace for each character of beforestring after the common
                        // prefix. Example: "cat" then "car" sends 3-(1+1)=1 backspace, then "r".
                        for (int index = 0; index < beforestring.length() - (matchIndex + 1); index++) {
                            RttController.getInstance().sendRttMessage("\b");
                        }
                    }
                    RttController.getInstance().sendRttMessage("" + addedString.substring(matchIndex + 1));
                }
            }
            // Update my real-time bubble, or start a new one
            if (lastPosition != -1) {
                ChatMessage chatMessage = getItem(lastPosition);
                Log.d(this, "sendText lastPosition addedString.substring(beforestring." +
                        "length())= " + addedString);
                Log.d(this, "lastPosition" + lastPosition);
                if (chatMessage != null) {
                    if (beforestring.length() > 1 || beforestring.length() <= addedString.length()) {
                        // The bubble is given the whole current input rather than an appended
                        // piece, so it always matches the text field.
                        chatMessage.setMessage(addedString);
                    } else {
                        remove(lastPosition);
                    }
                    // For default carriers a GA/SK suffix closes my bubble, resets timer 0 and
                    // reports onMOBubbleComplete instead of a plain data-set change.
                    if ((!InCallUIFeature.hasFeature("att_volte_ui") &&
                        !InCallUIFeature.hasFeature("tmo_volte_ui") &&
                            (addedString.endsWith(" GA ") || addedString.endsWith(" SK ") ||
                                    addedString.endsWith(" SKSK ")))) {
                        Log.d(this, "sendText GA/SK detected");
                        Log.d(this, "sendText addedstring = " + addedString);
                        Log.d(this, "sendText beforestring = " + beforestring);
                        RTTUtil.resetRttTimer(0);
                        chatMessage.setRealTime(false);
                        RttController.getInstance().onMOBubbleComplete();
                    } else {
                        RttController.getInstance().onRttDataSetChanged();
                    }
                }
            } else {
                // No open local bubble, so a new one starts with the full current input.
                addNewMessage(addedString, true);
                if ((!InCallUIFeature.hasFeature("att_volte_ui") &&
                        !InCallUIFeature.hasFeature("tmo_volte_ui") &&
                            (addedString.endsWith(" GA ") ||
                            addedString.endsWith(" SK ") ||
                            addedString.endsWith(" SKSK ")))) {
                    Log.d(this, "sendText GA/SK detected");
                    // Looked up again because addNewMessage returns no index; the new bubble is
                    // the last element, local and real-time, so it is the one found.
                    lastPosition = findMyLastRealTimePosition();
                    if (lastPosition != -1) {
                        ChatMessage chatMessage = getItem(lastPosition);
                        if (chatMessage != null) {
                            RTTUtil.resetRttTimer(0);
                            chatMessage.setRealTime(false);
                            RttController.getInstance().onMOBubbleComplete();
                        }
                    }
                } else {
                    RttController.getInstance().onRttDataSetChanged();
                }
            }
        }
    }

    /**
     * Closes my open bubble, if there is one, so the next local text starts a new bubble.
     */
    public void updateMyRTTMessage() {
        int lastRealTimePosition = findMyLastRealTimePosition();
        if (lastRealTimePosition != -1) {
            ChatMessage chatMessage = getItem(lastRealTimePosition);
            if (chatMessage != null) {
                chatMessage.setRealTime(false);
            }
        }
    }

    /**
     * Closes the open remote bubble, if there is one, so the next incoming chunk starts a new
     * bubble.
     */
    public void updateTheirRTTMessage() {
        int lastRealTimePosition = findTheirLastRealTimePosition();
        if (lastRealTimePosition != -1) {
            ChatMessage chatMessage = getItem(lastRealTimePosition);
            if (chatMessage != null) {
                chatMessage.setRealTime(false);
            }
        }
    }
}
