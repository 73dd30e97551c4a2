/*
 * Loads one forum module's statistics in the background and shows them as a card that has a header
 * and one row per count. onActivityCreated reads the module id, looks up the session, hides both
 * the card and the empty view, then starts a StatisticsLoadTask. The task shows the progress bar
 * and loads the forum first if the session has no statistics yet. It then fetches the statistics
 * and builds formatted rows into a StatisticsCardList, showing either the card or the empty view,
 * and finally fades the progress bar out. The refresh menu item and an activity result with
 * request code 111 both start a new load, and a theme value of "DARK" picks the dark layouts and
 * colors throughout.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.ForumStatRow;
import com.wellaren.data.forum.ForumSession;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.service.forum.ServiceResult;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.bitcoin.generator.s_jussuodjtkixbhw.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
	/**
	 * Set in onCreate and read by onCreateView and most later methods, so onCreate must run first.
	 */
	protected ApplicationContext app;
	/**
	 * Read from the ARG_MODULE_ID argument and passed to every forum store call.
	 */
	protected long moduleId;
	/**
	 * Looked up once per onActivityCreated; loadStatistics checks its statistics field to decide
	 * whether the forum has to be loaded first.
	 */
	private ForumSession statsHolder;
	/**
	 * The current load; the refresh handler checks its state so that a second load is not started
	 * while one is running.
	 */
	private StatisticsLoadTask loadTask;
	private CardViewNative statsCard;
	private TextView emptyView;

	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// menu
		setHasOptionsMenu(true);
		// The cast requires the application object to be an ApplicationContext.
		app = (ApplicationContext) getActivity().getApplicationContext();
	}

	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Only an exact "DARK" selects the dark layout; every other value, including "dark", gets
		// the light one.
		if (app.settings.theme.PrimaryBgColor.equals("DARK")) {
			return inflater.inflate(R.layout.forum_statistics_dark, null);
		} else {
			return inflater.inflate(R.layout.forum_statistics_light, null);
		}
	}

	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init
		moduleId = this.getArguments().getLong("ARG_MODULE_ID");
		statsHolder = app.forumStore.getSession(moduleId);
		// Looked up through the activity rather than the fragment view, so these ids must be
		// unique in the activity's whole hierarchy.
		statsCard = (CardViewNative) getActivity().findViewById(
				R.id.card_statistics_stats);
		// Both stay hidden until onPostExecute decides which one to show.
		statsCard.setVisibility(View.GONE);
		emptyView = (TextView) getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);
		loadTask = new StatisticsLoadTask();
		loadTask.execute();
	}

	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.forum_statistics_option_menu, menu);
		try {
			MenuItem menuRefresh = menu.findItem(R.id.menu_refresh);
			// parseColor throws on a malformed theme color; the catch logs it and leaves the icon
			// from the menu resource.
			int backColor = Color
					.parseColor(app.settings.theme.ActionBarBgColor);
			// The refresh icon is chosen to contrast with the action bar: white when the contrast
			// color is white, black otherwise.
			int foreColor = ColorUtils.getContrastColor(backColor);
			if (foreColor == Color.WHITE) {
				menuRefresh.setIcon(R.drawable.ic_refresh_white_24dp);
			} else {
				menuRefresh.setIcon(R.drawable.ic_refresh_black_24dp);

			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// Only start a new load when none exists or the previous one has finished
			if (loadTask == null
					|| loadTask.state == BackgroundTask.TaskState.FINISHED) {
				loadTask = new StatisticsLoadTask();
				loadTask.execute();
			}
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	public final void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for request code 111, whatever its resultCode, starts a fresh load.
		if (requestCode == 111) {
			loadTask = new StatisticsLoadTask();
			loadTask.execute();
		}
	}

	private final class StatisticsLoadTask extends BackgroundTask {
		@Override
		protected final void onPreExecute() {
			// getView() is null before the view exists; the resulting exception is logged and the
			// load goes on without a progress bar.
			try {
				((ProgressBar) getView().findViewById(R.id.progress))
						.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final Object doInBackground() {
			return loadStatistics();
		}

		@Override
		protected final void onPostExecute(Object result) {
			// A null result means loadStatistics caught an exception.
			ServiceResult<ForumStatistics> stats = (ServiceResult<ForumStatistics>) result;
			// After the fragment is detached, getString and the view lookups below would fail, so
			// the result is dropped.
			if (!isAdded())
				return;

			if (stats != null && stats.success && stats.data != null) {
				// The default DecimalFormat follows the device locale, so 1234567 shows as
				// "1,234,567" in US English.
				DecimalFormat formatter = new DecimalFormat();
				List<ForumStatRow> rows = new ArrayList<ForumStatRow>();
				// A row is added only for a non-null count, keeping the order threads, posts,
				// members, active, online, guests; with only posts and guests present, two rows
				// appear in that order.
				if (stats.data.totalThreads != null) {
					ForumStatRow row = new ForumStatRow();
					row.label = getString(R.string.total_threads);
					row.value = formatter.format(stats.data.totalThreads);
					rows.add(row);
				}
				if (stats.data.totalPosts != null) {
					ForumStatRow row = new ForumStatRow();
					row.label = getString(R.string.total_posts);
					row.value = formatter.format(stats.data.totalPosts);
					rows.add(row);
				}
				if (stats.data.totalMembers != null) {
					ForumStatRow row = new ForumStatRow();
					row.label = getString(R.string.total_members);
					row.value = formatter.format(stats.data.totalMembers);
					rows.add(row);
				}
				if (stats.data.activeMembers != null) {
					ForumStatRow row = new ForumStatRow();
					row.label = getString(R.string.active_members);
					row.value = formatter.format(stats.data.activeMembers);
					rows.add(row);
				}
				if (stats.data.totalOnline != null) {
					ForumStatRow row = new ForumStatRow();
					row.label = getString(R.string.total_online);
					row.value = formatter.format(stats.data.totalOnline);
					rows.add(row);
				}
				if (stats.data.guestOnline != null) {
					ForumStatRow row = new ForumStatRow();
					row.label = getString(R.string.guest_online);
					row.value = formatter.format(stats.data.guestOnline);
					rows.add(row);
				}


                // All six counts null gives the same empty view as a failure, but without a toast.
                if (rows.size() > 0) {
                    StatisticsCardList cardlist = new StatisticsCardList(app);
                    cardlist.rows = rows;
                    cardlist.w();
                    // The first load sets the card; later loads hand the new list to the card that
                    // already exists.
                    if (statsCard.getCard() == null) {
                        statsCard.setCard(cardlist);
                    } else {
                        statsCard.a(cardlist);
                    }
                    statsCard.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    statsCard.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
			} else {
				statsCard.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				// The toast appears only when the service gave a non-empty message.
				if (stats != null && stats.message != null
						&& stats.message.length() > 0) {
					Toast.makeText(getActivity(), stats.message,
							Toast.LENGTH_LONG).show();
				}
			}

			try {
				// The fade-out runs only while the view exists, and its listener hides the bar
				// when the animation ends.
				if (getView() != null) {
					ProgressBar progress = (ProgressBar) getView()
							.findViewById(R.id.progress);

					Animation fadeoutani = AnimationUtils.loadAnimation(
							getActivity(), R.anim.fade_out_fast);
					fadeoutani
							.setAnimationListener(new ProgressFadeOutListener(
									progress));
					progress.startAnimation(fadeoutani);
				}
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}

		/**
		 * Runs on the background thread and returns null on any exception.
		 */
		private ServiceResult<ForumStatistics> loadStatistics() {
			try {
				// The forum is loaded only while the session has no statistics; the statistics
				// themselves are fetched on every call.
				if (statsHolder.statistics == null) {
					app.forumStore.loadForum(moduleId);
				}

				return app.forumStore.fetchStatistics(moduleId);
			} catch (Exception e) {
				ErrorLogger.log(e);
				return null;
			}
		}
	}

	/**
	 * rows must be assigned before c() is called, because c() iterates it to build one
	 * StatisticsRow per entry.
	 */
	public final class StatisticsCardList extends it.gmariotti.cardslib.library.prototypes.a_2 {
		List<ForumStatRow> rows;
		private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> cardRows;

		/**
		 * Layout used for every statistics row, chosen by theme.
		 */
		public final int d() {
			if (app.settings.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_statistics_cardwithlist_item_dark;
			} else {
				return R.layout.forum_statistics_cardwithlist_item_light;
			}
		}

		public StatisticsCardList(Context context) {
			super(context);
		}

		protected final it.gmariotti.cardslib.library.a.i a() {
			// imageUrl is left unset here, so the header's a(View) hides the icon and shows only
			// the title.
			StatisticsHeaderCard header = new StatisticsHeaderCard(v);
			header.A = getString(R.string.statistics);
			return header;
		}

		protected final void b() {
			a(false);
		}

		protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
			// The list is rebuilt on each call, and every row gets the same grey list icon.
			cardRows = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();
			for (ForumStatRow row : rows) {
				StatisticsRow mrow = new StatisticsRow(this);
				mrow.label = row.label;
				mrow.value = row.value;
				mrow.iconRes = R.drawable.ic_view_list_grey600_18dp;
				cardRows.add(mrow);
			}
			return cardRows;
		}

		public final class StatisticsHeaderCard extends it.gmariotti.cardslib.library.a.i {
			public String imageUrl;

			public StatisticsHeaderCard(Context context) {
				super(context, R.layout.forum_statistics_cardwithlist_header_info);
			}

			/**
			 * Binds the header view: the icon is loaded through Fresco when imageUrl is present,
			 * and the title shows A in a theme color.
			 */
			public final void a(View view) {
				if (view == null)
					return;
				// Retrieve elements
				SimpleDraweeView headerType = (SimpleDraweeView) view
						.findViewById(R.id.card_header_ico);
				if (headerType != null) {
					if (TextUtils.isEmpty(imageUrl)) {
						// Covers both null and empty URLs.
						headerType.setVisibility(View.GONE);
					} else {
						try {
							// Passing the old controller lets Fresco reuse it when the view is
							// rebound; animated images do not start on their own.
							headerType
									.setController(Fresco.newDraweeControllerBuilder()
											.setImageRequest(ImageRequestBuilder
													.newBuilderWithSource(Uri.parse(imageUrl))
													.build()).setAutoPlayAnimations(false).setOldController(
											headerType.getController()).build());
						} catch (Exception e) {
							ErrorLogger.log(e);
						}
					}
				}
				TextView headerTitle = (TextView) view
						.findViewById(R.id.card_header_title);
				if (headerTitle != null) {
					headerTitle.setText(A);

					if (app.settings.theme.PrimaryBgColor.equals("DARK")) {
						headerTitle
								.setTextColor(app
										.getResources()
										.getColor(R.color.theme_dark_title));
					} else {
						headerTitle
								.setTextColor(app
										.getResources()
										.getColor(R.color.theme_light_title));
					}
				}
			}
		}

		public final class StatisticsRow extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
			public String label;
			public String value;
			public int iconRes;

			public StatisticsRow(it.gmariotti.cardslib.library.a.b_2 context) {
				super(context);
				// Tapping a row toasts its full value, which shows text that the row binding cut
				// short.
				a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
					@Override
					public final void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 cardRow) {
						StatisticsRow row = (StatisticsRow) cardRow;
						Toast.makeText(app, row.value, Toast.LENGTH_LONG)
								.show();
					}
				});
			}

		}

		/**
		 * Assumes the row layout from d() contains all three views; a missing one would throw
		 * here.
		 */
		public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 cardRow, View convertView) {
			TextView labelView = (TextView) convertView
					.findViewById(R.id.row_label);
			TextView valueView = (TextView) convertView
					.findViewById(R.id.row_value);
			ImageView iconView = (ImageView) convertView.findViewById(R.id.icon);
			StatisticsRow row = (StatisticsRow) cardRow;
			labelView.setText(row.label);
			// A 25-character value shows its first 19 characters plus "...", 22 characters in all;
			// values of 20 characters or fewer are shown whole.
			if (row.value.length() > 20) {
				valueView.setText(row.value.substring(0, 19) + "...");
			} else {
				valueView.setText(row.value);
			}
			iconView.setImageResource(row.iconRes);
			// The same semi-transparent tint is applied under both themes.
			iconView.setColorFilter(Color.argb(200, 60, 178, 239));
			return convertView;
		}

	}

	/**
	 * View animations do not change visibility, so without setting GONE at the end the bar would
	 * reappear once the fade stops.
	 */
	final class ProgressFadeOutListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public ProgressFadeOutListener(ProgressBar bar) {
			progressBar = bar;
		}

		public final void onAnimationStart(Animation animation) {
		}

		public final void onAnimationRepeat(Animation animation) {
		}

		public final void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

	}
}
