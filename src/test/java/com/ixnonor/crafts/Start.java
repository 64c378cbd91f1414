/*
 * WorkoutsServer starts before the activity so the home list's first requests can reach it. The
 * screen field keeps the first MainActivity for the whole run: taps, printed text and screenshots
 * always come from it, and any activity a tap starts is only reported from the started-activity
 * queue. A button of a showing dialog takes precedence over a view with the same label.
 */
package com.ixnonor.crafts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;

import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.yogatraining.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import workouts.WorkoutsServer;

/**
 * The README's start command: the app from MainActivity under Robolectric, its host here, with the
 * workouts server stand-in. It taps each label of -Dtap (comma-separated) in turn, and after the
 * start and after each tap prints the screen's visible text, any dialog, toast or opened activity,
 * and saves the screen as target/screen-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    Activity screen;

    @Test
    public void start() throws Exception {
        WorkoutsServer.start();
        screen = Robolectric.setupActivity(MainActivity.class);
        // Waits up to 15 s for the home list's progress view to be gone or for any dialog to
        // appear.
        Screens.runUntil(() -> screen.findViewById(R.id.packListProgress).getVisibility() == View.GONE
                || ShadowAlertDialog.getLatestAlertDialog() != null);
        show(0);
        // With no property, the default "" splits to one empty entry, which is skipped;
        // "Settings,Theme" gives two taps.
        String[] taps = System.getProperty("tap", "").split(",");
        for (int i = 0; i < taps.length; i++) {
            if (taps[i].isEmpty()) {
                continue;
            }
            System.out.println("== tap: " + taps[i]);
            tap(taps[i]);
            long settled = System.currentTimeMillis() + 2000;
            // A fixed two-second settle: the condition only turns true by wall clock, and the
            // looper keeps running in the meantime.
            Screens.runUntil(() -> System.currentTimeMillis() > settled);
            // Screens are numbered by tap position, so an empty entry leaves a gap: "A,,B" saves
            // screens 1 and 3.
            show(i + 1);
        }
    }

    void tap(String label) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                Button button = dialog.getButton(which);
                if (button != null && label.contentEquals(button.getText())) {
                    // This path does not idle the looper; the settle that follows runs the click's
                    // posted work.
                    button.performClick();
                    return;
                }
            }
        }
        Screens.tap(screen, label);
    }

    void show(int step) throws Exception {
        System.out.println("== screen " + step + ": " + screen.getClass().getSimpleName());
        for (String text : Screens.texts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            // Reset so the same toast is not printed again after the next tap.
            ShadowToast.reset();
        }
        // Takes one intent per step, so when a tap starts several activities, the rest are printed
        // in later steps.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (opened != null) {
            System.out.println("  opened: " + opened + " " + opened.getExtras());
        }
        View root = screen.getWindow().getDecorView();
        // Uses the laid-out window size; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen-" + step + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
