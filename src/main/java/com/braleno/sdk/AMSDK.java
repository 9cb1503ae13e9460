/*
 * Keeps SDK-wide state in static fields: init stores the app key and application context that
 * AdController reads for every request, and any load before init fails at once. Consent lives in
 * private shared preferences under the enum constant's name, so setGdprConsent, getGdprConsent and
 * the notice's buttons all use one stored value.
 */
package com.braleno.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.braleno.sdk.listeners.GdprDialogListener;

/**
 * SDK set-up: the app key that every ad request carries, and the user's GDPR consent.
 */
public final class AMSDK {
    /**
     * Name of the preferences file; renaming it loses consent already stored.
     */
    private static final String PREFERENCES = "braleno_sdk";
    private static final String KEY_CONSENT = "gdpr_consent";

    private static String appKey;
    private static Context context;
    private static boolean autoConsent = true;

    public enum GdprConsent {
        UNKNOWN,
        AGREE,
        DISAGREE
    }

    private AMSDK() {
    }

    public static synchronized void init(Activity activity, String appKey) {
        AMSDK.appKey = appKey;
        // The application context is kept so the static field holds no activity.
        AMSDK.context = activity.getApplicationContext();
    }

    /**
     * Null until init.
     */
    public static synchronized String getAppKey() {
        return appKey;
    }

    /**
     * The application context, null until init.
     */
    public static synchronized Context getContext() {
        return context;
    }

    /**
     * Whether the ads show the GDPR notice first while consent is unknown. On until turned off.
     */
    public static synchronized void showConsentAutomatically(boolean show) {
        autoConsent = show;
    }

    public static synchronized boolean isAutoConsent() {
        return autoConsent;
    }

    private static SharedPreferences preferences(Activity activity) {
        return activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void setGdprConsent(Activity activity, GdprConsent consent) {
        // apply writes in the background, while later reads through these preferences see the new
        // value at once.
        preferences(activity).edit().putString(KEY_CONSENT, consent.name()).apply();
    }

    /**
     * UNKNOWN until set.
     */
    public static GdprConsent getGdprConsent(Activity activity) {
        // The stored name is turned back with valueOf, which throws IllegalArgumentException for a
        // string naming no constant.
        return GdprConsent.valueOf(preferences(activity).getString(KEY_CONSENT, GdprConsent.UNKNOWN.name()));
    }

    /**
     * Asks the user for consent. Either answer is stored before the listener hears it.
     */
    public static void showGdprNotice(final Activity activity, final GdprDialogListener listener) {
        // Dismissing the dialog without a button calls onCancelled and stores nothing.
        new AlertDialog.Builder(activity)
                .setTitle("Personalised ads")
                .setMessage("May we use your data to show you ads that suit you better?")
                .setPositiveButton("Agree", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setGdprConsent(activity, GdprConsent.AGREE);
                        listener.onOptionSelected(true);
                    }
                })
                .setNegativeButton("Disagree", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setGdprConsent(activity, GdprConsent.DISAGREE);
                        listener.onOptionSelected(false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancelled();
                    }
                })
                .show();
    }
}
