package com.android.incallui.rtt;

import android.text.Editable;
import android.text.method.DialerKeyListener;
import android.view.KeyEvent;
import android.view.View;

import com.android.incallui.Log;
import com.android.incallui.RTTPresenter;
import com.android.incallui.UiAdapter;

public class RTTDTMFKeyListener extends DialerKeyListener {
    public final char[] DTMF_CHARACTERS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '#', '*', ' '};

    @Override
    protected char[] getAcceptedChars() {
        return this.DTMF_CHARACTERS;
    }

    private boolean isAcceptableModifierKey(int keyCode) {
        boolean isModifierKey = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_ALT_LEFT:
            case KeyEvent.KEYCODE_ALT_RIGHT:
            case KeyEvent.KEYCODE_SHIFT_LEFT:
            case KeyEvent.KEYCODE_SHIFT_RIGHT:
                isModifierKey = true;
                break;
            default:
                isModifierKey = false;
                break;
        }
        return isModifierKey;
    }

    private char lookup(KeyEvent event) {
        int meta = event.getMetaState();
        char number = event.getNumber();
        if ((meta & (KeyEvent.META_SHIFT_ON|KeyEvent.META_ALT_ON)) != 0 || number == '\u0000') {
            char match = event.getMatch(getAcceptedChars(), meta);
            if (match != '\u0000') {
                number = match;
            }

        }
        return number;
    }

    @Override
    public boolean backspace(View view, Editable content, int keyCode, KeyEvent event) {
        return false;
    }

    boolean isKeyEventAcceptable(KeyEvent event) {
        return ok(getAcceptedChars(), lookup(event));
    }

    public boolean onKeyDown(KeyEvent event) {
        char c = lookup(event);
        Log.d(this, "DTMFKeyListener.onKeyDown: event '" + c + "'");
        if(event.getRepeatCount() == 0 && c != 0) {
            if(ok(this.getAcceptedChars(), c)) {
                Log.d(this, "DTMFKeyListener reading \'"+c+"\' from input.");
                RTTPresenter rttPresenter = UiAdapter.getInstance().getRTTPresenter();
                if (rttPresenter != null) {
                    rttPresenter.processDtmf(c);
                }
                return true;
            } else {
                Log.d(this, "DTMFKeyListener rejecting \'"+c+"\' from input.");
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean onKeyDown(View view, Editable content, int keyCode, KeyEvent event) {
        Log.d(this, "onKeyDown: event-" + lookup(event));
        char c = (char)this.lookup(event, content);
        if(event.getRepeatCount() == 0 && super.onKeyDown(view, content, keyCode, event)) {
            if(ok(this.getAcceptedChars(), c)) {
                Log.d(this, "DTMFKeyListener reading \'"+c+"\' from input.");
                RTTPresenter rttPresenter = UiAdapter.getInstance().getRTTPresenter();
                if (rttPresenter != null) {
                    rttPresenter.processDtmf(c);
                }
            } else {
                Log.d(this, "DTMFKeyListener rejecting \'"+c+"\' from input.");
            }

            return true;
        } else {
            return false;
        }
    }

    public boolean onKeyUp(KeyEvent event) {
        boolean handled = false;
        if(event == null) {
            return true;
        } else {
            char c = this.lookup(event);
            Log.d(this, "DTMFKeyListener.onKeyUp: event \'" + c + "\'");
            if(ok(this.getAcceptedChars(), c)) {
                handled = true;
                Log.d(this, "Stopping the tone for \'"+ c +"\'");
                RTTPresenter rttPresenter = UiAdapter.getInstance().getRTTPresenter();
                if (rttPresenter != null) {
                    rttPresenter.stopDtmf();
                }
            }
            return handled;
        }
    }

    @Override
    public boolean onKeyUp(View view, Editable content, int keyCode, KeyEvent event) {
        Log.d(this, "onKeyUp: event-" + lookup(event));
        super.onKeyUp(view, content, keyCode, event);
        char c = (char)lookup(event, content);
        boolean handled = false;
        if(ok(getAcceptedChars(), c)) {
            handled = true;
            Log.d(this, "Stopping the tone for \'"+ c +"\'");
            RTTPresenter rttPresenter = UiAdapter.getInstance().getRTTPresenter();
            if (rttPresenter != null) {
                rttPresenter.stopDtmf();
            }
        }
        return handled;
    }
}
