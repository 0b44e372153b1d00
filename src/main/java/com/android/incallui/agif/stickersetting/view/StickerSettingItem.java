/*
 * A list row for one sticker in the sticker settings screen, showing a checkbox, a tray image, a
 * title and an artist line. Its child views are looked up once inflation finishes, and the setters
 * then update them in place.
 */
package com.android.incallui.agif.stickersetting.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.incallui.R;

public class StickerSettingItem extends RelativeLayout {
    private static final String LOG_TAG = "StickerSettingItem";
    private CheckBox mCheckBox;
    private TextView mArtist;
    private ImageView mTrayImage;
    private TextView mTitle;

    public StickerSettingItem(Context context, AttributeSet set) {
        super(context, set);
    }

    public CheckBox getCheckBox() {
        return mCheckBox;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        this.mCheckBox = (CheckBox) this.findViewById(R.id.list_check_box);
        this.mTrayImage = (ImageView) this.findViewById(R.id.list_tray_icon);
        this.mTitle = (TextView) this.findViewById(R.id.list_title);
        this.mArtist = (TextView) this.findViewById(R.id.list_artist);
    }

    public void setChecked(boolean checked) {
        mCheckBox.setChecked(checked);
        // Skips the checkbox's check animation, so a row that is rebound to a new sticker shows
        // its state at once instead of animating from the old one.
        mCheckBox.jumpDrawablesToCurrentState();
    }

    public void setShowCheckbox(int VISIBILITY) {
        mCheckBox.setVisibility(VISIBILITY);
        invalidate();
        // A relayout is requested as well as a redraw because hiding the checkbox with GONE frees
        // space that the other children may fill.
        requestLayout();
    }

    public void setStickerArtist(String artist) {
        mArtist.setText(artist);
        invalidate();
    }

    public void setStickerImage(Bitmap bitmap, int marginStart) {
        mTrayImage.setImageBitmap(bitmap);
        final MarginLayoutParams marginLayoutParams =
                (MarginLayoutParams)mTrayImage.getLayoutParams();
        // The start margin is set again on every call, so the caller decides the icon's indent
        // each time the row is bound.
        marginLayoutParams.setMarginStart(marginStart);
        mTrayImage.setLayoutParams(marginLayoutParams);
        invalidate();
    }

    public void setStickerTitle(String title) {
        mTitle.setText(title);
        invalidate();
    }
}
