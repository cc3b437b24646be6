package com.Dorvadex.Xposed.JitScreenOn;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The app picker: AppsFragment reads the caller's extras from this activity's intent and sets the
 * result.
 */
public class AppsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout's fragment does all the work; this activity sets no result itself.
        setContentView(R.layout.activity_apps);
    }
}
