/*
 * Shows the statistics fragment through MainActivity.show, handing it the starting intent's extras
 * unchanged as its arguments, so the ARG_MODULE_ID the caller put there reaches the fragment.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.activity.MainActivity;
import com.wellaren.forum.account.ForumStatisticsFragment;

/** The statistics screen of the forum module given as ARG_MODULE_ID. */
public class ForumStatisticsActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainActivity.show(this, new ForumStatisticsFragment(), getIntent().getExtras());
	}
}
