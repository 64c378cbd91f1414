/*
 * Starts the app: it applies the saved night mode, builds AppUtils from the stored settings and
 * links the bottom navigation bar to the host fragment's controller, so tapping an item switches
 * the destination.
 */
package com.ixnonor.crafts.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixnonor.crafts.AppUtils;
import com.ixnonor.yogatraining.R;

/**
 * The start: the home list, the favourites and the settings screens in a NavHostFragment, reached
 * from the bottom navigation bar.
 */
public class MainActivity extends AppCompatActivity {
    public AppUtils appUtils;
    /**
     * Public so tests can read the current destination.
     */
    public NavController navController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme chosen on the settings screen; by default it follows the system.
        AppCompatDelegate.setDefaultNightMode(getSharedPreferences(getPackageName(), MODE_PRIVATE).getInt("themeOfApp", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM));
        // The night mode is set before super.onCreate so the activity is created with it.
        super.onCreate(savedInstanceState);
        appUtils = new AppUtils(this, null, null);
        setContentView(R.layout.activity_main);
        // Must follow setContentView, since the host fragment comes from that layout.
        navController = ((NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)).getNavController();
        NavigationUI.setupWithNavController((BottomNavigationView) findViewById(R.id.bottom_navigation), navController);
    }
}
