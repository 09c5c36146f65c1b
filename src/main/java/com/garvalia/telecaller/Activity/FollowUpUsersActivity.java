package com.garvalia.telecaller.Activity;

import android.support.v7.app.AppCompatActivity;

public class FollowUpUsersActivity extends AppCompatActivity {
}
