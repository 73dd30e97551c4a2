/*
 * Holds one module's forum capabilities, signed-in user and latest statistics as public fields
 * that ForumStore fills and screens read; the query methods treat a null forum or user as lacking
 * every capability.
 */
package com.wellaren.data.forum;

/**
 * What the app knows of one forum module: the forum, the user signed in, the last statistics.
 */
public final class ForumSession {
	public final long moduleId;
	public Forum forum;
	public User user;
	public ForumStatistics statistics;

	public ForumSession(long moduleId) {
		this.moduleId = moduleId;
	}

	public static final class Forum {
		public String peopleFlag;
		public String signUpFlag;
		public boolean messages;
		public boolean conversations;
	}

	public static final class User {
		public long userId;
		public String userName;
		public String avatarUrl;
		public boolean guest;
	}

	public boolean hasForum() {
		return forum != null;
	}

	/** A member is signed in; the forum's guest is not. */
	public boolean isSignedIn() {
		return user != null && !user.guest;
	}

	/**
	 * With a null user both this and isSignedIn are false, which is how a refused sign-in shows.
	 */
	public boolean isGuest() {
		return user != null && user.guest;
	}

	public boolean supportsMessages() {
		return forum != null && forum.messages;
	}

	public boolean supportsConversations() {
		return forum != null && forum.conversations;
	}
}
