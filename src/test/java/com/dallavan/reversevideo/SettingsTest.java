/*
 * Robolectric tests for the settings screen. It is reached from StudioActivity's settings menu
 * item, and its intent is opened in VideoFunActivity. Stored preferences are checked where they
 * surface: summaries, the output path from DialogUtils, a language restart, the intents and
 * dialogs preferences start, and the options VideoExporter writes into an exported file.
 */
package com.dallavan.reversevideo;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.dallavan.reversevideo.activities.StudioActivity;
import com.dallavan.reversevideo.activities.video.VideoFunActivity;
import com.dallavan.reversevideo.host.Host;
import com.dallavan.reversevideo.utils.DialogUtils;
import com.dallavan.reversevideo.utils.VideoExporter;

import net.rdrei.android.dirchooser.DirectoryChooserFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Activity activity;

    @Before
    public void setUp() {
        // Host.start runs before each test builds any activity.
        Host.start();
    }

    private PreferenceFragment open() {
        // Selecting the menu item only records the intent. That intent is then built as a new
        // VideoFunActivity, whose content_main holds the preference fragment.
        Activity studio = Robolectric.buildActivity(StudioActivity.class).setup().get();
        studio.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        Intent settings = shadowOf(studio).getNextStartedActivity();
        activity = Robolectric.buildActivity(VideoFunActivity.class, settings).setup().get();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content_main);
    }

    private void click(PreferenceFragment fragment, String key) {
        Preference preference = fragment.findPreference(key);
        // Calls the click listener directly. A preference without one would throw here.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        Host.waitUntil(() -> true);
    }

    @Test
    public void summariesShowTheStoredValuesAndFollowAChange() {
        PreferenceFragment fragment = open();
        assertEquals("Settings", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        ListPreference quality = (ListPreference) fragment.findPreference("video_quality");
        // Stored defaults of 80% and Fastest are expected. Setting "medium" must switch the
        // summary to Smallest file.
        assertEquals("80%", quality.getSummary().toString());
        quality.setValue("50");
        assertEquals("50%", quality.getSummary().toString());
        ListPreference encoder = (ListPreference) fragment.findPreference("encoder_mode");
        assertEquals("Fastest", encoder.getSummary().toString());
        encoder.setValue("medium");
        assertEquals("Smallest file", encoder.getSummary().toString());
    }

    @Test
    public void theChosenFolderIsStoredShownAndUsedForTheNextExport() {
        PreferenceFragment fragment = open();
        click(fragment, "video_path");
        DialogFragment chooser = (DialogFragment) activity.getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DirectoryChooserFragment).findFirst().get();
        chooser.getView().findViewById(net.rdrei.android.dirchooser.R.id.btnConfirm).performClick();
        String chosen = fragment.findPreference("video_path").getSummary().toString();
        assertTrue(new File(chosen).isDirectory());
        // The chosen folder must be stored as the parent of the next output file's path.
        assertEquals(chosen, new File(DialogUtils.getOutputPath(activity)).getParent());
    }

    @Test
    public void choosingALanguageRestartsTheScreenInIt() {
        PreferenceFragment fragment = open();
        assertEquals("English", fragment.findPreference("dallavan_language").getSummary().toString());
        ((ListPreference) fragment.findPreference("dallavan_language")).setValue("fr");
        // Setting "fr" must finish the screen and start its intent again. Building that intent
        // shows the French title.
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        Activity french = Robolectric.buildActivity(VideoFunActivity.class, restart).setup().get();
        assertEquals("Paramètres", ((Toolbar) french.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void moreAppsAndFeedbackOpenTheMarketOrElseItsWebPage() {
        PreferenceFragment fragment = open();
        click(fragment, "more_app");
        assertEquals("market://search?q=pub:SampleSoft", shadowOf(activity).getNextStartedActivity().getDataString());

        String web = "http://play.google.com/store/apps/details?id=com.dallavan.reversevideo";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Registers a browser only for the web page. checkActivities(true) makes Robolectric throw
        // when started intents have no handler, so the market link fails and the fallback web
        // address must be opened.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(fragment, "feedback_key");
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void contributorsOpensTheirList() {
        click(open(), "contributor_key");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = ((android.app.AlertDialog) dialog).getListView();
        // The first name in the contributors dialog list must be "Dallavan".
        assertEquals("Dallavan", list.getAdapter().getItem(0));
    }

    @Test
    public void theExportUsesTheStoredQualityAndEncoder() throws Exception {
        PreferenceFragment fragment = open();
        ((ListPreference) fragment.findPreference("video_quality")).setValue("50");
        ((ListPreference) fragment.findPreference("encoder_mode")).setValue("medium");
        File clip = Host.makeVideo(folder.getRoot(), "clip.mp4", 1);
        File out = new File(folder.getRoot(), "out.mp4");
        // A one-element array lets the anonymous listener pass the saved path out of its callback.
        String[] saved = new String[1];
        VideoExporter.export(activity, null, 1f, clip.getPath(), out.getPath(), new VideoExporter.ExportListener() {
            public void onEditorReady() {
            }

            public void onSaveSuccess(String path, int mediaStoreId) {
                saved[0] = path;
            }

            public void onSaveFailure() {
            }
        });
        Host.waitUntil(() -> saved[0] != null);
        // ISO-8859-1 turns every byte into one character, so the binary file can be searched as
        // text. Quality 50 and encoder medium are expected to appear as crf=35.0 and subme=7.
        String encoder = new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(encoder.contains("crf=35.0"));
        assertTrue(encoder.contains("subme=7"));
    }
}
