/*
 * Shows one forum module's account screen as two cards. The account card has rows for sign-in,
 * sign-up, messages, conversations, profile and sign-out, picked from the session's state. The
 * forum card has rows for people and statistics. When the activity is created the fragment reads
 * the module id, looks up that module's ForumSession, hides both cards and starts LoadCardsTask.
 * That task loads the forum and user off the main thread, then builds and shows the cards, asks
 * for the options menu to be rebuilt and fades out the progress bar. A refresh, a result with
 * request code 111, and a sign-out outside MainActivity each start a new load.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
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

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.forum.ForumSession;
import com.wellaren.forum.BaseFragment;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.wellaren.task.BackgroundTask;
import com.wellaren.context.ApplicationContext;
import com.bitcoin.generator.s_jussuodjtkixbhw.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own SearchView listener, so submitting a query in the action bar search
 * comes back to onQueryTextSubmit here.
 */
public final class ForumAccountFragment extends BaseFragment implements
		SearchView.OnCloseListener, SearchView.OnQueryTextListener {
	/**
	 * Set in onCreate, which runs before onCreateView, so the theme check there can already read
	 * settings through it.
	 */
	protected ApplicationContext context;
	/**
	 * Read from the ARG_MODULE_ID argument and passed on as the same extra to every activity this
	 * screen starts.
	 */
	protected long moduleId;
	/**
	 * Assigned on every menu build, even when hidden. The query listener is attached only in the
	 * visible branch, so onQueryTextSubmit always finds it set.
	 */
	protected MenuItem searchItem = null;

	/**
	 * The most recent load. Refresh checks its state to avoid stacking loads, while
	 * onActivityResult and sign-out replace it without checking.
	 */
	private LoadCardsTask loadTask;
	private CardViewNative accountCard;
	private CardViewNative forumCard;
	/**
	 * Looked up once per activity creation. It is the same object the sign-out handler changes and
	 * the card builders and menu read.
	 */
	private ForumSession session;
	private SearchView searchView;

	// ***************************************
	// Activity Methods
	// ***************************************
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this call the fragment gets no onCreateOptionsMenu or onOptionsItemSelected
		// callbacks.
		this.setHasOptionsMenu(true);

		context = (ApplicationContext) this.getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the exact string "DARK" picks the dark layout; any other theme value falls through
		// to the light one.
		if (context.settings.theme.PrimaryBgColor.equals("DARK"))
			return inflater.inflate(R.layout.forum_account_dark, null);
		else
			return inflater.inflate(R.layout.forum_account_light, null);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Bundle.getLong returns 0 when the key is absent, and the session is then looked up for
		// module 0.
		moduleId = this.getArguments().getLong("ARG_MODULE_ID");
		session = context.forumStore.getSession(moduleId);
		// The cards are found through the activity's view tree and stay GONE until the first
		// load's onPostExecute shows them.
		accountCard = (CardViewNative) this.getActivity().findViewById(R.id.card_account);
		accountCard.setVisibility(View.GONE);
		forumCard = (CardViewNative) this.getActivity().findViewById(R.id.card_forum);
		forumCard.setVisibility(View.GONE);

		// start load
		loadTask = new LoadCardsTask();
		loadTask.execute();
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// This runs again each time the menu is invalidated, so the search visibility below is
		// recomputed from the session after every load.
		inflater.inflate(R.menu.forum_browse_option_menu, menu);
		try {
			// Fetched so its icon can be tinted together with the search icon further down.
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
			
			searchItem = menu.findItem(R.id.menu_search);
			// Search is hidden when the session has neither a forum nor a signed-in user, or when
			// the host is not MainActivity. For example, a first build before the forum has loaded
			// hides it; after the load, hasForum() makes it visible.
			if ((!session.hasForum() && !session.isSignedIn()) || !(getActivity() instanceof MainActivity)) {
				searchItem.setVisible(false);
			} else {
				searchItem.setVisible(true);
				searchView = (SearchView) searchItem.getActionView();
				try {
					searchView.setIconifiedByDefault(true);
					searchView.setQueryHint(getString(R.string.search_hint));
					// If the search service is missing, the view keeps no searchable info but
					// still gets the query and close listeners.
					SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
					if (null != searchManager) {
						SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
						searchView.setSearchableInfo(info);
					}
					searchView.setOnQueryTextListener(this);
					searchView.setOnCloseListener(this);
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}

				// change color
				if (ColorUtils.brightness(Color.parseColor(context.settings.theme.ActionBarBgColor)) == -1) {
					refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
					searchItem.setIcon(R.drawable.ic_search_white_24dp);
				} else {
					refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
					searchItem.setIcon(R.drawable.ic_search_black_24dp);
				}
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// A press while a load is still running is ignored; a new task starts only when none
			// exists or the last one has FINISHED.
			if (loadTask == null || loadTask.state == BackgroundTask.TaskState.FINISHED) {
				loadTask = new LoadCardsTask();
				loadTask.execute();
			}
			break;
		}
		// The superclass result is returned even for refresh, so the item is not reported as
		// consumed here.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Sign-in and sign-up are launched from the activity with codes 3 and 7, which this check
		// does not match.
		if (requestCode == 111) {
			// start load
			loadTask = new LoadCardsTask();
			loadTask.execute();
		}
	}

	// ***************************************
	// Progress animation listener
	// ***************************************
	final class FadeOutListener implements Animation.AnimationListener {
		/**
		 * Hiding the bar when the fade ends takes it out of the layout once the animation
		 * finishes; the start and repeat callbacks need no work.
		 */
		private ProgressBar progressBar;

		public FadeOutListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public final void onAnimationStart(Animation animation) {
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}

		@Override
		public final void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}
	}

	// ***************************************
	// SignOutTask Async Class
	// ***************************************
	private final class SignOutTask extends BackgroundTask {
		private boolean signedOut;

		@Override
		protected final void onPostExecute(Object result) {
			try {
				ForumAccountFragment.this.isAdded();
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}

		@Override
		protected final void onPreExecute() {
		}

		/**
		 * Runs off the main thread; the sign-in dialog has already cleared session.user before
		 * this starts.
		 */
		@Override
		protected final Object doInBackground() {
			signedOut = context.forumStore.signOut(moduleId);
			// The store's cached user and profile are dropped so they are not reused after
			// sign-out.
			context.forumStore.cachedUser = null;
			context.forumStore.cachedProfile = null;
			return null;
		}

		@Override
		protected final void onCancelled() {
		}
	}

	// ***************************************
	// LoadCardsTask Async Class
	// ***************************************
	private final class LoadCardsTask extends BackgroundTask {
		@Override
		protected final void onPostExecute(Object result) {
			// The fragment may have been detached while loading; getString and getActivity below
			// would then fail, so nothing is built.
			if (isAdded()) {
				// "Account Card"
				ForumAccountCard card = new ForumAccountCard(context);

				// Initialize the card
				card.w();

				// A new card object is built on every load; the view's first card goes in through
				// setCard, later ones through the view's a method.
				if (accountCard.getCard() == null)
					accountCard.setCard(card);
				else
					accountCard.a(card);
				accountCard.setVisibility(View.VISIBLE);

				// "Forum Card"
				ForumOverviewCard card2 = new ForumOverviewCard(context);

				// Initialize the card
				card2.w();

				if (forumCard.getCard() == null)
					forumCard.setCard(card2);
				else
					forumCard.a(card2);
				forumCard.setVisibility(View.VISIBLE);
				// The menu was built before the forum loaded: build it again so search can be offered.
				getActivity().supportInvalidateOptionsMenu();

				// Stop progress icon and fade out
				try {
					// getView() is null once the fragment's view is gone, and then the progress
					// bar is left as it is.
					if (getView() != null) {
						final ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
						Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
						fadeOut.setAnimationListener(new FadeOutListener(progressBar));
						progressBar.startAnimation(fadeOut);
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
			}
		}

		@Override
		protected final void onPreExecute() {
			// Show progress icon
			try {
				((ProgressBar) getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				// A null view or missing progress bar ends up here and is logged; the load itself
				// still runs.
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected final Object doInBackground() {
			return loadData();
		}

		@Override
		protected final void onCancelled() {
		}

		/**
		 * Loads only what the session lacks: first the forum, then the user. Any exception is
		 * logged and turns into false.
		 */
		private Boolean loadData() {
			try {
				if (session.forum == null) {
					context.forumStore.loadForum(moduleId);
				}
				// load user if not loaded yet
				if (session.user == null) {
					// Stored credentials are copied only when the store holds none, so credentials
					// already in the store are not overwritten.
					if (!context.forumStore.hasCredentials()) {
						// copy stored credentials
						String userName = context.accountManager.getUserName(session);
						String password = context.accountManager.getPassword(session);
						context.forumStore.saveCredentials(userName, password);
					}

					context.forumStore.loadUser(moduleId);
				}
				return true;
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return false;
			}
		}
	}

	// ************************************
	// Forum Overview Card
	// ************************************
	public final class ForumOverviewCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
		/**
		 * Rebuilt from scratch on each c() call, so rows follow the session's current state.
		 */
		private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> items;

		public ForumOverviewCard(Context context) {
			super(context);
		}

		@Override
		protected final it.gmariotti.cardslib.library.a.i a() {
			// iconUrl is never set on this header, so its icon view is always hidden.
			ForumOverviewHeader header = new ForumOverviewHeader(v);
			header.A = getString(R.string.forum);

			return header;
		}

		@Override
		protected final void b() {
			this.a(false);
		}

		@Override
		protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {

			Boolean b = false;

			items = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();

			// The people row needs a loaded forum and a non-guest session, plus either peopleFlag
			// exactly "1" or a signed-in user. A session that is not signed in, with peopleFlag
			// "0", gets only the statistics row.
			if (session.forum != null && !session.isGuest()
					&& ((session.forum.peopleFlag != null && session.forum.peopleFlag.equals("1")) || session.isSignedIn()))
				b = true;

			if (b) {
				ForumOverviewItem item = new ForumOverviewItem(this);
				item.label = getString(R.string.people);
				item.action = "PEOPLE";
				item.iconRes = R.drawable.ic_group_grey600_48dp;
				items.add(item);
			}

			// Statistics
			ForumOverviewItem statisticsItem = new ForumOverviewItem(this);
			statisticsItem.label = getString(R.string.statistics);
			statisticsItem.action = "STATISTICS";
			statisticsItem.iconRes = R.drawable.ic_view_list_grey600_18dp;
			items.add(statisticsItem);

			return items;
		}

		@Override
		public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 cardItem, View view) {
			TextView lblTextView = (TextView) view.findViewById(R.id.row_label);
			TextView valTextView = (TextView) view.findViewById(R.id.row_value);
			ImageView imageView = (ImageView) view.findViewById(R.id.icon);

			ForumOverviewItem subItem = (ForumOverviewItem) cardItem;
			lblTextView.setText(subItem.label);
			// value is never assigned in this file, so the value text is cleared on each bind.
			valTextView.setText(subItem.value);
			imageView.setImageResource(subItem.iconRes);
			// Every icon gets the same fixed tint, with alpha 200 out of 255, whatever the theme.
			imageView.setColorFilter(Color.argb(200, 60, 178, 239));

			return view;
		}

		@Override
		public final int d() {
			// The row layout follows the same exact "DARK" test as the fragment's own layout.
			if (context.settings.theme.PrimaryBgColor.equals("DARK"))
				return R.layout.forum_account_cardwithlist_item_dark;
			else
				return R.layout.forum_account_cardwithlist_item_light;
		}

		// **************************
		// Inner class
		// **************************

		public final class ForumOverviewItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
			public ForumOverviewItem(it.gmariotti.cardslib.library.a.b_2 card) {
				super(card);
				// One click handler per row, dispatched on the action string; an action it does
				// not match does nothing.
				a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
					@Override
					public final void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 cardItem) {
						ForumOverviewItem actionItem = (ForumOverviewItem) cardItem;
						if (actionItem.action.equals("STATISTICS")) {
							Intent intent = new Intent(context, ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							context.startActivity(intent);
						} else if (actionItem.action.equals("PEOPLE")) {
							Intent intent = new Intent(context, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							context.startActivity(intent);
						}
					}
				});
			}

			/**
			 * Filled in by the card's c() right after construction; action must be non-null before
			 * a tap, or equals would throw.
			 */
			public String label;
			public String value;
			public String action;
			public int iconRes;
		}

		public final class ForumOverviewHeader extends it.gmariotti.cardslib.library.a.i {
			public String iconUrl;

			public ForumOverviewHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public final void a(View view) {
				if (view != null) {
					SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (imageView != null) {
						// A null or empty URL hides the icon entirely.
						if (TextUtils.isEmpty(iconUrl)) {
							imageView.setVisibility(View.GONE);
						} else {
							try {
								// Passing the old controller lets the view reuse it when the
								// header is bound again. Animated images are not played
								// automatically.
								imageView.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build())
										.setAutoPlayAnimations(false)
										.setOldController(imageView.getController()).build());
							} catch (Exception ex) {
								ErrorLogger.log(ex);
							}
						}
					}

					TextView textView = (TextView) view.findViewById(R.id.card_header_title);
					if (textView != null) {
						// A is set by the owning card's a() before binding.
						textView.setText(A);
						if (context.settings.theme.PrimaryBgColor.equals("DARK")) {
							textView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
						} else {
							textView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}
	}

	// ************************************
	// Forum Account Card
	// ************************************
	public final class ForumAccountCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
		private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> items;

		public ForumAccountCard(Context context) {
			super(context);
		}

		@Override
		protected final it.gmariotti.cardslib.library.a.i a() {
			ForumAccountHeader header = new ForumAccountHeader(v);
			// The user name is read only after isSignedIn() returns true. A signed-in user with an
			// empty name still gets the generic title and no avatar URL.
			if (!session.isSignedIn() || TextUtils.isEmpty(session.user.userName)) {
				header.A = getString(R.string.account);
			} else {
				header.A = session.user.userName;
				header.iconUrl = session.user.avatarUrl;
			}

			return header;
		}

		@Override
		protected final void b() {
			this.a(false);
		}

		@Override
		protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {

			// Rows are added in a fixed order: sign in, sign up, messages, conversations, profile,
			// sign out. For example, a signed-out session whose forum has signUpFlag "1" gets sign
			// in and sign up. A signed-in one that supports messages but not conversations gets
			// messages, profile and sign out.
			Boolean b = false;

			items = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();

			// Sign in
			if (!session.isSignedIn()) {
				ForumAccountItem signinItem = new ForumAccountItem(this);
				signinItem.label = getString(R.string.sign_in);
				signinItem.action = "SIGNIN";
				signinItem.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(signinItem);
			}

			// Sign up
			b = false;

			// Sign-up needs a signed-out session and a loaded forum whose flag is exactly "1"; a
			// null flag or forum gives no row.
			if (!session.isSignedIn() && session.forum != null && session.forum.signUpFlag != null && session.forum.signUpFlag.equals("1"))
				b = true;

			if (b) {
				ForumAccountItem signupItem = new ForumAccountItem(this);
				signupItem.label = getString(R.string.sign_up);
				signupItem.action = "SIGNUP";
				signupItem.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(signupItem);
			}

			// Message
			b = false;

			if (session.isSignedIn() && session.supportsMessages())
				b = true;

			if (b) {
				ForumAccountItem messageItem = new ForumAccountItem(this);
				messageItem.label = getString(R.string.messages);
				messageItem.action = "MESSAGE";
				messageItem.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(messageItem);
			}

			// Conversations
			b = false;

			if (session.isSignedIn() && session.supportsConversations())
				b = true;

			if (b) {
				ForumAccountItem conversationItem = new ForumAccountItem(this);
				conversationItem.label = getString(R.string.conversations);
				conversationItem.action = "CONVERSATION";
				conversationItem.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(conversationItem);
			}

			// Profile
			b = false;

			if (session.isSignedIn())
				b = true;

			if (b) {
				ForumAccountItem profileItem = new ForumAccountItem(this);
				profileItem.label = getString(R.string.profile);
				profileItem.action = "PROFILE";
				profileItem.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				items.add(profileItem);
			}

			// Sign out
			b = false;

			if (session.isSignedIn())
				b = true;

			if (b) {
				ForumAccountItem signoutItem = new ForumAccountItem(this);
				signoutItem.label = getString(R.string.sign_out);
				signoutItem.action = "SIGNOUT";
				signoutItem.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(signoutItem);
			}

			return items;
		}

		@Override
		public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 cardItem, View view) {
			TextView lblTextView = (TextView) view.findViewById(R.id.row_label);
			TextView valTextView = (TextView) view.findViewById(R.id.row_value);
			ImageView imageView = (ImageView) view.findViewById(R.id.icon);

			ForumAccountItem subItem = (ForumAccountItem) cardItem;
			lblTextView.setText(subItem.label);
			valTextView.setText(subItem.value);
			imageView.setImageResource(subItem.iconRes);
			imageView.setColorFilter(Color.argb(200, 60, 178, 239));

			return view;
		}

		@Override
		public final int d() {
			if (context.settings.theme.PrimaryBgColor.equals("DARK"))
				return R.layout.forum_account_cardwithlist_item_dark;
			else
				return R.layout.forum_account_cardwithlist_item_light;
		}

		// **************************
		// Inner class
		// **************************

		public final class ForumAccountItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
			public ForumAccountItem(it.gmariotti.cardslib.library.a.b_2 card) {
				super(card);
				a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
					@Override
					public final void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 cardItem) {
						ForumAccountItem actionItem = (ForumAccountItem) cardItem;
						if (actionItem.action.equals("MESSAGE")) {
							Intent intent = new Intent(context, ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							context.startActivity(intent);
						} else if (actionItem.action.equals("CONVERSATION")) {
							Intent intent = new Intent(context, ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							context.startActivity(intent);
						} else if (actionItem.action.equals("SETTINGS")) {
							Intent intent = new Intent(
									context, ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							context.startActivity(intent);
						} else if (actionItem.action.equals("PEOPLE")) {
							Intent intent = new Intent(context, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							context.startActivity(intent);
						} else if (actionItem.action.equals("PROFILE")) {
							// Signed-in state is checked again at tap time because the card may
							// have been built before the session changed.
							if (session.isSignedIn()) {
								Intent intent = new Intent(context, ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID", moduleId);
								// The profile screen gets the user's name and id from the
								// session's current user.
								intent.putExtra("ARG_USER_NAME", session.user.userName);
								intent.putExtra("ARG_USER_ID", session.user.userId);
								context.startActivity(intent);
							}
						} else if (actionItem.action.equals("SIGNIN")) {
							Intent intent = new Intent(context, ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							// Started through the host activity, so the result goes to that
							// activity with request code 3; sign-up below uses 7.
							getActivity().startActivityForResult(intent, 3);
						} else if (actionItem.action.equals("SIGNUP")) {
							Intent intent = new Intent(context, ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(intent, 7);
						} else if (actionItem.action.equals("SIGNOUT")) {
							// The no button has no listener, so it only closes the dialog and
							// nothing is signed out.
							new AlertDialog.Builder(getActivity())
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setMessage(getString(R.string.sign_out_prompt))
									.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
										@Override
										public final void onClick(DialogInterface dialog, int whichButton) {
											// The in-memory user is cleared before the account
											// manager calls and the background sign-out, so
											// anything reading the session right away sees it as
											// signed out. MainActivity shows the screen anew; any
											// other host has the cards reloaded.
											session.user = null;
											context.accountManager.saveSession(session, null);
											context.accountManager.clearSession(session, null);
											// Nothing waits for this task, so onSignOut or the
											// card reload below runs while the background sign-out
											// may still be in progress.
											new SignOutTask().execute();
											if (getActivity() instanceof MainActivity) {
												((MainActivity) getActivity()).onSignOut();
											} else {
												// Unlike refresh, this starts a load without
												// checking whether one is already running.
												loadTask = new LoadCardsTask();
												loadTask.execute();
											}
										}
									}).setNegativeButton(getString(R.string.no), null).show();
						}
					}
				});
			}

			public String label;
			public String value;
			public String action;
			public int iconRes;
		}

		public final class ForumAccountHeader extends it.gmariotti.cardslib.library.a.i {
			/**
			 * Set only by the card's a() when a signed-in user has a name, from that user's avatar
			 * URL.
			 */
			public String iconUrl;

			public ForumAccountHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public final void a(View view) {
				if (view != null) {
					SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (imageView != null) {
						try {
							// With no avatar URL, a bundled default avatar matching the theme is
							// shown instead of hiding the icon. A failure building either request
							// is logged, and the title is still set.
							if (TextUtils.isEmpty(iconUrl)) {
								// no avatar: show the default one for the theme
								if (context.settings.theme.PrimaryBgColor.equals("DARK")) {
									imageView.setController(Fresco.newDraweeControllerBuilder()
											.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build())
											.setAutoPlayAnimations(false)
											.setOldController(imageView.getController()).build());
								} else {
									imageView.setController(Fresco.newDraweeControllerBuilder()
											.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build())
											.setAutoPlayAnimations(false)
											.setOldController(imageView.getController()).build());
								}
							} else {
								imageView.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl)).build())
										.setAutoPlayAnimations(false)
										.setOldController(imageView.getController()).build());
							}
						} catch (Exception ex) {
							ErrorLogger.log(ex);
						}
					}

					TextView textView = (TextView) view.findViewById(R.id.card_header_title);
					if (textView != null) {
						textView.setText(A);
						if (context.settings.theme.PrimaryBgColor.equals("DARK")) {
							textView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
						} else {
							textView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}
	}

	/**
	 * Returning false leaves closing to the SearchView's default behaviour.
	 */
	@Override
	public final boolean onClose() {
		return false;
	}

	@Override
	public final boolean onQueryTextSubmit(String query) {
		// The query and module id go to the search screen; collapsing afterwards closes the search
		// field in this screen's action bar.
		Intent intent = new Intent(context, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		context.startActivity(intent);
		
		searchItem.collapseActionView();
		
		// True marks the submit as handled here, so the SearchView does not also act on it.
		return true;
	}

	@Override
	public final boolean onQueryTextChange(String newText) {
		// Returning false leaves each keystroke to the SearchView's default handling.
		return false;
	}
}
