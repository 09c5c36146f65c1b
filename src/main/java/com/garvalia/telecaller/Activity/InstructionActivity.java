/*
 * Shows the instruction layout; when the next button is pressed, it opens HomeActivity and
 * finishes itself, so Back from home doesn't return here.
 */
package com.garvalia.telecaller.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.garvalia.telecaller.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class InstructionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);
        findViewById(R.id.btnnext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(InstructionActivity.this, HomeActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Same Calligraphy wrap as the other screens, so fonts match.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
