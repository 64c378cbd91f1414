package com.ixnonor.crafts.keto;

import androidx.appcompat.app.AppCompatActivity;

/** Opened from the settings screen's keto recipes card. */
public class KetoExplore extends AppCompatActivity {
}
