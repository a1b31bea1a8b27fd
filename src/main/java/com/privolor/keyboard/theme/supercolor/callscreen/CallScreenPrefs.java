package com.privolor.keyboard.theme.supercolor.callscreen;

import android.content.Context;

import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.utils.StringUtils;

/**
 * The call screen's settings, shared by the app's screens and its call service.
 */
public class CallScreenPrefs {
    private static final String KEY_SELECTED_CALL_SCREEN = "selected_call_screen";
    private static final String KEY_CALL_SERVICE_ENABLED = "call_service_enabled";
    private static final String KEY_CALLER_ACTIVATED = "caller_activated";
    private static final String KEY_FIRST_SETUP_COMPLETE = "call_screen_first_setup_complete";
    private static final String KEY_OVERLAY_REQUEST_PENDING = "overlay_permission_request_pending";
    private static final String KEY_LAST_PHONE_NUMBER = "last_phone_number";

    private static MultiprocessPreferences prefs(Context context) {
        return MultiprocessPreferences.getDefaultSharedPreferences(context);
    }

    private static boolean getFlag(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    private static void setFlag(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * The call-screen animation the user picked (its short name), or null before any is picked.
     */
    public static String getSelectedCallScreen(Context context) {
        return prefs(context).getString(KEY_SELECTED_CALL_SCREEN, null);
    }

    public static void setSelectedCallScreen(Context context, String name) {
        prefs(context).edit().putString(KEY_SELECTED_CALL_SCREEN, name).apply();
    }

    /**
     * Until the user picks one, the call screen paired with this app in the server config is the selected one.
     */
    public static void applyPairedCallScreen(Context context) {
        ConfigResponse config = ConfigResponse.load(context);
        if (getSelectedCallScreen(context) == null && config.hasPairedCSA()) {
            setSelectedCallScreen(context, config.pairedCSA.shortname);
        }
    }

    /**
     * The call service runs and shows the call-end screen after calls.
     */
    public static boolean isCallScreenEnabled(Context context) {
        return getFlag(context, KEY_CALL_SERVICE_ENABLED);
    }

    public static void setCallServiceEnabled(Context context, boolean enabled) {
        setFlag(context, KEY_CALL_SERVICE_ENABLED, enabled);
    }

    /**
     * This app is the one whose caller animations play (set once overlays are allowed).
     */
    public static boolean isCallScreenActive(Context context) {
        return getFlag(context, KEY_CALLER_ACTIVATED);
    }

    public static void setCallerActivated(Context context, boolean activated) {
        setFlag(context, KEY_CALLER_ACTIVATED, activated);
    }

    public static boolean isFirstSetupComplete(Context context) {
        return getFlag(context, KEY_FIRST_SETUP_COMPLETE);
    }

    public static void setFirstSetupComplete(Context context, boolean complete) {
        setFlag(context, KEY_FIRST_SETUP_COMPLETE, complete);
    }

    /**
     * The home screen asks for the overlay permission on its next start.
     */
    public static boolean isOverlayPermissionRequestPending(Context context) {
        return getFlag(context, KEY_OVERLAY_REQUEST_PENDING);
    }

    public static void setOverlayPermissionRequestPending(Context context, boolean pending) {
        setFlag(context, KEY_OVERLAY_REQUEST_PENDING, pending);
    }

    /**
     * The number of the last call, "" when unknown.
     */
    public static String getLastPhoneNumber(Context context) {
        return prefs(context).getString(KEY_LAST_PHONE_NUMBER, "");
    }

    static void setLastPhoneNumber(Context context, String number) {
        prefs(context).edit().putString(KEY_LAST_PHONE_NUMBER, StringUtils.isEmpty(number) ? "" : number).apply();
    }
}
