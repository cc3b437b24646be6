package com.Dorvadex.Xposed.JitScreenOn;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.Dorvadex.Xposed.JitScreenOn.Fragments.MainFragment;

/**
 * The launcher screen: shows the selected apps through MainFragment.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    private MainFragment getMainFragment() {
        return (MainFragment) getFragmentManager().findFragmentById(R.id.main_fragment);
    }

    /**
     * The fragment starts the picker through this activity, so the result is handed on to it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker is started from the activity, so the fragment gets the result only through
        // this call.
        getMainFragment().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // True from the fragment means it handled back and the activity stays open.
        if (!getMainFragment().onKeyBackPressed()) {
            super.onBackPressed();
        }
    }
}
