/*
 * Launcher trampoline: starts TransitMapActivity and finishes itself at once, so it does not stay
 * on the back stack.
 */
package com.lanraren.buschecker.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: opens the map screen.
 */
public class ValidationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, TransitMapActivity.class));
        finish();
    }
}
