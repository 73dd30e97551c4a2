/*
 * Stores one user name and password per forum module in a private preferences file, under keys
 * suffixed with the module id, so module 1 uses userName.1 and password.1. saveSession writes
 * both, clearSession removes both, and the getters return null for a module with nothing stored.
 */
package com.wellaren.context;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.forum.ForumSession;

/**
 * Keeps each forum module's credentials across starts, in the app's preferences.
 */
public final class AccountManager {
	private final SharedPreferences preferences;

	/**
	 * Package-private, so only code in this package, such as ApplicationContext, creates it.
	 */
	AccountManager(Context context) {
		preferences = context.getSharedPreferences("accounts", Context.MODE_PRIVATE);
	}

	public String getUserName(ForumSession session) {
		return preferences.getString("userName." + session.moduleId, null);
	}

	public String getPassword(ForumSession session) {
		return preferences.getString("password." + session.moduleId, null);
	}

	/** Stores the session user's name with this password; with no user, none. */
	public void saveSession(ForumSession session, String password) {
		String userName = session.user == null ? null : session.user.userName;
		// A null value given to putString removes that key, so saving a session without a user
		// erases both entries instead of keeping old ones.
		preferences.edit().putString("userName." + session.moduleId, userName)
				.putString("password." + session.moduleId, userName == null ? null : password).apply();
	}

	public void clearSession(ForumSession session, Object unused) {
		preferences.edit().remove("userName." + session.moduleId)
				.remove("password." + session.moduleId).apply();
	}
}
