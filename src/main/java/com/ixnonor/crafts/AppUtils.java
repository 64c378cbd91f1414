/*
 * Reads the app's settings file on each construction: the language, the country and the saved
 * favourites, which become this instance's Favourites keyed by upper-cased id. The country and the
 * application context are static, so every new instance overwrites them for all others, and
 * sendEvent needs one instance built first. The HTTP client is made on the first request and kept
 * by its instance.
 */
package com.ixnonor.crafts;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.ixnonor.crafts.model.FavouriteVideo;
import com.ixnonor.crafts.model.Favourites;
import com.loopj.android.http.AsyncHttpClient;

import java.net.URLEncoder;
import java.util.Locale;

/**
 * Shared helpers: the language and country sent with requests, the saved favourites, analytics
 * events, the network check and the one HTTP client.
 */
public class AppUtils {
    /** WebViewHandler.saveFavourites stores the favourites list under this key. */
    public static final String FAVOURITES_KEY = "favourites";
    /**
     * Overwritten by every constructor, so the latest instance's country is the one
     * getRequestParams sends.
     */
    public static String COUNTRY;
    /** Remote ad settings; nothing in this app sets them. */
    public static boolean remoteAdOff = false;
    public static String favToShowAds = null;
    /**
     * Held as the application context, so this static field keeps no activity alive.
     */
    private static Context appContext;

    public String language;
    /**
     * Filled once in the constructor; favourites saved later are not seen here until a new
     * instance is built.
     */
    public Favourites favourites = new Favourites();
    private AsyncHttpClient httpClient;

    /** A null language is the stored "languageset" ("en" when unset); a null country the device's. */
    public AppUtils(Activity activity, String language, String country) {
        appContext = activity.getApplicationContext();
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        this.language = language != null ? language : prefs.getString("languageset", "en");
        COUNTRY = country != null ? country : Locale.getDefault().getCountry();
        // A missing key parses the default "[]" to an empty array, which leaves favourites empty.
        FavouriteVideo[] saved = new Gson().fromJson(prefs.getString(FAVOURITES_KEY, "[]"), FavouriteVideo[].class);
        for (FavouriteVideo video : saved) {
            // Keys are upper-cased, so id "abc" is stored as "ABC". A repeated id replaces the
            // video but keeps its first place, and an entry without an id throws here.
            favourites.addFavourite(video.getId().toUpperCase(), video);
        }
    }

    public static void sendEvent(String category, String action, String label, boolean nonInteraction) {
        Bundle params = new Bundle();
        params.putString("category", category);
        params.putString("action", action);
        params.putString("label", label);
        params.putBoolean("non_interaction", nonInteraction);
        // The event name is the category with each non-word character turned into "_", so "Video
        // Fav" becomes "Video_Fav".
        FirebaseAnalytics.getInstance(appContext).logEvent(category.replaceAll("\\W", "_"), params);
    }

    /** False when no network is active or connected; whenLookupFails when the lookup throws. */
    public static boolean isNetworkAvailable(Context context, boolean whenLookupFails) {
        try {
            NetworkInfo ni = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return ni != null && ni.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return whenLookupFails;
        }
    }

    public String getRequestParams(Activity activity) {
        try {
            // Both values are UTF-8 URL-encoded, and the string starts with "&" so it can follow
            // an existing query. For example, "en" and "US" give "&lang=en&country=US".
            return "&lang=" + URLEncoder.encode(language, "UTF-8") + "&country=" + URLEncoder.encode(COUNTRY, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this is not expected to run; the exception is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    public AsyncHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new AsyncHttpClient();
        }
        return httpClient;
    }
}
