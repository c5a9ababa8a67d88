package com.gartefen.view;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the launch screen. It adds nothing to AppCompatActivity: the subclass sets its own
 * window style and asks RSApplication for the application style.
 */
public class RSActivity extends AppCompatActivity {
}
