/*
 * Hosts the forum account fragment for the module id read from settings, and offers show(), the
 * shared step that tints an activity's action bar and puts a fragment with its arguments into
 * android.R.id.content. onCreate and onSignOut both build a fresh fragment, so each call replaces
 * whatever the content area held.
 */
package com.wellaren.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.util.ErrorLogger;

/**
 * The launcher: the account screen of the forum module named in settings.
 */
public class MainActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs on every creation, so a fresh account fragment replaces whatever the content area
		// held before.
		onSignOut();
	}

	/** Shows the account screen anew, its cards and menu rebuilt. */
	public void onSignOut() {
		Bundle arguments = new Bundle();
		arguments.putLong("ARG_MODULE_ID", ((ApplicationContext) getApplicationContext()).settings.moduleId);
		show(this, new ForumAccountFragment(), arguments);
	}

	/** Shows the fragment with these arguments, under an action bar in the settings' colour. */
	public static void show(AppCompatActivity activity, Fragment fragment, Bundle arguments) {
		try {
			// A null or unparseable colour, or a missing action bar, throws here; it is only
			// logged, and the fragment is still shown below.
			activity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(
					((ApplicationContext) activity.getApplicationContext()).settings.theme.ActionBarBgColor)));
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		fragment.setArguments(arguments);
		activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}
}
