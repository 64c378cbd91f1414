package com.ixnonor.crafts.onboarding_activity;

import androidx.appcompat.app.AppCompatActivity;

/** Opened with "privacy" for the privacy policy or "termsofuse" for the terms of use. */
public class PrivacyAndTerms extends AppCompatActivity {
}
