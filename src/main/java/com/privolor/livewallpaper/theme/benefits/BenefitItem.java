/*
 * Plain holder pairing a benefit title with its icon drawable resource.
 */
package com.privolor.livewallpaper.theme.benefits;

public class BenefitItem {
    public String title;
    public int iconRes;

    BenefitItem(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }
}
