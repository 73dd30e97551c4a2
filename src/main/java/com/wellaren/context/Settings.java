/*
 * Loads the properties asset once, in the constructor, into public fields that the rest of the app
 * reads and that tests may overwrite.
 */
package com.wellaren.context;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's settings, read once at start from assets/settings.properties.
 */
public final class Settings {
	public final Theme theme = new Theme();
	public long moduleId;
	public String forumUrl;

	public static final class Theme {
		public String PrimaryBgColor;
		public String ActionBarBgColor;
	}

	Settings(Context context) {
		Properties properties = new Properties();
		try (InputStream in = context.getAssets().open("settings.properties")) {
			properties.load(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		theme.PrimaryBgColor = properties.getProperty("theme.PrimaryBgColor");
		theme.ActionBarBgColor = properties.getProperty("theme.ActionBarBgColor");
		// A missing forum.moduleId passes null to parseLong, which throws NumberFormatException;
		// the other keys simply stay null.
		moduleId = Long.parseLong(properties.getProperty("forum.moduleId"));
		// ForumStore appends paths such as statistics directly to this, so it must end where a
		// path can follow, such as with a slash.
		forumUrl = properties.getProperty("forum.url");
	}
}
