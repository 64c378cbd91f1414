package com.ixnonor.crafts.fragment.lanugage;

import androidx.appcompat.app.AppCompatActivity;

/** Opened from the settings screen to change the language. */
public class LanguageActivity extends AppCompatActivity {
}
