package com.ixnonor.crafts.activity;

import androidx.appcompat.app.AppCompatActivity;

/** Opened from the settings screen to request a new category. */
public class SignupActivity extends AppCompatActivity {
}
