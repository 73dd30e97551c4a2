/*
 * Drives the forum account screen under Robolectric against a local ForumServer started with
 * per-test data changes, and reads the rows of the account and forum cards as text lists. Each
 * test starts the forum, may store alice's password for module 1, then opens MainActivity and
 * waits for the account card, because loads finish on a background thread and reach the views only
 * once the main looper runs. Plain screens are read from the application's shadow and screens
 * started for a result from the activity's; the server is stopped after every test.
 */
package com.wellaren.forum.account;

import static com.wellaren.forum.account.Start.idleUntil;
import static com.wellaren.forum.account.Start.row;
import static com.wellaren.forum.account.Start.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bitcoin.generator.s_jussuodjtkixbhw.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumSession;
import com.wellaren.data.forum.ForumStatistics;

import forum.ForumServer;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {
	/**
	 * The application Robolectric built for the test, so its settings, forum store and account
	 * store are the ones the screen uses.
	 */
	private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
	private ForumServer forum;
	private MainActivity activity;

	@After
	public void stopForum() {
		forum.stop();
	}

	/** Starts the forum with these data changes, with alice's password stored unless it is null. */
	private void startForum(String password, String... changes) throws Exception {
		// Changes come as key, value pairs applied to the server's data, such as messages, false.
		forum = Start.startForum(app, changes);
		if (password != null) {
			// saveSession takes the name from the session's user, so a throwaway user is set and
			// removed again, leaving the screen to sign in by itself.
			ForumSession session = app.forumStore.getSession(1);
			session.user = new ForumSession.User();
			session.user.userName = "alice";
			app.accountManager.saveSession(session, password);
			session.user = null;
		}
	}

	private void open() {
		activity = Robolectric.setupActivity(MainActivity.class);
		// Returning from setupActivity does not mean the load is done; the card turns visible once
		// it is.
		idleUntil(() -> card(R.id.card_account).getVisibility() == View.VISIBLE);
	}

	private CardViewNative card(int id) {
		return (CardViewNative) activity.findViewById(id);
	}

	private ForumAccountFragment fragment() {
		return (ForumAccountFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	private void assertStarted(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Every screen must carry module 1, the id startForum stores under and the settings give
		// in these tests.
		assertEquals(1, intent.getLongExtra("ARG_MODULE_ID", 0));
	}

	private static int drawableOf(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void loadShowsGuestCardsAndFadesTheProgressOut() throws Exception {
		startForum(null);
		open();
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), texts(card(R.id.card_account)));
		assertEquals(Arrays.asList("Forum", "Statistics"), texts(card(R.id.card_forum)));
		assertEquals(R.drawable.default_avatar_light,
				drawableOf((ImageView) card(R.id.card_account).findViewById(R.id.card_header_ico)));
		// Advancing the main looper one second lets the progress view's fade finish before it is
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
	}

	@Test
	public void storedCredentialsSignTheMemberIn() throws Exception {
		// wonderland is the password this forum accepts for alice; queen, in a later test, is
		// refused.
		startForum("wonderland");
		open();
		// Compared with the guest, a member gains Messages, Conversations, Profile and Sign out
		// and also sees People.
		assertEquals(Arrays.asList("alice", "Messages", "Conversations", "Profile", "Sign out"),
				texts(card(R.id.card_account)));
		assertEquals(Arrays.asList("Forum", "People", "Statistics"), texts(card(R.id.card_forum)));
	}

	@Test
	public void rowsFollowTheForumFlags() throws Exception {
		// messages false drops the Messages row, while peopleFlag 0 and signUpFlag 0 leave a
		// member's other rows unchanged.
		startForum("wonderland", "messages", "false", "peopleFlag", "0", "signUpFlag", "0");
		open();
		assertEquals(Arrays.asList("alice", "Conversations", "Profile", "Sign out"), texts(card(R.id.card_account)));
		assertEquals(Arrays.asList("Forum", "People", "Statistics"), texts(card(R.id.card_forum)));
	}

	@Test
	public void aWrongPasswordLeavesTheUserSignedOut() throws Exception {
		startForum("queen", "signUpFlag", "0");
		open();
		// A refused sign-in leaves the user null rather than making it the guest; with signUpFlag
		// 0 the card then offers only Sign in.
		assertNull(app.forumStore.getSession(1).user);
		assertEquals(Arrays.asList("Account", "Sign in"), texts(card(R.id.card_account)));
		// Neither a guest nor signed in: People follows the forum's peopleFlag alone.
		assertEquals(Arrays.asList("Forum", "People", "Statistics"), texts(card(R.id.card_forum)));
	}

	@Test
	public void memberRowsOpenTheirScreens() throws Exception {
		startForum("wonderland");
		open();
		row(card(R.id.card_account), "Messages").performClick();
		// Plain screens are started through the application, so each click's intent is read in
		// order from its shadow.
		assertStarted(ForumMessageActivity.class, shadowOf(app).getNextStartedActivity());
		row(card(R.id.card_account), "Conversations").performClick();
		assertStarted(ForumConversationActivity.class, shadowOf(app).getNextStartedActivity());
		row(card(R.id.card_account), "Profile").performClick();
		Intent profile = shadowOf(app).getNextStartedActivity();
		assertStarted(ForumProfileActivity.class, profile);
		// The profile intent also carries the user's name and id, 1 for alice on this forum.
		assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
		assertEquals(1, profile.getLongExtra("ARG_USER_ID", 0));
		row(card(R.id.card_forum), "People").performClick();
		assertStarted(ForumPeopleActivity.class, shadowOf(app).getNextStartedActivity());
		row(card(R.id.card_forum), "Statistics").performClick();
		assertStarted(ForumStatisticsActivity.class, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void signInAndSignUpAreStartedForResults() throws Exception {
		startForum(null);
		open();
		row(card(R.id.card_account), "Sign in").performClick();
		// Sign in and Sign up go through the activity for a result, so their intents sit on the
		// activity's shadow with request codes 3 and 7.
		ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
		assertStarted(ForumSignInActivity.class, signIn.intent);
		assertEquals(3, signIn.requestCode);
		row(card(R.id.card_account), "Sign up").performClick();
		ShadowActivity.IntentForResult signUp = shadowOf(activity).getNextStartedActivityForResult();
		assertStarted(ForumSignUpActivity.class, signUp.intent);
		assertEquals(7, signUp.requestCode);
	}

	@Test
	public void signOutAsksFirstThenSignsOut() throws Exception {
		startForum("wonderland");
		open();
		ForumSession session = app.forumStore.getSession(1);
		row(card(R.id.card_account), "Sign out").performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Cancelling the confirmation must change nothing: still signed in, and the stored name
		// kept.
		assertTrue(session.isSignedIn());
		assertEquals("alice", app.accountManager.getUserName(session));

		row(card(R.id.card_account), "Sign out").performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> texts(card(R.id.card_account)).contains("Sign in"));
		assertEquals(Arrays.asList("Account", "Sign in", "Sign up"), texts(card(R.id.card_account)));
		assertNull(app.accountManager.getUserName(session));
		// After the forum has handled the sign-out, everyone online is a guest, so the two counts
		// match.
		ForumStatistics online = app.forumStore.fetchStatistics(1).data;
		assertEquals(online.guestOnline, online.totalOnline);
	}

	@Test
	public void signOutUnderAnotherHostReloadsTheCards() throws Exception {
		startForum("wonderland");
		// A plain AppCompatActivity host has no onSignOut, so this checks that the fragment
		// reloads its own card; the card view is looked up once and must itself change.
		AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
		Bundle arguments = new Bundle();
		arguments.putLong("ARG_MODULE_ID", 1);
		MainActivity.show(host, new ForumAccountFragment(), arguments);
		// Lets the fragment transaction commit so the card view exists before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		View accountCard = host.findViewById(R.id.card_account);
		idleUntil(() -> texts(accountCard).contains("Sign out"));
		row(accountCard, "Sign out").performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> texts(accountCard).contains("Sign in"));
	}

	@Test
	public void refreshReloadsButNeverWhileALoadRuns() throws Exception {
		startForum(null);
		open();
		Object shown = card(R.id.card_account).getCard();
		// loadTask is private, so reflection reads which task is running.
		Field loadTask = ForumAccountFragment.class.getDeclaredField("loadTask");
		loadTask.setAccessible(true);
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		Object running = loadTask.get(fragment());
		// A second refresh while the first load runs must not replace the task.
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		assertSame(running, loadTask.get(fragment()));
		idleUntil(() -> card(R.id.card_account).getCard() != shown);
	}

	@Test
	public void iconsContrastWithTheActionBar() throws Exception {
		startForum(null);
		// ColorUtils rates #1A237E at luminance 42, dark, so the white search icon is expected;
		// #FFEB3B rates 220, light, so the black one.
		app.settings.theme.ActionBarBgColor = "#1A237E";
		open();
		assertEquals(R.drawable.ic_search_white_24dp, shadowOf(fragment().searchItem.getIcon()).getCreatedFromResId());
		app.settings.theme.ActionBarBgColor = "#FFEB3B";
		open();
		assertEquals(R.drawable.ic_search_black_24dp, shadowOf(fragment().searchItem.getIcon()).getCreatedFromResId());
	}

	@Test
	public void searchIsOfferedOnceTheForumLoadsAndOpensTheSearchScreen() throws Exception {
		startForum(null);
		// Stopping the server before opening makes the forum load fail, so neither Sign up nor the
		// search item appears.
		forum.stop();
		open();
		assertEquals(Arrays.asList("Account", "Sign in"), texts(card(R.id.card_account)));
		assertEquals(Arrays.asList("Forum", "Statistics"), texts(card(R.id.card_forum)));
		assertFalse(fragment().searchItem.isVisible());

		// A new server lets the refresh succeed; the Sign up row appearing shows the forum has
		// loaded.
		forum = Start.startForum(app);
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		idleUntil(() -> texts(card(R.id.card_account)).contains("Sign up"));
		assertTrue(fragment().searchItem.isVisible());
		((SearchView) fragment().searchItem.getActionView()).setQuery("welcome", true);
		// Submitting the query must start the search screen with the text as ARG_SEARCH_QUERY.
		Intent search = shadowOf(app).getNextStartedActivity();
		assertStarted(ForumSearchActivity.class, search);
		assertEquals("welcome", search.getStringExtra("ARG_SEARCH_QUERY"));
	}

	@Test
	public void onlyTheExactDarkThemeGivesTheDarkLayouts() throws Exception {
		startForum(null);
		// Only the exact text DARK gives the dark title colour and avatar; Dark, differing only in
		// case, gets the light ones.
		app.settings.theme.PrimaryBgColor = "DARK";
		open();
		TextView title = card(R.id.card_account).findViewById(R.id.card_header_title);
		assertEquals(app.getResources().getColor(R.color.theme_dark_title), title.getCurrentTextColor());
		assertEquals(R.drawable.default_avatar_dark,
				drawableOf((ImageView) card(R.id.card_account).findViewById(R.id.card_header_ico)));
		app.settings.theme.PrimaryBgColor = "Dark";
		open();
		title = card(R.id.card_account).findViewById(R.id.card_header_title);
		assertEquals(app.getResources().getColor(R.color.theme_light_title), title.getCurrentTextColor());
	}

	@Test
	public void activityResult111Reloads() throws Exception {
		startForum(null);
		open();
		CardViewNative accountCard = card(R.id.card_account);
		Object shown = accountCard.getCard();
		// Request code 3 belongs to sign-in, yet with result code 0 it must not reload; the sleep
		// gives any load that did start time to finish before the card is compared.
		fragment().onActivityResult(3, 0, null);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(shown, accountCard.getCard());
		// Code 111 reloads even with result code 0.
		fragment().onActivityResult(111, 0, null);
		idleUntil(() -> accountCard.getCard() != shown);
	}
}
