/*
 * Creates the app-wide settings, forum client and credential store once at start as public fields
 * that screens reach by casting getApplicationContext(); every screen it starts gets a new task.
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.wellaren.service.forum.ForumStore;

public class ApplicationContext extends Application {
	public Settings settings;
	public ForumStore forumStore;
	public AccountManager accountManager;

	@Override
	public void onCreate() {
		super.onCreate();
		// Settings come first because ForumStore keeps them and builds its request URLs from them.
		settings = new Settings(this);
		forumStore = new ForumStore(settings);
		accountManager = new AccountManager(this);
	}

	/**
	 * Screens are started from the application, outside any activity, which Android refuses
	 * without FLAG_ACTIVITY_NEW_TASK.
	 */
	@Override
	public void startActivity(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		super.startActivity(intent);
	}
}
