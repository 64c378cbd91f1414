/*
 * Robolectric tests run MainActivity's pack list against the local workouts server, which is
 * started before each test. They read and seed the JSON that the activity caches in shared
 * preferences under "yogaPackJson". Each test builds the activity and then waits until the
 * progress view is gone, either by idling the main looper or through Screens.runUntil. It then
 * reads the list's texts in order through Screens.texts.
 */
package com.ixnonor.crafts;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.yogatraining.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import workouts.WorkoutsServer;

/** The home list of workout packs, against the workouts server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class YogaListTest {
    /**
     * One category holding one pack, so the list shows exactly three texts; totalTime 120 is drawn
     * as "2 min, Easy", the time followed by the level.
     */
    static final String CACHED = "{\"home\":{\"superCategoryList\":[{\"name\":\"Cached\",\"packs\":"
            + "[{\"name\":\"Saved Pack\",\"totalTime\":120,\"level\":\"Easy\",\"goodFor\":[\"back\"],\"workouts\":[]}]}]}}";
    /**
     * The same preferences file the activity writes its cache to, named after the package, as the
     * first test's last assertion shows.
     */
    SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        // start returns early once a server exists, so calling it before every test binds the port
        // only once per JVM.
        WorkoutsServer.start();
        Context app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Only GONE counts as loaded; a progress view that is VISIBLE or INVISIBLE still means the
     * list is loading.
     */
    static boolean loaded(MainActivity activity) {
        return activity.findViewById(R.id.packListProgress).getVisibility() == View.GONE;
    }

    @Test
    public void firstDownloadIsDrawnAndCached() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The list comes from the server, so the test waits on the condition rather than idling
        // the looper once.
        Screens.runUntil(() -> loaded(activity));
        List<String> texts = Screens.texts(activity.findViewById(R.id.pack_recycler_view));
        // Texts come flattened: the category name, then for each pack its name and a "time, level"
        // line; a pack shorter than a minute reads in seconds, as in "45 sec".
        assertEquals(List.of("Yoga for beginners", "Morning Stretch", "10 min, Beginner", "Quick Breath", "45 sec, Beginner"),
                texts.subList(0, 5));
        assertTrue(texts.contains("Power yoga"));
        // The cache holds the server's whole answer, beginning with the first category.
        assertTrue(prefs.getString("yogaPackJson", "").startsWith("{\"home\":{\"superCategoryList\":[{\"name\":\"Yoga for beginners\""));
    }

    @Test
    public void cachedPacksShowAtOnceAndANewerAnswerOnlyReplacesTheCache() throws Exception {
        // apply updates the in-memory preferences at once, so the activity created next already
        // sees the cache.
        prefs.edit().putString("yogaPackJson", CACHED).apply();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // A single idle is enough here, which shows the cached list is drawn without waiting for
        // the server.
        shadowOf(getMainLooper()).idle();
        assertTrue(loaded(activity));
        assertEquals(List.of("Cached", "Saved Pack", "2 min, Easy"), Screens.texts(activity.findViewById(R.id.pack_recycler_view)));
        // Waits until the server's answer has overwritten the cache; the assertion below shows the
        // drawn list stays the cached one.
        Screens.runUntil(() -> !prefs.getString("yogaPackJson", "").equals(CACHED));
        assertTrue(prefs.getString("yogaPackJson", "").contains("Morning Stretch"));
        assertEquals(List.of("Cached", "Saved Pack", "2 min, Easy"), Screens.texts(activity.findViewById(R.id.pack_recycler_view)));
    }

    @Test
    public void offlineShowsTheRetryDialogUntilBackOnline() throws Exception {
        Screens.online(false);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No connection", shadowOf(dialog).getTitle());
        // Not cancelable, so back or an outside touch can't dismiss it and retry is the only way
        // out.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // Retrying while still offline opens a fresh dialog instead of keeping the old one, so the
        // test checks that a new instance is showing.
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());

        Screens.online(true);
        // Once back online, the same retry button starts the download that fills the list.
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.runUntil(() -> loaded(activity));
        assertTrue(Screens.texts(activity.findViewById(R.id.pack_recycler_view)).contains("Morning Stretch"));
    }

    @Test
    public void tappingAPackOpensItsPlayer() {
        prefs.edit().putString("yogaPackJson", CACHED).apply();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(getMainLooper()).idle();
        Screens.tap(activity, "Saved Pack");
        // Robolectric records started activities instead of launching them, so this returns the
        // intent that the tap produced.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SecondMainActivity.class.getName(), opened.getComponent().getClassName());
        // The intent carries a flag to open the player fragment and the tapped pack's name under
        // "category".
        assertTrue(opened.getBooleanExtra("playerYogafragment", false));
        assertEquals("Saved Pack", opened.getStringExtra("category"));
    }
}
