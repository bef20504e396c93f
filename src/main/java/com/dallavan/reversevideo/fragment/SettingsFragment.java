/*
 * Shows the preference screen from setting_layout and keeps the summaries in step with the stored
 * values. initPreferences attaches click listeners and fills the first summaries. From onResume to
 * onPause the fragment listens for preference changes, refreshing the quality and encoder
 * summaries or restarting the activity when the language changes. Clicks open a directory chooser
 * for the output path, the store pages, or the contributor dialog.
 */
package com.dallavan.reversevideo.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.dallavan.reversevideo.R;
import com.dallavan.reversevideo.activities.video.VideoFunActivity;
import com.dallavan.reversevideo.custom.video.ContributorDialog;
import com.dallavan.reversevideo.utils.DialogUtils;
import com.dallavan.reversevideo.utils.DpUtils;
import com.dallavan.reversevideo.utils.PrefsUtils;

import java.util.Locale;

import net.rdrei.android.dirchooser.DirectoryChooserConfig;
import net.rdrei.android.dirchooser.DirectoryChooserFragment;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.setting_layout);
        // Makes the fragment take part in the options menu of its host.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before onResume registers the change listener, so values written here (such as the
        // language index) do not trigger onSharedPreferenceChanged.
        initPreferences();
        setupToolbar();
    }

    private void initPreferences() {
        setPreferenceClickListeners(this);
        ListPreference videoQualityPref = (ListPreference) findPreference("video_quality");
        // The summary is used as a format string, so the percent sign is escaped
        videoQualityPref.setSummary(videoQualityPref.getValue() + "%%");
        ListPreference audioQualityPref = (ListPreference) findPreference("audio_quality");
        audioQualityPref.setSummary(audioQualityPref.getValue() + "%%");
        Preference videoPathPref = findPreference("video_path");
        // The default path is the summary when nothing is stored under the key yet.
        String defaultPath = DialogUtils.getDefaultVideoPath();
        videoPathPref.setDefaultValue(defaultPath);
        videoPathPref.setSummary(videoPathPref.getSharedPreferences().getString(videoPathPref.getKey(), defaultPath));
        setupLanguage();
        ListPreference encoderModePref = (ListPreference) findPreference("encoder_mode");
        // The encoder summary shows the entry label rather than the stored value.
        encoderModePref.setSummary(encoderModePref.getEntry());
    }

    private void setupToolbar() {
        // The cast requires the host to be VideoFunActivity; setElevation below runs only on API
        // 21 and later.
        VideoFunActivity activity = (VideoFunActivity) getActivity();
        Toolbar toolbar = activity.getToolbar();
        toolbar.setTitle(R.string.setting);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(DpUtils.dpToPx(getActivity(), 4));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listen for preference changes while visible
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    private void setPreferenceClickListeners(Preference.OnPreferenceClickListener clickListener) {
        // Walks two levels only. Every top-level child must be a PreferenceCategory, or the cast
        // throws ClassCastException, and only the direct children of each category get the
        // listener.
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
            PreferenceCategory preferenceCategory = (PreferenceCategory) (getPreferenceScreen().getPreference(i));
            for (int j = 0; j < preferenceCategory.getPreferenceCount(); j++) {
                Preference preference = preferenceCategory.getPreference(j);
                preference.setOnPreferenceClickListener(clickListener);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stop listening for preference changes
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        ListPreference listPreference;
        // Called only while resumed. Quality summaries show the value with an escaped percent
        // sign, the encoder shows its entry label, and a language change finishes the host and
        // starts it again from its own intent.
        switch (key) {
            case "video_quality":
            case "audio_quality":
                Log.d("AAAAA", "vao");
                listPreference = (ListPreference) findPreference(key);
                listPreference.setSummary(listPreference.getValue() + "%%");
                break;
            case "encoder_mode":
                listPreference = (ListPreference) findPreference(key);
                listPreference.setSummary(listPreference.getEntry());
                break;
            case "dallavan_language":
                getActivity().finish();
                startActivity(getActivity().getIntent());
                break;
        }
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        switch (preference.getKey()) {
            case "video_path":
                // The chooser starts with an empty new-folder name that the user may edit. A
                // selection is saved under "video_path" and becomes the summary; both outcomes
                // close the dialog.
                final DirectoryChooserFragment folderChooserDialogFragment = DirectoryChooserFragment.newInstance(
                        DirectoryChooserConfig.builder()
                                .newDirectoryName("")
                                .allowNewDirectoryNameModification(true)
                                .build());
                folderChooserDialogFragment.setDirectoryChooserListener(new DirectoryChooserFragment.OnFragmentInteractionListener() {
                    @Override
                    public void onSelectDirectory(@NonNull String folderPath) {
                        PrefsUtils.putString(getActivity(), "video_path", folderPath);
                        preference.setSummary(folderPath);
                        folderChooserDialogFragment.dismiss();
                    }

                    @Override
                    public void onCancelChooser() {
                        folderChooserDialogFragment.dismiss();
                    }
                });
                folderChooserDialogFragment.show(getFragmentManager(), null);
                break;
            case "more_app":
                openMoreApps(getActivity());
                break;
            case "feedback_key":
                openMarket(getActivity());
                break;
            case "contributor_key":
                new ContributorDialog().show(getActivity().getFragmentManager(), null);
                break;
        }
        // Returns false, so the click is not reported as handled.
        return false;
    }

    private void openMoreApps(Context context) {
        // Tries the store app's market scheme first and falls back to the web search page when no
        // activity handles it.
        final Uri marketUri = Uri.parse("market://search?q=pub:SampleSoft");
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        try {
            context.startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            // Play Store isn't installed - open the store web page
            Intent errorIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/search?q=pub:SampleSoft"));
            context.startActivity(errorIntent);
        }
    }

    private void setupLanguage() {
        try {
            // The stored language wins; otherwise the device default language is used. If that
            // code is not among the listed values, index 0 is chosen; for example, a device
            // language missing from the array selects the first entry. Entries show each code's
            // display name in the current locale. Any exception is printed and leaves the
            // preference as it was.
            String language = getPreferenceScreen().getSharedPreferences().getString("dallavan_language", null);
            String[] values = getResources().getStringArray(R.array.entries_list_language);
            String[] langDisplay = new String[values.length];
            for (int i = 0; i < values.length; i++) {
                langDisplay[i] = new Locale(values[i]).getDisplayLanguage();
            }
            ListPreference languagePreference = (ListPreference) findPreference("dallavan_language");
            languagePreference.setEntries(langDisplay);
            languagePreference.setEntryValues(values);
            if (language == null) {
                language = Locale.getDefault().getLanguage();
            }
            int currentDisplayIndex = languagePreference.findIndexOfValue(language);
            if (currentDisplayIndex == -1) {
                currentDisplayIndex = 0;
            }
            Locale currentDisplay = new Locale(values[currentDisplayIndex]);
            // setValueIndex persists the chosen value. This runs from onViewCreated, before the
            // listener is registered, so it causes no restart.
            languagePreference.setValueIndex(currentDisplayIndex);

            languagePreference.setSummary(currentDisplay.getDisplayLanguage());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens this app's store page. The flags start it in a separate document task that is kept out
     * of the history, and the web fallback is started without them.
     */
    public static void openMarket(Context context) {
        final Uri marketUri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            context.startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            // Play Store isn't installed - open the store web page
            Intent errorIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName()));
            context.startActivity(errorIntent);
        }
    }
}
