/*
 * Collects special text and image views by view id and turns their end-call state on when the end
 * animation runs and off when it is reverted. Views enter through putTextView and putImageView and
 * leave through the remove methods; only SecCallTextView and SecCallImageView instances are kept.
 * clear() nulls both maps, after which every method finds them null and does nothing.
 */
package com.android.incallui.anim;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.incallui.widget.SecCallImageView;
import com.android.incallui.widget.SecCallTextView;

import java.util.concurrent.ConcurrentHashMap;

public class CallCardCommonViewElement extends AnimationElementAdapter {

    /**
     * The initial value is always replaced by the constructor argument, which getElementId
     * returns.
     */
    private int mAnimationElementIds = AnimationElementIds.VOICE_CALL_CARD_COMMON;

    /**
     * Keyed by View id; the first view put under an id stays until it is removed.
     */
    private ConcurrentHashMap<Integer, SecCallTextView> mSecCallTextViews =
            new ConcurrentHashMap<>();

    private ConcurrentHashMap<Integer, SecCallImageView> mSecCallImageViews =
            new ConcurrentHashMap<>();

    public CallCardCommonViewElement(int elementIds) {
        mAnimationElementIds = elementIds;
    }

    @Override
    public void animateForEnd() {

        if (mSecCallTextViews != null && mSecCallTextViews.size() > 0) {
            for (SecCallTextView view : mSecCallTextViews.values()) {
                if (view != null) {
                    view.setEndCallState(true);
                }
            }
        }

        if (mSecCallImageViews != null && mSecCallImageViews.size() > 0) {
            for (SecCallImageView view : mSecCallImageViews.values()) {
                if (view != null) {
                    view.setEndCallState(true);
                }
            }
        }
    }

    @Override
    public void clear() {
        // Setting the maps to null rather than only emptying them makes later put calls no-ops, so
        // the element cannot collect views again after clear.
        if (mSecCallTextViews != null) {
            mSecCallTextViews.clear();
            mSecCallTextViews = null;
        }

        if (mSecCallImageViews != null) {
            mSecCallImageViews.clear();
            mSecCallImageViews = null;
        }
    }

    @Override
    public int getElementId() {
        return mAnimationElementIds;
    }

    /**
     * Ignores null, views with no id and image views that are not SecCallImageView; putIfAbsent
     * keeps the existing entry, so a second view with an id already stored is dropped.
     */
    public void putImageView(ImageView view) {
        if (view == null || view.getId() == View.NO_ID) {
            return;
        }

        if (view instanceof SecCallImageView) {
            if (mSecCallImageViews != null) {
                mSecCallImageViews.putIfAbsent(view.getId(), (SecCallImageView) view);
            }
        }
    }

    public void putTextView(TextView view) {
        if (view == null || view.getId() == View.NO_ID) {
            return;
        }

        if (view instanceof SecCallTextView) {
            if (mSecCallTextViews != null) {
                mSecCallTextViews.putIfAbsent(view.getId(), (SecCallTextView) view);
            }
        }
    }

    /**
     * Removes whatever view is stored under this view's id, even a different instance with the
     * same id.
     */
    public void removeImageView(ImageView view) {
        if (view == null || view.getId() == View.NO_ID) {
            return;
        }

        if (mSecCallImageViews != null && mSecCallImageViews.size() > 0) {
            if (mSecCallImageViews.containsKey(view.getId())) {
                mSecCallImageViews.remove(view.getId());
            }
        }
    }

    public void removeTextView(TextView view) {
        if (view == null || view.getId() == View.NO_ID) {
            return;
        }

        if (mSecCallTextViews != null && mSecCallTextViews.size() > 0) {
            if (mSecCallTextViews.containsKey(view.getId())) {
                mSecCallTextViews.remove(view.getId());
            }
        }
    }

    /**
     * Mirror of animateForEnd: each stored view's end-call state is set back to false.
     */
    @Override
    public void revertForEnd() {
        if (mSecCallTextViews != null && mSecCallTextViews.size() > 0) {
            for (SecCallTextView view : mSecCallTextViews.values()) {
                if (view != null) {
                    view.setEndCallState(false);
                }
            }
        }

        if (mSecCallImageViews != null && mSecCallImageViews.size() > 0) {
            for (SecCallImageView view : mSecCallImageViews.values()) {
                if (view != null) {
                    view.setEndCallState(false);
                }
            }
        }
    }

}
