/*
 * Bare activity that only inflates activity_test and has no logic of its own.
 */
package com.syrimex.flow.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.syrimex.flow.R;

public class TestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }
}
