/*
 * Bridges a WebView page to native app behaviour: the page signals requests by navigating to
 * specially shaped URLs, and shouldOverrideUrlLoading recognises them by host and path marker,
 * runs the matching native action and swallows the navigation. Favourite checks and toggles read
 * and change the shared favourites held by AppUtils, persist them through saveFavourites and
 * report the new state back to the page with runJavascript calling its setFavStatus function. The
 * last requested URL is kept in a field so that the no-connection dialog's Retry can reload it.
 * The progress wheel is hidden when a page finishes or when loading is blocked for lack of
 * network.
 */
package com.ixnonor.crafts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnonor.crafts.model.FavouriteVideo;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.fragment.carnival.LessonFinishActivity;
import com.ixnonor.yogatraining.R;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The WebView's Context must be an Activity, and several routes cast it further to
 * SecondMainActivity; with a host of another type those routes fail inside their catch blocks.
 */
public class WebViewHandler extends WebViewClient {
    Context context;
    /**
     * Last URL routed through shouldOverrideUrlLoading, starting as the one passed to the
     * constructor; the Retry button of the no-connection dialog reloads it.
     */
    String url;
    WebView webView;
    ProgressWheel progressWheel;
    /**
     * When true, navigation proceeds without network, and Retry reloads without checking
     * connectivity.
     */
    boolean offlineAllowed;

    /**
     * Supplies the shared favourites store and the current language reported to analytics.
     */
    AppUtils appUtils;


    /**
     * Only stores references; nothing is loaded here, so the caller must start the WebView loading
     * itself.
     */
    public WebViewHandler(Context context, String url, WebView webView, ProgressWheel progressWheel, boolean offlineAllowed,AppUtils appUtils) {
        this.context = context;
        this.url = url;
        try {
            if (url != null) {
                if (url.contains("player/play.html")) {

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.webView = webView;
        this.progressWheel = progressWheel;
        this.offlineAllowed = offlineAllowed;
        this.appUtils=appUtils;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The catch covers a null progress wheel, so pages can finish without one.
        super.onPageFinished(view, url);
        try {
            progressWheel.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, final String url) {
        // Keeps the playerLoopBack preference up to date before any routing. The exact player
        // status URL ending in /1 sets it true. Any URL containing Fullscreen (the
        // start/stopFullscreen signals) leaves it unchanged, and every other URL resets it to
        // false. A null url makes equals throw, which this catch absorbs.
        try {
            if (url.equals("http://partner.example/playerStatus/1")) {
                SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit().putBoolean("playerLoopBack", true);
                editor.apply();
            } else {
                if (!url.contains("Fullscreen")) {
                    SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit().putBoolean("playerLoopBack", false);
                    editor.apply();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Recorded before routing, so the field holds this URL whether it is intercepted below or
        // loaded normally.
        this.url = url;
        try {
            if (url != null) {
                if (url.contains("player/play.html")) {

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Routes are tested in order, and each intercepted one returns true so the WebView
            // never navigates to it. Most require one of the app hosts or the deeplink scheme,
            // reject sub.portal.example, and then match a path marker with contains, so a URL
            // carrying several markers is handled only by the first matching branch. Voice search
            // signals are only reported to analytics here.
            if (url != null &&
                    ((url.contains("portal.example") || url.contains("gallery.example") || url.contains("deeplink://home"))
                            && !url.contains("sub.portal.example") && !url.contains("/openurl/") && (url.contains("/activatesearch")
                    || url.contains("/activateVoiceSearch")))) {
                try {
                    AppUtils.sendEvent("Voice assistant", " open deeplink- " + url, "Language- " + appUtils.language + " Country- " + AppUtils.COUNTRY, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else if (url != null && ((url.contains("portal.example") || url.contains("gallery.example") || url.contains("deeplink://home") || url.contains("partner.example"))
                    && !url.contains("sub.portal.example") && url.contains("/workoutCompleted"))) {
                try {
                    // The page passes its result after workoutCompleted/; for example
                    // .../workoutCompleted/abc puts abc in the extra as is, without URL decoding.
                    // If nothing follows the marker, split yields one element, indexing [1]
                    // throws, and the activity still starts without the extra.
                    Intent intent = new Intent(context, LessonFinishActivity.class);
                    try {
                        String json = url.split("workoutCompleted/")[1];
                        intent.putExtra("workoutCompleted", json);
                        Log.d("workoutcomplete", "json: " + json);
                    } catch (Exception e) {
                        Log.d("workoutcomplete", "error: " + e.getMessage());
                        e.printStackTrace();
                    }
                    // NEW_TASK lets startActivity work from a non-Activity context; CLEAR_TOP
                    // closes activities above an existing LessonFinishActivity in the task and
                    // brings it forward.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else if (url != null &&
                    ((url.contains("portal.example") || url.contains("gallery.example") || url.contains("deeplink://home") || url.contains("partner.example"))
                            && !url.contains("sub.portal.example") && url.contains("/playerStatus"))) {
                // Any status URL, including the exact /1 one used for the preference above, is
                // only logged and intercepted here.
                try {
                    Log.d("playerStatus", "url: " + url);
                    try {
                        String status = url.split("playerStatus/")[1];
                    } catch (Exception e) {
                        Log.d("workoutcomplete", "error: " + e.getMessage());
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else if (url != null &&
                    ((url.contains("portal.example") || url.contains("gallery.example") || url.contains("deeplink://home") || url.contains("partner.example"))
                            && !url.contains("sub.portal.example") && url.contains("/hideBottomBar"))) {
                // The bottom bar signal is only logged.
                try {
                    Log.d("playerStatus", "url: " + url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            else if (url != null &&
                    ((url.contains("portal.example") || url.contains("gallery.example") || url.contains("deeplink://home") || url.contains("partner.example"))
                            && !url.contains("sub.portal.example") && url.contains("/goback"))) {
                // Delegates to the host's back handling, as if the user had pressed Back.
                try {
                    Log.d("playerStatus", "url: " + url);
                    ((Activity) context).onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            else if (url != null &&
                    ((url.contains("portal.example") || url.contains("gallery.example") || url.contains("deeplink://home") || url.contains("partner.example"))
                            && !url.contains("sub.portal.example") && url.contains("/startFullscreen"))) {
                // Landscape on start and portrait on stop. A host that is not a SecondMainActivity
                // throws ClassCastException, which is swallowed, and the URL stays intercepted.
                try {
                    ((SecondMainActivity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else if (url != null &&
                    ((url.contains("portal.example") || url.contains("gallery.example") || url.contains("deeplink://home") || url.contains("partner.example"))
                            && !url.contains("sub.portal.example") && url.contains("/stopFullscreen"))) {
                try {
                    ((SecondMainActivity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else if (url != null &&
                    ((url.contains("portal.example") || url.contains("gallery.example") || url.contains("deeplink://home"))
                            && !url.contains("sub.portal.example") && url.contains("/checkVideoFav/"))) {
                // Unlike most neighbours, this route excludes partner.example. The remainder after
                // checkVideoFav/ is percent-decoded as UTF-8 and parsed, so
                // %7B%22id%22%3A%22ab1%22%2C%22title%22%3A%22X%22%7D becomes
                // {"id":"ab1","title":"X"}. Unparseable input returns early without answering the
                // page.
                try {
                    JSONObject jsonObject = null;
                    try {
                        String jsonString = url.split("checkVideoFav/")[1];
                        jsonObject = new JSONObject(URLDecoder.decode(jsonString, "UTF-8"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        return true;
                    }
                    // Both title and id must be present; if either is missing, updateFavIcon is
                    // never called and the page's icon stays as it was.
                    try {
                        String title = jsonObject.getString("title");
                        String code = jsonObject.getString("id");
                        updateFavIcon(title, code);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else if (url != null &&
                    ((url.contains("portal.example") || url.contains("gallery.example") || url.contains("deeplink://home") || url.contains("partner.example"))
                            && !url.contains("sub.portal.example") && url.contains("/toggleVideoFav/"))) {

                // Any failure here skips the toggle, including a missing id or high thumbnail key;
                // only title is optional and defaults to an empty string.
                try {
                    JSONObject jsonObject = null;
                    String jsonString = url.split("toggleVideoFav/")[1];
                    jsonObject = new JSONObject(URLDecoder.decode(jsonString, "UTF-8"));

                    String title = "";
                    try {
                        title = jsonObject.getString("title");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String code = jsonObject.getString("id");
                    toggleFavourite(code, title, jsonObject.getString("high thumbnail"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else if (url != null &&
                    ((url.contains("portal.example") || url.contains("gallery.example") || url.contains("deeplink://home") || url.contains("partner.example"))
                            && !url.contains("sub.portal.example") && url.contains("/categoryFromSearch/"))) {
                // The decoded payload is a JSON array, and each element with a name opens its own
                // SecondMainActivity in category mode. An array of three names starts three
                // activities in sequence, and an empty array opens nothing. An element missing
                // name is skipped, but a non-object element throws from getJSONObject outside the
                // inner try and ends the loop.
                try {
                    String jsonString = url.split("categoryFromSearch/")[1];
                    JSONArray jsonArray = new JSONArray(URLDecoder.decode(jsonString, "UTF-8"));

                    for (int k = 0; k < jsonArray.length(); k++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(k);
                        try {
                            String name = jsonObject.getString("name");
                            try {
                                String imageUrl = jsonObject.getString("img");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Intent intent = new Intent(context, SecondMainActivity.class);
                            intent.putExtra("playercategoryfragment", true);
                            intent.putExtra("category", name);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else if (url != null &&
                    ((url.contains("portal.example") || url.contains("gallery.example") || url.contains("deeplink://home") || url.contains("partner.example"))
                            && !url.contains("sub.portal.example") && url.contains("/learnVideos/"))) {
                // Each element needs id, channelname, title and medium thumbnail. The try wraps
                // the whole loop, so the first element missing any of them stops the rest, while
                // earlier elements have already started their player activities.
                try {
                    String jsonString = url.split("learnVideos/")[1];
                    JSONArray jsonArray = new JSONArray(URLDecoder.decode(jsonString, "UTF-8"));
                    try {
                        for (int k = 0; k < jsonArray.length(); k++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(k);
                            String code = jsonObject.getString("id");
                            String artistName = jsonObject.getString("channelname");
                            String songName = jsonObject.getString("title");
                            String mThumbnail = jsonObject.getString("medium thumbnail");

                            Intent intent = new Intent(context, SecondMainActivity.class);
                            intent.putExtra("playerfragment", true);
                            intent.putExtra("code", code);
                            intent.putExtra("title", songName);
                            intent.putExtra("channel", artistName);
                            context.startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else if (url != null &&
                    ((url.contains("portal.example") || url.contains("gallery.example") || url.contains("deeplink://home") || url.contains("partner.example"))
                            && !url.contains("sub.portal.example") && url.contains("/viewStory/"))) {
                try {
                    // Everything after viewStory/ becomes the id and is appended unchanged to the
                    // reader URL, so a trailing query or further path segments go with it.
                    String id = url.split("viewStory/")[1];

                    Intent intent = new Intent(context, SecondMainActivity.class);
                    intent.putExtra("readerfragment", true);
                    intent.putExtra("articlereader", "https://reader.example/stories/play/readingRoom.html?id=" + id);

                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            } else if (url != null &&
                    ((url.contains("portal.example") || url.contains("gallery.example") || url.contains("deeplink://home"))
                            && !url.contains("sub.portal.example") && !url.contains("/openurl/") && context != null)) {
                ((SecondMainActivity) context).processWebLink(url, "", context);

                // Catch-all for the remaining app-host and deeplink URLs not under /openurl/, so
                // it must stay after the specific routes. If context is not a SecondMainActivity,
                // the cast throws, the outer catch absorbs it, and control falls through to the
                // network check and possibly a normal load of the URL.
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for URLs no route intercepted, such as /openurl/ or sub.portal.example ones, and
        // after a routing exception. Offline without permission, loading is blocked: the wheel and
        // WebView are hidden and a dialog offers Retry or leaving. Otherwise the base class
        // returns false and the WebView loads the URL itself.
        if (!AppUtils.isNetworkAvailable(context, true) && !offlineAllowed) {
            progressWheel.setVisibility(View.INVISIBLE);
            buildErrorDialog(context.getString(R.string.no_internet)).show();
            webView.setVisibility(View.INVISIBLE);
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * The dialog cannot be cancelled, so the user must pick Retry or Cancel; each Retry that still
     * finds no network builds and shows a fresh copy of it.
     */
    private AlertDialog buildErrorDialog(String msg) {
        return new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(context.getString(R.string.no_connection))
                .setMessage(msg)
                .setPositiveButton(context.getString(R.string.retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if (AppUtils.isNetworkAvailable(context, true) || offlineAllowed) {
                                // Restores the WebView that was hidden when loading was blocked,
                                // then reloads the url field.
                                webView.setVisibility(View.VISIBLE);
                                webView.loadUrl(url);
                            } else {
                                buildErrorDialog(context.getString(R.string.no_internet)).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel leaves through the host Activity's back handling; with a
                        // non-Activity context the cast throws and the dialog just closes.
                        try {
                            ((Activity) context).onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).create();
    }

    /**
     * Posting to the WebView's queue lets callers on any thread run script, since
     * evaluateJavascript must run on the UI thread. The result callback is null, so return values
     * are discarded. Callers build the script with JSONObject.quote so that ids become valid
     * string literals.
     */
    public void runJavascript(final String javaScript) {
        try {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d("webview", "webview js insertedjavascript:" + javaScript);
                        webView.evaluateJavascript("javascript:" + javaScript, null);
                    } catch (Exception e) {
                        Log.d("fewafew", "webview error:" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Favourites are keyed by the upper-cased id, while the page receives the id in its original
     * case: code ab1 is looked up as AB1 and reported as setFavStatus("ab1",true). A null code
     * throws inside the try, and nothing is sent.
     */
    public void updateFavIcon(String title, String code) {
        Log.d("checkFavs", "code : " + code);
        String script;
        try {
            if (!appUtils.favourites.isFavourite(code.toUpperCase())) {
                script = "setFavStatus(" + JSONObject.quote(code) + ",false)";
            } else {
                script = "setFavStatus(" + JSONObject.quote(code) + ",true)";
            }
            runJavascript(script);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Either changes the favourite and tells the page its new state, or, when the gating below
     * applies, leaves the list untouched, shows an ad or reopens MainActivity, and sets the page
     * icon to not-favourite.
     */
    public void toggleFavourite(String code, String title, String thumbnail) {
        try {
            FavouriteVideo favouriteVideo = new FavouriteVideo();
            favouriteVideo.setId(code);
            favouriteVideo.setTitle(title);
            favouriteVideo.setThumbnail(thumbnail);

            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            // After the first favourite, further toggles are blocked unless ads are off remotely or no limit is set
            boolean showAdThisTime = false;
            // Gating applies only when all three hold: remote ads are on, a favourite was already
            // toggled once (firstfav), and favToShowAds is set to something other than empty or
            // "0".
            if (!AppUtils.remoteAdOff) {
                if (sharedPreferences.getBoolean("firstfav", false)) {
                    if (AppUtils.favToShowAds != null && !AppUtils.favToShowAds.isEmpty()) {
                        if (!AppUtils.favToShowAds.equals("0")) {
                            showAdThisTime = true;
                        }
                    }
                }
            }


            if (showAdThisTime) {
                try {
                    Random random = new Random();
                    // nextInt(3) yields 0, 1 or 2. Two in three blocked toggles show an
                    // interstitial, and one in three writes appOpenedtime as 1 and opens
                    // MainActivity flagged fromOneTimeArticle.
                    int number = random.nextInt(3);

                    if (number == 0 || number == 1) {
                        ((SecondMainActivity) context).showInterstitialAd();
                    } else {
                        try {
                            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt("appOpenedtime", 1).apply();
                            Intent intent = new Intent(context, MainActivity.class);
                            intent.putExtra("fromOneTimeArticle", true);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        Bundle params = new Bundle();
                        params.putString("language", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                        FirebaseAnalytics.getInstance(context).logEvent("favouriteSecondClickBlocked", params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Sent whatever the video's stored state is, so the page shows it as not
                    // favourite even if it is one.
                    String script = "setFavStatus(" + JSONObject.quote(code) + ",false)";
                    runJavascript(script);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // Set on every ungated toggle, so gating can apply from the second toggle on.
                    sharedPreferences.edit().putBoolean("firstfav", true).apply();

                    String script;
                    // Membership decides the direction: absent ids are added and present ones
                    // removed, both keyed by the upper-cased id. The whole list is persisted after
                    // either change.
                    if (!appUtils.favourites.isFavourite(favouriteVideo.getId().toUpperCase())) {
                        appUtils.favourites.addFavourite(favouriteVideo.getId().toUpperCase(), favouriteVideo);
                        Snackbar snackbar = Snackbar.make(webView, "Video added to your favourites", Snackbar.LENGTH_SHORT);
                        snackbar.show();

                        script = "setFavStatus(" + JSONObject.quote(code) + ",true)";

                        saveFavourites(appUtils.favourites.getFavourites());
                    } else {
                        appUtils.favourites.removeFavourite(favouriteVideo.getId().toUpperCase(), favouriteVideo);
                        Snackbar snackbar = Snackbar.make(webView, "Video removed from your favourites", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                        script = "setFavStatus(" + JSONObject.quote(code) + ",false)";
                        saveFavourites(appUtils.favourites.getFavourites());
                    }
                    runJavascript(script);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Only failures before the inner branches reach here, such as SharedPreferences being
            // unavailable, and they skip the favouriteClick event.
            e.printStackTrace();
            return;
        }

        // Logged on both the gated and ungated paths, with the stored language, or en when none is
        // set.
        try {
            Bundle params = new Bundle();
            params.putString("language", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
            FirebaseAnalytics.getInstance(context).logEvent("favouriteClick", params);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces the stored value under FAVOURITES_KEY with the Gson JSON of the whole list, so
     * callers must pass the complete current list, not only the change; apply writes it in the
     * background.
     */
    public void saveFavourites(ArrayList<FavouriteVideo> favouriteVideos) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            Gson converter = new Gson();
            editor.putString(AppUtils.FAVOURITES_KEY, converter.toJson(favouriteVideos));
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
