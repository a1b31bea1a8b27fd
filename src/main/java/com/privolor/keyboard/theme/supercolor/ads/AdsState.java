package com.privolor.keyboard.theme.supercolor.ads;

/**
 * App-wide ad state the home screen consults: while the overlay request is suppressed, the startup chain does not
 * open the overlay-permission settings.
 */
public class AdsState {
    private static final AdsState INSTANCE = new AdsState();

    public volatile boolean suppressOverlayRequest;

    public static AdsState get() {
        return INSTANCE;
    }
}
