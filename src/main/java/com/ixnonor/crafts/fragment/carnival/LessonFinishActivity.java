package com.ixnonor.crafts.fragment.carnival;

import androidx.appcompat.app.AppCompatActivity;

/** Opened when a workout is completed, with the workout's json under "workoutCompleted". */
public class LessonFinishActivity extends AppCompatActivity {
}
