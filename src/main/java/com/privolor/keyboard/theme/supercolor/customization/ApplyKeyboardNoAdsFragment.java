package com.privolor.keyboard.theme.supercolor.customization;

/**
 * The apply-keyboard screen for users who removed the ads: the same screen, whose native ad stays empty because
 * the ads are removed.
 */
public class ApplyKeyboardNoAdsFragment extends ApplyKeyboardFragment {
}
