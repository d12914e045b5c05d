package com.cynolio.wifi.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Asks once for consent to personalised ads and keeps the answer.
 */
public class Gdpr {

    public static final String PREFS = "gdpr";
    public static final String CONSENT = "personalisedAdsConsent";

    public static void showIfNeeded(Activity activity) {
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.contains(CONSENT)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("May ads be personalised for you?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(CONSENT, true).apply();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(CONSENT, false).apply();
                    }
                })
                .show();
    }
}
