package com.bravivex.prayertime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Rating prompt (request 5002). Rate returns MODE 0, feedback MODE 1, each with the userid it was
 * given as "user_id"; MainActivity then opens the store page or a feedback email. Later (or Back)
 * returns RESULT_CANCELED.
 */
public class RegistrationRating extends Activity
{
    String userid;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_rating);
        userid = getIntent().getStringExtra("user_id");

        findViewById(R.id.rate_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithMode(0);
            }
        });
        findViewById(R.id.feedback_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithMode(1);
            }
        });
        findViewById(R.id.later_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // returns the chosen MODE and the userid to MainActivity.onActivityResult
    void finishWithMode(int mode)
    {
        Intent data = new Intent();
        data.putExtra("MODE", mode);
        data.putExtra("userid", userid);
        setResult(RESULT_OK, data);
        finish();
    }
}
