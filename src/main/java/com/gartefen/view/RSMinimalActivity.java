package com.gartefen.view;

import android.support.v7.app.AppCompatActivity;

/**
 * Bare AppCompat base for screens that set their status bar, task description and toolbar
 * themselves (unlike RSBaseActivity).
 */
public class RSMinimalActivity extends AppCompatActivity {
}
