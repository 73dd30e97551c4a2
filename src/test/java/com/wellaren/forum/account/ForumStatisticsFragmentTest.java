/*
 * Opens the statistics screen under Robolectric against a local ForumServer and checks the card's
 * rows as text, the empty view on failure or when every figure is hidden, the toasts, the cutting
 * of long values and the reloads. forum.data can be changed while the server runs, and the next
 * open or refresh picks it up.
 */
package com.wellaren.forum.account;

import static com.wellaren.forum.account.Start.idleUntil;
import static com.wellaren.forum.account.Start.row;
import static com.wellaren.forum.account.Start.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bitcoin.generator.s_jussuodjtkixbhw.R;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;

import forum.ForumServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ForumStatisticsFragmentTest {
	private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
	private ForumServer forum;
	private ForumStatisticsActivity activity;

	@After
	public void stopForum() {
		forum.stop();
	}

	/** Opens the statistics screen and waits for the card or the empty view. */
	private void open() {
		// The module id goes in as a long extra, which ForumStatisticsActivity passes to the
		// fragment as its arguments.
		activity = Robolectric.buildActivity(ForumStatisticsActivity.class,
				new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L)).setup().get();
		// A load ends in either the card or the empty view, so either one becoming visible means
		// it is done.
		idleUntil(() -> card().getVisibility() == View.VISIBLE || empty().getVisibility() == View.VISIBLE);
	}

	private View card() {
		return activity.findViewById(R.id.card_statistics_stats);
	}

	private View empty() {
		return activity.findViewById(R.id.empty);
	}

	private ForumStatisticsFragment fragment() {
		return (ForumStatisticsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	@Test
	public void figuresShowInTheirOrderWithDigitsGrouped() throws Exception {
		// The default forum has 3 threads and 8 posts; this thread with 1234 entries makes 4
		// threads and 1242 posts, shown grouped as 1,242.
		forum = Start.startForum(app, "thread.long", String.join(",", Collections.nCopies(1234, "carol")));
		open();
		assertEquals(Arrays.asList("Statistics", "Threads", "4", "Posts", "1,242", "Members", "3",
				"Active members", "3", "Online", "0", "Guests online", "0"), texts(card()));
	}

	@Test
	public void hiddenFiguresAreLeftOutAndNoneLeftGivesTheEmptyView() throws Exception {
		forum = Start.startForum(app, "hidden", "totalPosts, guestOnline");
		open();
		// Each hidden figure drops both its label and value, the space after the comma
		// notwithstanding.
		assertEquals(Arrays.asList("Statistics", "Threads", "3", "Members", "3", "Active members", "3", "Online", "0"),
				texts(card()));
		// Hiding all six figures leaves nothing to show, so the empty view replaces the card.
		forum.data.setProperty("hidden", "totalThreads,totalPosts,totalMembers,activeMembers,totalOnline,guestOnline");
		open();
		assertEquals(View.GONE, card().getVisibility());
		assertEquals(View.VISIBLE, empty().getVisibility());
	}

	@Test
	public void failuresShowTheEmptyViewAndToastOnlyAMessage() throws Exception {
		// Unreachable from the start: the forum's info fails, the load gives no result and no toast.
		forum = Start.startForum(app);
		forum.stop();
		open();
		assertEquals(View.VISIBLE, empty().getVisibility());
		assertEquals(0, ShadowToast.shownToastCount());

		forum = Start.startForum(app);
		// With a fresh server, a refresh fills the card and hides the empty view again.
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		idleUntil(() -> card().getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, empty().getVisibility());

		// Unreachable once the figures are known: the fetch fails with a message, which is toasted.
		forum.stop();
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		idleUntil(() -> empty().getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, card().getVisibility());
		assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
	}

	@Test
	public void tappingARowToastsItsFullValue() throws Exception {
		forum = Start.startForum(app);
		open();
		row(card(), "Posts").performClick();
		// 8 is the default forum's post count, toasted in full.
		assertEquals("8", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void valuesOver20CharactersAreCut() throws Exception {
		forum = Start.startForum(app);
		open();
		ForumStatisticsFragment.StatisticsCardList card = fragment().new StatisticsCardList(app);
		ForumStatisticsFragment.StatisticsCardList.StatisticsRow row = card.new StatisticsRow(card);
		row.label = "Posts";
		View view = LayoutInflater.from(activity).inflate(card.d(), null);
		row.value = "12345678901234567890";
		card.a(row, view);
		assertEquals("12345678901234567890", ((TextView) view.findViewById(R.id.row_value)).getText().toString());
		// Twenty characters are kept whole; twenty-one are cut to the first 19 followed by three
		// dots, 22 characters in all.
		row.value = "123456789012345678901";
		card.a(row, view);
		assertEquals("1234567890123456789...", ((TextView) view.findViewById(R.id.row_value)).getText().toString());
	}

	@Test
	public void refreshAndActivityResult111Reload() throws Exception {
		forum = Start.startForum(app);
		open();
		// A new thread by bob adds one thread and one post, giving 4 and 9.
		forum.data.setProperty("thread.news", "bob");
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		idleUntil(() -> texts(card()).contains("9"));
		forum.data.setProperty("thread.more", "bob");
		// Result code 111 triggers the same reload as refresh, giving 5 threads and 10 posts; the
		// sublist below skips the card's title.
		fragment().onActivityResult(111, 0, null);
		idleUntil(() -> texts(card()).contains("10"));
		assertEquals(Arrays.asList("Threads", "5", "Posts", "10"), texts(card()).subList(1, 5));
	}
}
