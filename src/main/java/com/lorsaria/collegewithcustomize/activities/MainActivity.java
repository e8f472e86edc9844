/*
 * Starts the app's flow: onCreate inflates the launcher layout and wires its start button to open
 * PhotoSelectActivity, so the other screens are only reached from here.
 */
package com.lorsaria.collegewithcustomize.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lorsaria.collegewithcustomize.R;

/**
 * The launcher: its one button opens the photo picker.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        // No extras are added, so the picker is started the same way on every tap.
        findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, PhotoSelectActivity.class));
            }
        });
    }
}
