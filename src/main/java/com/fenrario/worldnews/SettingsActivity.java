/*
 * Builds a single editable preference in code, not from XML. Its value is stored under
 * Constants.PREF_NEWS_SERVER in the app's default shared preferences, where the tests also write
 * it.
 */
package com.fenrario.worldnews;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v7.app.AppCompatActivity;

import com.fenrario.worldnews.utility.Constants;

/**
 * Settings screen: the address of the news server that MainActivity's requests start with.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs only on a fresh start, because after recreation the fragment manager restores
        // the existing fragment and replacing it again would build a second one.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
            EditTextPreference newsServer = new EditTextPreference(getActivity());
            newsServer.setKey(Constants.PREF_NEWS_SERVER);
            newsServer.setTitle(R.string.pref_news_server);
            // The default is used only while no value is stored under the key, so a saved address
            // wins over Constants.GET_NEWS.
            newsServer.setDefaultValue(Constants.GET_NEWS);
            screen.addPreference(newsServer);
            setPreferenceScreen(screen);
        }
    }
}
