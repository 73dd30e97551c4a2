/*
 * Starts MainActivity under Robolectric, waits on the main looper until its account card is
 * visible, and prints the visible texts of the account and forum cards. idleUntil drives the
 * looper, texts walks a view tree for what it shows, and row picks a card's direct child by one of
 * those texts. startForum loads the sample forum data, applies key-value overrides, starts a
 * ForumServer on a loopback port and points the app's settings at it.
 */
package com.wellaren.forum.account;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bitcoin.generator.s_jussuodjtkixbhw.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;

import forum.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/**
 * The app's start here: MainActivity in Robolectric, its host on this machine, against the forum at
 * the address in settings; prints what the account screen shows. Run by name, not by the tests:
 * mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		// setupActivity takes the activity through create, start and resume, so the card views
		// exist before they are looked up.
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		View accountCard = activity.findViewById(R.id.card_account);
		// The card may turn visible only after work posted to the main looper has run, so the run
		// idles until then and fails with "timed out" after ten seconds.
		idleUntil(() -> accountCard.getVisibility() == View.VISIBLE);
		System.out.println("Account card: " + texts(accountCard));
		System.out.println("Forum card: " + texts(activity.findViewById(R.id.card_forum)));
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			// Each pass sleeps 10 ms and then runs everything queued on the paused main looper, so
			// results handed over from other threads reach the views before the condition is
			// checked again.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The texts shown in the view, in order: a card's header title, then each row's. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// Only a visible TextView with non-empty text counts; a hidden TextView gives nothing, but
		// a hidden ViewGroup is still walked. A header "Account" over a row showing "Name" and an
		// empty value gives ["Account", "Name"].
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() > 0) {
				texts.add(text.toString());
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** The card's row that shows this label. */
	static View row(View card, String label) {
		for (int i = 0; i < ((ViewGroup) card).getChildCount(); i++) {
			// contains compares whole strings, so the label must equal a shown text exactly; the
			// first matching child wins, and card must be a ViewGroup or the cast throws.
			if (texts(((ViewGroup) card).getChildAt(i)).contains(label)) {
				return ((ViewGroup) card).getChildAt(i);
			}
		}
		throw new AssertionError("no row " + label);
	}

	/** The forum stand-in on a free loopback port with the sample data and these changes, set into settings. */
	static ForumServer startForum(ApplicationContext app, String... changes) throws IOException {
		Properties data = new Properties();
		// The path is relative to the working directory, so the run has to start from the folder
		// that holds stubs.
		try (Reader in = new FileReader("stubs/server/forum-sample.properties")) {
			data.load(in);
		}
		// Changes come as key, value pairs that override the sample data; an odd count makes
		// changes[i + 1] throw. For example ("messages", "false") turns that flag off.
		for (int i = 0; i < changes.length; i += 2) {
			data.setProperty(changes[i], changes[i + 1]);
		}
		ForumServer forum = new ForumServer(data);
		app.settings.forumUrl = "http://127.0.0.1:" + forum.start(0) + "/";
		return forum;
	}
}
