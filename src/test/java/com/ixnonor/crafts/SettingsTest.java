/*
 * Tests the settings screen by seeding the settings file, opening a fresh MainActivity and tapping
 * labels as a user would. The screen reads the settings when it is created, so a test that changes
 * them calls openSettings again before checking. Started activities are read from the shadow
 * application's queue, one per call. The night mode is a static, process-wide setting, so it is
 * reset after each test.
 */
package com.ixnonor.crafts;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SignupActivity;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;
import com.ixnonor.yogatraining.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen, reached from MainActivity's bottom navigation. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The store listing web link, expected in the share text and as the rate fallback.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=com.ixnonor.yogatraining";
    Context app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @After
    public void followTheSystemTheme() {
        // Without this, a theme test would leave its night mode set for the tests that follow it.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    void openSettings() {
        // The controller is kept so the theme test can fetch the activity after it is recreated.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        shadowOf(getMainLooper()).idle();
        Screens.tap(activity, "Settings");
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    Intent tap(String label) {
        Screens.tap(activity, label);
        // Returns the next started intent, or null when the tap started nothing; each call takes
        // one intent from the queue.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void assertOpens(Class<?> screen, Intent opened) {
        assertEquals(screen.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void versionAndLabelsInTheAssetFont() {
        openSettings();
        assertEquals("Version 1.0", text(R.id.version));
        // Every checked label must have a typeface other than Typeface.DEFAULT, which shows that a
        // custom font was applied.
        for (int label : new int[] {R.id.version, R.id.favsText, R.id.autoMayarrow, R.id.changePrefsText}) {
            assertNotEquals(Typeface.DEFAULT, ((TextView) activity.findViewById(label)).getTypeface());
        }
    }

    @Test
    public void premiumUserCyclesTheThemeThatTheNextStartApplies() {
        // monthlySubscribed alone counts as premium for the theme setting.
        prefs.edit().putBoolean("monthlySubscribed", true).apply();
        openSettings();
        assertEquals("Auto", text(R.id.darkThemearrow));
        String[] labels = {"Dark", "Light", "Auto"};
        int[] modes = {AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.MODE_NIGHT_NO, -1};
        // Starting from Auto, each tap moves on one step: Dark with MODE_NIGHT_YES, then Light
        // with MODE_NIGHT_NO, then Auto with -1, the value of MODE_NIGHT_FOLLOW_SYSTEM.
        for (int i = 0; i < 3; i++) {
            Screens.tap(activity, "Theme");
            activity = controller.get(); // the new night mode recreates it
            assertEquals(labels[i], text(R.id.darkThemearrow));
            assertEquals(modes[i], prefs.getInt("themeOfApp", 0));
        }

        // Seeds dark mode and starts MainActivity afresh, so the check proves onCreate applies the
        // stored mode: the night bits of uiMode must read UI_MODE_NIGHT_YES.
        prefs.edit().putInt("themeOfApp", AppCompatDelegate.MODE_NIGHT_YES).apply();
        activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(Configuration.UI_MODE_NIGHT_YES, activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }

    @Test
    public void freeUserGetsThePremiumDialogForTheTheme() {
        openSettings();
        Screens.tap(activity, "Theme");
        // For a free user the tap leaves the label unchanged and the premium dialog opens instead.
        assertEquals("Auto", text(R.id.darkThemearrow));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You have discovered a premium feature", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertOpens(OnBoardingMainActivity.class, opened);
        // The extra carries its own name as its value.
        assertEquals("fromCardView", opened.getStringExtra("fromCardView"));
    }

    @Test
    public void notificationsToggle() {
        openSettings();
        assertEquals("On", text(R.id.autoMayarrow));
        Screens.tap(activity, "Notifications");
        assertEquals("Off", text(R.id.autoMayarrow));
        // Each getBoolean default is the opposite of the expected value, so a missing key fails
        // the check.
        assertFalse(prefs.getBoolean("notification", true));
        Screens.tap(activity, "Notifications");
        assertEquals("On", text(R.id.autoMayarrow));
        assertTrue(prefs.getBoolean("notification", false));
    }

    @Test
    public void removeAdsOpensThePurchaseScreenUnlessPremium() {
        prefs.edit().putBoolean("premiumFromSettings", true).apply();
        openSettings();
        Intent opened = tap("Remove ads");
        assertOpens(OnBoardingMainActivity.class, opened);
        assertEquals("fromCardView", opened.getStringExtra("fromCardView"));
        // Tapping Remove ads clears premiumFromSettings; the default of true proves that false was
        // written.
        assertFalse(prefs.getBoolean("premiumFromSettings", true));

        prefs.edit().putBoolean("purchased", true).apply();
        // With purchased set, a fresh screen disables the card, hides its arrow and says the user
        // is premium.
        openSettings();
        assertFalse(activity.findViewById(R.id.RemoveAds).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.RemoveAdsarrow).getVisibility());
        assertEquals("You are a premium user", text(R.id.RemoveAdsText));
    }

    @Test
    public void cardsOpenTheirScreens() {
        openSettings();
        assertEquals(View.GONE, activity.findViewById(R.id.changelanguage).getVisibility());
        prefs.edit().putBoolean("multiplelanguages", true).apply();
        // The language card only shows when multiplelanguages is set before the screen opens,
        // hence the second openSettings.
        openSettings();
        assertOpens(SignupActivity.class, tap("Request a category"));
        Intent opened = tap("Change preferences");
        assertOpens(OnBoardingMainActivity.class, opened);
        assertEquals("changePrefs", opened.getStringExtra("changePrefs"));
        assertOpens(LanguageActivity.class, tap("Change language"));
        opened = tap("Privacy policy");
        assertOpens(PrivacyAndTerms.class, opened);
        assertEquals("privacy", opened.getStringExtra("privacy"));
        assertEquals("termsofuse", tap("Terms of use").getStringExtra("termsofuse"));
    }

    @Test
    public void favouritesCardShowsTheSavedFavourites() {
        // One saved favourite, whose title the favourites list must show after the card is
        // clicked.
        prefs.edit().putString("favourites", "[{\"id\":\"abc\",\"title\":\"Sun Salutation\",\"thumbnail\":\"t.png\"}]").apply();
        openSettings();
        // The card is clicked by id, and the click navigates within the same activity to the
        // favorite2 destination.
        activity.findViewById(R.id.favs).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(R.id.favorite2, activity.navController.getCurrentDestination().getId());
        assertTrue(Screens.texts(activity.findViewById(R.id.nav_host_fragment)).contains("Sun Salutation"));
    }

    @Test
    public void shareRateAndMoreApps() {
        openSettings();
        // The share goes through a chooser whose wrapped send intent carries the store link as its
        // text.
        Intent chooser = tap("Tell a friend");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(STORE, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        // Until checkActivities is on, any intent starts, so the market link opens and a toast
        // asks for a review.
        assertEquals(Uri.parse("market://details?id=com.ixnonor.yogatraining"), tap("Rate app").getData());
        assertEquals("Please add review in Google Play.", ShadowToast.getTextOfLatestToast());
        // Without a store app the market: link fails and the web listing opens instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web listing resolves, to the registered browser, so the market link cannot
        // start and Rate app falls back to the web listing.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE)), browser);
        assertEquals(Uri.parse(STORE), tap("Rate app").getData());

        // The developer page is registered the same way, so More apps can start while activity
        // checks are still on.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio")), browser);
        assertEquals("https://play.google.com/store/apps/developer?id=Sample+Studio", tap("More apps").getDataString());
    }
}
