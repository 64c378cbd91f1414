/*
 * Helpers that drive a Robolectric app by what the user sees. They find shown TextViews
 * depth-first, click by exact label, run the main looper until a condition holds, and switch the
 * shadow connectivity that AppUtils.isNetworkAvailable reads.
 */
package com.ixnonor.crafts;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests and the start runner share: letting the app run, and reading its screen. */
public class Screens {
    /** Runs the main looper until done (HTTP answers arrive on other threads), 15 s at most. */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        // 300 rounds of a 50 ms sleep give the 15 s cap. The condition is checked before each
        // round, so a condition that is already true returns at once.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One last idle runs work posted during the final sleep. Reaching the cap throws nothing,
        // so callers must check the state themselves.
        shadowOf(getMainLooper()).idle();
    }

    /** Clicks the shown view labelled label, or the nearest clickable view around it. */
    public static void tap(Activity activity, String label) {
        View view = find(activity.getWindow().getDecorView(), label);
        // Climbs to the nearest clickable ancestor, so a label inside a clickable card clicks the
        // card.
        while (view != null && !view.isClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("nothing to tap labelled " + label);
        }
        view.performClick();
        // Runs what the click posted before the caller looks.
        shadowOf(getMainLooper()).idle();
    }

    static View find(View root, String label) {
        for (TextView view : shownTextViews(root)) {
            // An exact, case-sensitive match; the first shown match in depth-first order wins.
            if (label.contentEquals(view.getText())) {
                return view;
            }
        }
        return null;
    }

    /** The texts of the shown TextViews under root, in drawing order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : shownTextViews(root)) {
            if (view.getText().length() > 0) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    static List<TextView> shownTextViews(View root) {
        List<TextView> views = new ArrayList<>();
        // isShown needs the view and all its ancestors to be visible and attached, so text in
        // hidden parts is skipped.
        if (root instanceof TextView && root.isShown()) {
            views.add((TextView) root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            views.addAll(shownTextViews(((ViewGroup) root).getChildAt(i)));
        }
        return views;
    }

    /** Turns the device's network on or off. */
    public static void online(boolean online) {
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network is what isNetworkAvailable reports as offline; true installs a
        // connected Wi-Fi network instead.
        shadowOf(network).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }
}
