/*
 * Shows the home list of yoga pack categories, fetched as JSON from a remote API and cached in the
 * app's SharedPreferences under "yogaPackJson". When the view is created, a non-empty cache is
 * parsed and shown at once. loadUrl then checks connectivity and either offers a retry dialog or
 * starts an asynchronous download. A download that differs from the cache is shown only if nothing
 * was cached before; otherwise it just replaces the cache. Parsing turns superCategoryList entries
 * into PackCategory objects and passes them to SetListAdapter through showCategories.
 */
package com.ixnonor.crafts.fragment.carnival;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnonor.crafts.AppUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.yogatraining.R;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class YogaListFragment extends Fragment {
    /**
     * Supplies the HTTP client and the request parameters. It is taken from the host MainActivity
     * when that has one, otherwise built here.
     */
    AppUtils requester;
    RecyclerView recyclerView;
    /**
     * Stays visible until a parse completes and is hidden only right before a list is shown.
     */
    ProgressBar progressBar;

    /**
     * Builds a dialog that only its buttons can close. Retry checks the network again and either
     * fetches or builds and shows a new dialog, so the prompt repeats until a connection appears
     * or the user cancels. Returns null if building fails; both callers call show() inside a try,
     * which catches the resulting exception.
     */
    private AlertDialog createRetryDialog(final Context context, final String url) {
        AlertDialog dialog = null;
        try {
            dialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(context.getString(R.string.no_connection))
                    .setMessage(context.getString(R.string.no_internet))
                    .setPositiveButton(context.getString(R.string.retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // The dialog has already closed by the time this runs, so a fresh
                                // one is created rather than the old one reshown.
                                if (isNetworkAvailable(context))
                                    fetchWorkouts(url);
                                else
                                    createRetryDialog(context, url).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Cancelling leaves the progress bar spinning and starts no
                                // request; a cached list, if one was shown, stays on screen.
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_yoga_list, container, false);
        getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        try {
            // The cast throws when the host is not MainActivity; the catch then falls back to a
            // new AppUtils, just as the null case does.
            requester = ((MainActivity) getActivity()).appUtils;
            if (requester == null) {
                requester = new AppUtils(getActivity(), null, null);
            }
        } catch (Exception e) {
            requester = new AppUtils(getActivity(), null, null);
        }
        recyclerView = rootView.findViewById(R.id.pack_recycler_view);
        progressBar = rootView.findViewById(R.id.packListProgress);
        // An empty string is the default for a missing key and means nothing has been cached yet.
        // Otherwise the cached packs are shown before the network answers.
        if(!getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("yogaPackJson", "").equals("")){
            loadSavedPacks();
        }
        String domain = "https://workouts.example";
        // No separator is added between the pieces, so each appended part has to begin with its
        // own '&', as appName does.
        String baseUrl = domain + "/yoga-workout-console/get-workouts-api.php?page=home&type=home";
        String params = this.requester.getRequestParams(getActivity());
        String appName = "&appname=beginners.weight.loss.workout.women.yoga";
        loadUrl(baseUrl + params + appName, getActivity());
        return rootView;
    }

    /**
     * Starts a download. When offline it shows the retry dialog carrying the same URL; when online
     * it fetches directly. Any exception, including one from a null dialog, is printed and
     * otherwise ignored.
     */
    public void loadUrl(String url, Context context) {
        try {
            Log.d("loadWebview", "url: " + url);
            if (!isNetworkAvailable(context)) {
                createRetryDialog(context, url).show();
            } else {
                fetchWorkouts(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds a new SetListAdapter on every call, replacing any list already shown. It is called
     * after parsing either the cache or the first download.
     */
    public void showCategories(ArrayList<PackCategory> categories){
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);


        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        SetListAdapter adapter = new SetListAdapter(getActivity(), getActivity(), categories);

        recyclerView.setAdapter(adapter);
    }
    /**
     * Starts an asynchronous GET and returns at once; results arrive in the handler below. Only a
     * successful response can change the cache or the screen.
     */
    public void fetchWorkouts(String url){
        try {
            requester.getHttpClient().get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        ArrayList<PackCategory> categories = new ArrayList<>();
                        WorkoutPack workoutPack;
                        // Decodes the body with the platform default charset, which is UTF-8 on
                        // Android.
                        String jsonString = new String(response);
                        Log.d("loadWebview", "jsonString: "+jsonString);
                        // An empty body or an empty JSON array is ignored and the cache is kept.
                        if(!jsonString.equals("") && !jsonString.equals("[]")){
                            // A body equal to the cached text is skipped, because that text has
                            // already been parsed, either by loadSavedPacks or by the branch
                            // below.
                            if(!jsonString.equals(getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("yogaPackJson", ""))){
                                // Only the first download is shown right away; later ones just refresh the cache.
                                if(getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("yogaPackJson", "").equals("")){
                                    // Writes the cache first and then parses it back from
                                    // preferences. apply() writes to disk in the background but
                                    // updates the in-memory copy at once, so the read on the next
                                    // line sees the new text.
                                    getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit().putString("yogaPackJson", jsonString).apply();
                                    JSONObject json = new JSONObject(getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("yogaPackJson", ""));
                                    // A body without a "home" object throws here. The catch below
                                    // swallows it, leaving the progress bar up while the unusable
                                    // text stays cached.
                                    JSONObject jsonObject = json.getJSONObject("home");
                                    // Without superCategoryList nothing is shown and the progress
                                    // bar stays visible.
                                    if(jsonObject.has("superCategoryList")){
                                        JSONArray result = jsonObject.getJSONArray("superCategoryList");
                                        PackCategory category = null;
                                        ArrayList<WorkoutPack> packs = null;
                                        for(int i = 0; i < result.length(); i++){
                                            // A category missing its name gets an empty title, and
                                            // one missing packs keeps an empty list, so it still
                                            // appears as a row with no cards.
                                            String categoryName = "";
                                            if(result.getJSONObject(i).has("name")) {
                                                categoryName = result.getJSONObject(i).getString("name");
                                            }
                                            JSONArray resultArray = null;
                                            packs = new ArrayList<WorkoutPack>();
                                            if(result.getJSONObject(i).has("packs")) {
                                                resultArray = result.getJSONObject(i).getJSONArray("packs");
                                                for (int j = 0; j < resultArray.length(); j++) {
                                                    String name = "";
                                                    StringBuilder goodFor = new StringBuilder();
                                                    String imageUrl = "";
                                                    // Each pack field defaults to an empty string or
                                                    // zero when its key is absent.
                                                    int totalTime = 0;
                                                    String intensity = "";
                                                    String level = "";
                                                    String workouts = "";
                                                    if (resultArray.getJSONObject(j).has("name"))
                                                        name = resultArray.getJSONObject(j).getString("name");
                                                    if (resultArray.getJSONObject(j).has("imageUrl"))
                                                        imageUrl = resultArray.getJSONObject(j).getString("imageUrl");
                                                    if (resultArray.getJSONObject(j).has("totalTime"))
                                                        totalTime = resultArray.getJSONObject(j).getInt("totalTime");
                                                    if (resultArray.getJSONObject(j).has("intensity"))
                                                        intensity = resultArray.getJSONObject(j).getString("intensity");
                                                    if (resultArray.getJSONObject(j).has("level"))
                                                        level = resultArray.getJSONObject(j).getString("level");
                                                    // Joins the goodFor entries with a bullet placed
                                                    // only between items: ["a", "b", "c"] becomes "a • b
                                                    // • c", and a single entry gets no separator.
                                                    if (resultArray.getJSONObject(j).has("goodFor")) {
                                                        for (int k = 0; k < resultArray.getJSONObject(j).getJSONArray("goodFor").length(); k++) {
                                                            goodFor.append(resultArray.getJSONObject(j).getJSONArray("goodFor").getString(k));
                                                            if (k < resultArray.getJSONObject(j).getJSONArray("goodFor").length() - 1 )
                                                                goodFor.append(" \u2022 ");
                                                        }
                                                    }
                                                    if (resultArray.getJSONObject(j).has("workouts"))
                                                        workouts = resultArray.getJSONObject(j).getJSONArray("workouts").toString();
                                                    workoutPack = new WorkoutPack(name, imageUrl, totalTime, intensity, level, goodFor.toString(), workouts);
                                                    // Inserting at index j, which equals the list's
                                                    // current size, appends, so packs keep their JSON
                                                    // order; the same holds for categories at index i.
                                                    packs.add(j, workoutPack);
                                                }
                                            }
                                            category = new PackCategory(categoryName, packs);
                                            categories.add(i, category);
                                        }
                                        // This is reached only after every category has parsed, so
                                        // a failure partway through shows no partial list.
                                        progressBar.setVisibility(View.GONE);
                                        showCategories(categories);
                                    }
                                }else{
                                    // A changed response after an earlier cache only replaces the
                                    // stored text. The list on screen stays as it is until the
                                    // view is created again and loadSavedPacks reads the new copy.
                                    getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit().putString("yogaPackJson", jsonString).apply();
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Starts from true, so if the connectivity query throws, the device counts as online and a
     * fetch is attempted. A null active network, or one that is not connected, gives false.
     */
    public boolean isNetworkAvailable(Context context) {
        boolean output = true;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni == null) {
                // There are no active networks.
                output = false;
            } else if (!ni.isConnected()) {
                output = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * Parses the cached JSON with the same rules as the first-download branch of fetchWorkouts and
     * shows the result. It assumes the cache is non-empty, as onCreateView checks. An empty or
     * malformed cache throws, is printed, and leaves the progress bar visible.
     */
    public void loadSavedPacks(){
        try{

            ArrayList<PackCategory> categories = new ArrayList<>();
            WorkoutPack workoutPack;

            JSONObject json = new JSONObject(getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("yogaPackJson", ""));
            JSONObject jsonObject = json.getJSONObject("home");
            if(jsonObject.has("superCategoryList")){
                JSONArray result = jsonObject.getJSONArray("superCategoryList");
                PackCategory category = null;
                ArrayList<WorkoutPack> packs = null;
                for(int i = 0; i < result.length(); i++){
                    String categoryName = "";
                    if(result.getJSONObject(i).has("name")) {
                        categoryName = result.getJSONObject(i).getString("name");
                    }
                    JSONArray resultArray = null;
                    packs = new ArrayList<WorkoutPack>();
                    if(result.getJSONObject(i).has("packs")) {
                        resultArray = result.getJSONObject(i).getJSONArray("packs");
                        for (int j = 0; j < resultArray.length(); j++) {
                            String name = "";
                            StringBuilder goodFor = new StringBuilder();
                            String imageUrl = "";
                            int totalTime = 0;
                            String intensity = "";
                            String level = "";
                            String workouts = "";
                            if (resultArray.getJSONObject(j).has("name"))
                                name = resultArray.getJSONObject(j).getString("name");
                            if (resultArray.getJSONObject(j).has("imageUrl"))
                                imageUrl = resultArray.getJSONObject(j).getString("imageUrl");
                            if (resultArray.getJSONObject(j).has("totalTime"))
                                totalTime = resultArray.getJSONObject(j).getInt("totalTime");
                            if (resultArray.getJSONObject(j).has("intensity"))
                                intensity = resultArray.getJSONObject(j).getString("intensity");
                            if (resultArray.getJSONObject(j).has("level"))
                                level = resultArray.getJSONObject(j).getString("level");
                            if (resultArray.getJSONObject(j).has("goodFor")) {
                                for (int k = 0; k < resultArray.getJSONObject(j).getJSONArray("goodFor").length(); k++) {
                                    goodFor.append(resultArray.getJSONObject(j).getJSONArray("goodFor").getString(k));
                                    if (k < resultArray.getJSONObject(j).getJSONArray("goodFor").length() - 1 )
                                        goodFor.append(" \u2022 ");
                                }
                            }
                            if (resultArray.getJSONObject(j).has("workouts"))
                                workouts = resultArray.getJSONObject(j).getJSONArray("workouts").toString();
                            workoutPack = new WorkoutPack(name, imageUrl, totalTime, intensity, level, goodFor.toString(), workouts);
                            packs.add(j, workoutPack);
                        }
                    }
                    category = new PackCategory(categoryName, packs);
                    categories.add(i, category);
                }
                // Once a cache exists, the first-download branch of fetchWorkouts no longer runs;
                // a fresh download only refreshes the stored copy.
                progressBar.setVisibility(View.GONE);
                showCategories(categories);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
