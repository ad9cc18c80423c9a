/*
 * Settings changes are forwarded to the server only while the screen is visible: the listener is
 * added in onResume and removed in onPause, so changes made elsewhere are not sent from here.
 */
package com.calvalor.mapmyfriends.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.calvalor.mapmyfriends.R;
import com.calvalor.mapmyfriends.service.WebserviceCall;

/**
 * The settings screen: the preferences live in the default shared preferences; each change is sent to the server.
 */
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // getAll().get(key) reads the value whatever its type, and String.valueOf turns it into
        // text. For example, a boolean becomes "true" or "false", and a removed key becomes
        // "null".
        WebserviceCall.saveSettings(key, String.valueOf(sharedPreferences.getAll().get(key)));
    }
}
