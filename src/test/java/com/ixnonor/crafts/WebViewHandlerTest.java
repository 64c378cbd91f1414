/*
 * Each test opens SecondMainActivity, takes the WebViewClient it installed and calls
 * shouldOverrideUrlLoading directly with the links the page would follow. Commands sit in the path
 * after the portal prefix, with JSON payloads URL-encoded. Results are read from the
 * started-activity queue, the last JavaScript the handler sent back, the last loaded URL, the
 * settings file, dialogs and toasts.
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
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.fragment.carnival.LessonFinishActivity;
import com.ixnonor.yogatraining.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

/**
 * The links of the web screen, handed by the test, which plays the page, to the WebViewHandler
 * of a SecondMainActivity opened as the home list opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewHandlerTest {
    static final String PORTAL = "https://portal.example/";
    Context app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    SecondMainActivity activity;
    WebView webView;
    WebViewClient handler;

    @After
    public void noFavouritesLimit() {
        // favToShowAds is static, so a value set in one test would otherwise reach the next.
        AppUtils.favToShowAds = null;
    }

    void open(Intent intent) {
        // setup runs the activity through onCreate, which installs the handler read below.
        activity = Robolectric.buildActivity(SecondMainActivity.class, intent).setup().get();
        webView = activity.findViewById(R.id.webView);
        handler = shadowOf(webView).getWebViewClient();
    }

    void open() {
        // Both extras become query parameters of the player page, as the category check below
        // shows.
        open(new Intent(app, SecondMainActivity.class).putExtra("playerYogafragment", true).putExtra("category", "Morning Stretch"));
    }

    void follow(String link) {
        // The link serves as the failure message, and true means the handler took the link instead
        // of letting the web view load it.
        assertTrue(link, handler.shouldOverrideUrlLoading(webView, link));
        shadowOf(getMainLooper()).idle();
    }

    Intent opened() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    String answer() {
        // Answers go back to the page as javascript: calls, and the shadow keeps only the last
        // one.
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    static String encoded(String json) throws Exception {
        return URLEncoder.encode(json, "UTF-8");
    }

    @Test
    public void completedWorkoutOpensTheFinishScreen() {
        open();
        // The payload is not encoded here; it reaches the finish screen verbatim as the
        // workoutCompleted extra.
        follow(PORTAL + "workoutCompleted/{\"pack\":\"Core Burn\",\"seconds\":900}");
        Intent opened = opened();
        assertEquals(LessonFinishActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("{\"pack\":\"Core Burn\",\"seconds\":900}", opened.getStringExtra("workoutCompleted"));
    }

    @Test
    public void checkVideoFavAnswersByTheVideosId() throws Exception {
        // The saved id is lowercase; the answer echoes the id as sent and is true for it.
        prefs.edit().putString("favourites", "[{\"id\":\"abc\",\"title\":\"Sun Salutation\"}]").apply();
        open();
        follow(PORTAL + "checkVideoFav/" + encoded("{\"id\":\"abc\",\"title\":\"Sun Salutation\"}"));
        assertEquals("javascript:setFavStatus(\"abc\",true)", answer());
        // Same title, unknown id: the answer is false, so the lookup goes by id, not by title.
        follow(PORTAL + "checkVideoFav/" + encoded("{\"id\":\"xyz\",\"title\":\"Sun Salutation\"}"));
        assertEquals("javascript:setFavStatus(\"xyz\",false)", answer());
    }

    @Test
    public void toggleVideoFavSavesAndTheLimitBlocksLaterToggles() throws Exception {
        String video = encoded("{\"id\":\"v1\",\"title\":\"Tree Pose\",\"high thumbnail\":\"h.png\"}");
        open();
        follow(PORTAL + "toggleVideoFav/" + video);
        assertEquals("javascript:setFavStatus(\"v1\",true)", answer());
        // Adding also shows a message on the web screen.
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).contains("Video added to your favourites"));

        // A new activity rereads the settings file, so the check proves the favourite was saved,
        // not only held in memory.
        open();
        follow(PORTAL + "checkVideoFav/" + video);
        assertEquals("javascript:setFavStatus(\"v1\",true)", answer());
        follow(PORTAL + "toggleVideoFav/" + video);
        assertEquals("javascript:setFavStatus(\"v1\",false)", answer());
        // The second toggle removes the favourite and saves an empty list.
        assertEquals("[]", prefs.getString("favourites", ""));

        // With favToShowAds set, the toggle neither adds nor saves. The check accepts either an
        // "Advertisement" toast or MainActivity started with fromOneTimeArticle.
        AppUtils.favToShowAds = "3";
        follow(PORTAL + "toggleVideoFav/" + video);
        assertEquals("javascript:setFavStatus(\"v1\",false)", answer());
        assertEquals("[]", prefs.getString("favourites", ""));
        Intent opened = opened();
        assertTrue("Advertisement".equals(ShadowToast.getTextOfLatestToast())
                || opened.getBooleanExtra("fromOneTimeArticle", false) && opened.getComponent().getClassName().equals(MainActivity.class.getName()));
    }

    @Test
    public void searchVideoAndStoryLinksOpenTheirScreens() throws Exception {
        open();
        Uri player = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        // Clearing the query isolates the page address; the category extra survives as its query
        // parameter.
        assertEquals("https://portal.example/player/play.html", player.buildUpon().clearQuery().toString());
        assertEquals("Morning Stretch", player.getQueryParameter("category"));

        // A search result opens another web screen for the named category.
        follow(PORTAL + "categoryFromSearch/" + encoded("[{\"name\":\"Hips\",\"img\":\"h.png\"}]"));
        Intent opened = opened();
        assertEquals(SecondMainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("playercategoryfragment", false));
        assertEquals("Hips", opened.getStringExtra("category"));

        // The video's id, title and channelname reach the player as code, title and channel.
        follow(PORTAL + "learnVideos/" + encoded("[{\"id\":\"v9\",\"channelname\":\"Yoga Chan\",\"title\":\"Warm up\",\"medium thumbnail\":\"m.png\"}]"));
        opened = opened();
        assertTrue(opened.getBooleanExtra("playerfragment", false));
        assertEquals("v9", opened.getStringExtra("code"));
        assertEquals("Warm up", opened.getStringExtra("title"));
        assertEquals("Yoga Chan", opened.getStringExtra("channel"));

        follow(PORTAL + "viewStory/42");
        opened = opened();
        assertTrue(opened.getBooleanExtra("readerfragment", false));
        // Feeding the started intent back opens the reader branch, which loads the story page with
        // id 42.
        open(opened);
        assertEquals("https://reader.example/stories/play/readingRoom.html?id=42", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void playerLinks() {
        open();
        follow(PORTAL + "startFullscreen");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        follow(PORTAL + "stopFullscreen");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // A playerStatus link from another host is still taken. Each getBoolean default is the
        // opposite of the expected value.
        follow("http://partner.example/playerStatus/1");
        assertTrue(prefs.getBoolean("playerLoopBack", false));
        follow(PORTAL + "hideBottomBar");
        assertFalse(prefs.getBoolean("playerLoopBack", true));
        // The search links are only checked to be taken without finishing the activity.
        follow(PORTAL + "activatesearch");
        follow(PORTAL + "activateVoiceSearch");
        assertFalse(activity.isFinishing());
        follow(PORTAL + "goback");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otherPortalLinksOpenInTheWebScreen() {
        open();
        // Any other link loads in the same web view.
        follow("https://gallery.example/yoga/poses");
        assertEquals("https://gallery.example/yoga/poses", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void offlineLinksAskToRetry() {
        open();
        // Finishing the page hides the progress wheel as INVISIBLE, not GONE.
        handler.onPageFinished(webView, "https://portal.example/player/play.html");
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressWheel).getVisibility());
        Screens.online(false);
        // Offline, the link hides the web view and asks to retry.
        follow("https://videos.example/lesson");
        assertEquals(View.INVISIBLE, webView.getVisibility());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No connection", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // Retrying while still offline shows a new dialog rather than reusing the old one.
        assertNotSame(dialog, again);

        Screens.online(true);
        // Back online, retry shows the web view again and loads the link that failed.
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals("https://videos.example/lesson", shadowOf(webView).getLastLoadedUrl());

        Screens.online(false);
        follow("https://videos.example/lesson");
        // The negative button finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
