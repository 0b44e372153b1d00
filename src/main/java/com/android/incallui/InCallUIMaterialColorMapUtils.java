package com.android.incallui;

import android.content.res.Resources;
import android.telecom.PhoneAccount;

import com.android.contacts.common.util.MaterialColorMapUtils;

/**
 * The call screen's colours for a phone account's highlight colour; an account without one gets
 * the screen's own theme colours.
 */
public class InCallUIMaterialColorMapUtils extends MaterialColorMapUtils {
    public InCallUIMaterialColorMapUtils(Resources resources) {
        super(resources);
    }

    @Override
    public MaterialPalette calculatePrimaryAndSecondaryColor(int color) {
        if (color == PhoneAccount.NO_HIGHLIGHT_COLOR) {
            return new MaterialPalette(mResources.getColor(R.color.primary_color),
                    mResources.getColor(R.color.sec_incall_color_primary_dark));
        }
        return super.calculatePrimaryAndSecondaryColor(color);
    }
}
