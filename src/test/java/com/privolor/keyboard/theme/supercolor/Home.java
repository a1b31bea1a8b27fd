/*
 * Shared helpers for the home screen tests. start sets up the content server and records policy
 * consent. launch builds MainActivity through setup. mainScreenController launches with the
 * startup ad skipped and polls with await until isMainScreen sees the loading views gone.
 * installStore and installKeyboard register activities in the shadow package manager, so market
 * links and the keyboard app resolve.
 */
package com.privolor.keyboard.theme.supercolor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import com.privolor.diamond.live.wallpaper.R;
import com.privolor.keyboard.theme.utils.AppConstants;
import com.privolor.keyboard.theme.utils.ConsentHelper;

import contentserver.ContentServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.function.BooleanSupplier;

/**
 * What the home-screen tests share: the content server, a launch, and waiting
 * for the screen the startup chain ends on.
 */
final class Home {
    static final String KEYBOARD = "com.privolor.keyboard";
    static ContentServer server;

    static Application start(boolean policyAccepted) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Started only while the static field is null, then reused with its URL; nothing here
        // stops it.
        if (server == null) {
            server = new ContentServer(ContentServer.DEFAULT_DATA);
            AppConstants.apiBaseUrl = server.start();
        }
        // Stored before any launch, so the startup chain that follows sees the given consent.
        ConsentHelper.setPolicyAccepted(app, policyAccepted);
        return app;
    }

    static ActivityController<MainActivity> launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
    }

    /** A launch that skips the startup ad, as the call-end screen's does, and waits for the main screen. */
    static MainActivity mainScreen() {
        return mainScreenController().get();
    }

    static ActivityController<MainActivity> mainScreenController() {
        ActivityController<MainActivity> controller = launch(new Intent().putExtra("extra_skip_startup_ad", true));
        await(() -> isMainScreen(controller.get()));
        return controller;
    }

    static boolean isMainScreen(MainActivity home) {
        View loading = home.findViewById(R.id.loadingScreen);
        // loadingScreen may be missing from the layout, and a null counts as gone.
        // main_loading_overlay must be present.
        return home.findViewById(R.id.main_loading_overlay).getVisibility() == View.GONE
                && (loading == null || loading.getVisibility() == View.GONE);
    }

    static void await(BooleanSupplier condition) {
        // Up to 300 polls of 50 ms, about 15 seconds, each first draining the main looper so work
        // posted from other threads can run. The final idle and check let a condition met during
        // the last sleep still pass.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An app that opens market links (the store) and the keyboard app, as the device would have them. */
    static void installStore() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName store = new ComponentName("com.android.vending", "Store");
        pm.addActivityIfNotPresent(store);
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addCategory(Intent.CATEGORY_DEFAULT);
        market.addDataScheme("market");
        pm.addIntentFilterForActivity(store, market);
    }

    static void installKeyboard() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName keyboard = new ComponentName(KEYBOARD, KEYBOARD + ".Main");
        pm.addActivityIfNotPresent(keyboard);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(keyboard, launcher);
    }
}
