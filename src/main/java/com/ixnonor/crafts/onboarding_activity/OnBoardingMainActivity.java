package com.ixnonor.crafts.onboarding_activity;

import androidx.appcompat.app.AppCompatActivity;

/** The purchase screen, opened with "fromCardView" or "changePrefs". */
public class OnBoardingMainActivity extends AppCompatActivity {
}
