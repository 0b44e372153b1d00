/*
 * Builds a java.text DecimalFormat from one RecommendSticker's currency settings: grouping,
 * fraction digits, where the currency unit goes, and the separators. All of it is applied once, in
 * the constructor.
 */
package com.android.incallui.agif.recommendsticker.model;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class CurrencyFormat extends DecimalFormat {
    public CurrencyFormat(RecommendSticker app) {
        initFromRecommendSticker(app);
    }

    private void initFromRecommendSticker(RecommendSticker app) {
        setGroupingUsed(app.isCurrencyUnitDivision());

        // With no penny unit, both fraction limits are zero, so amounts print as whole units.
        // Otherwise the fraction limits of the default locale's pattern stay in force.
        if (!app.isCurrencyUnitHasPenny()) {
            setMinimumFractionDigits(0);
            setMaximumFractionDigits(0);
        }

        String isCurrencyUnitPrecedesString = app.getCurrencyUnitPrecedes();
        String currencyUnit = app.getCurrencyUnit();

        // "0" places the currency unit after the amount, anything else before it
        if ("0".equals(isCurrencyUnitPrecedesString)) {
            setPositiveSuffix(currencyUnit);
        } else {
            setPositivePrefix(currencyUnit);
        }

        String digitGroupingSymbol = app.getDigitGroupingSymbol();
        String decimalSymbol = app.getDecimalSymbol();
        // The symbols start from the default locale. Only the first character of a non-empty
        // symbol string replaces that separator, so a null or empty string keeps the locale's
        // separator.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        if (!TextUtils.isEmpty(decimalSymbol)) {
            symbols.setDecimalSeparator(decimalSymbol.charAt(0));
        }
        if (!TextUtils.isEmpty(digitGroupingSymbol)) {
            symbols.setGroupingSeparator(digitGroupingSymbol.charAt(0));
        }
        setDecimalFormatSymbols(symbols);


    }

}
