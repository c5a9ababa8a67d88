/*
 * Shows a full-text page: the intent's "moreDescription" string fills the text view and its
 * "moreTitle" string becomes the toolbar title.
 */
package com.gartefen.view;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.gartefen.R;

public class RSMoreTextActivity extends RSBaseActivity {

    public RSMoreTextActivity() {
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.rs_activity_more_text);

        Intent intent = getIntent();
        String title = intent.getStringExtra("moreTitle");
        String moreText = intent.getStringExtra("moreDescription");
        TextView description = findViewById(R.id.more_text);
        description.setText(moreText);

        setupToolbar(title);
    }
}
