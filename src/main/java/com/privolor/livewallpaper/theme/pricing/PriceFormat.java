package com.privolor.livewallpaper.theme.pricing;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Currency;

/**
 * Store prices come in micros (millionths of the currency unit).
 */
public class PriceFormat {

    public static BigDecimal fromMicros(long micros) {
        return BigDecimal.valueOf(micros, 6);
    }

    /**
     * Two decimals, rounded half up: 5.499 gives "5.50".
     */
    public static String format2(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * The currency's symbol before the amount ("$5.50"); an unknown code is written out ("XYZ 5.50").
     */
    public static String prefixCurrency(String amount, String currencyCode) {
        try {
            return Currency.getInstance(currencyCode).getSymbol() + amount;
        } catch (IllegalArgumentException | NullPointerException e) {
            return currencyCode + " " + amount;
        }
    }
}
