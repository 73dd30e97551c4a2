/*
 * Keeps one ForumSession per module id, created on first request, and fills it from a JSON forum
 * service reached at settings.forumUrl plus a path. loadForum, loadUser and fetchStatistics each
 * make one call and store the result on that module's session. Credentials set by saveCredentials
 * live only in memory and feed loadUser and signOut. Every request goes through call(), which
 * turns an error status into an IOException carrying the server's message.
 */
package com.wellaren.service.forum;

import com.wellaren.context.Settings;
import com.wellaren.data.forum.ForumSession;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.util.ErrorLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * The forum modules' sessions, and the client of the forum at settings.forumUrl.
 */
public final class ForumStore {
	public ForumSession.User cachedUser;
	public Object cachedProfile;

	private final Settings settings;
	private final Map<Long, ForumSession> sessions = new HashMap<Long, ForumSession>();
	private String userName;
	private String password;

	public ForumStore(Settings settings) {
		this.settings = settings;
	}

	/**
	 * Synchronized so that two threads asking for a new module cannot each create a session; every
	 * caller then shares and mutates the same instance.
	 */
	public synchronized ForumSession getSession(long moduleId) {
		ForumSession session = sessions.get(moduleId);
		if (session == null) {
			session = new ForumSession(moduleId);
			sessions.put(moduleId, session);
		}
		return session;
	}

	/**
	 * The request does not depend on moduleId; the id only chooses which session receives the
	 * forum. Absent flags become null and absent booleans false.
	 */
	public void loadForum(long moduleId) throws IOException, JSONException {
		JSONObject info = call("forum", null);
		ForumSession.Forum forum = new ForumSession.Forum();
		forum.peopleFlag = info.optString("peopleFlag", null);
		forum.signUpFlag = info.optString("signUpFlag", null);
		forum.messages = info.optBoolean("messages");
		forum.conversations = info.optBoolean("conversations");
		getSession(moduleId).forum = forum;
	}

	public void saveCredentials(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	/**
	 * An empty user name counts as no credentials, so loadUser then signs in as the guest.
	 */
	public boolean hasCredentials() {
		return userName != null && userName.length() > 0;
	}

	/**
	 * Signs in with the saved credentials, or as the forum's guest when there are none. A refusal
	 * throws and leaves the session's user null.
	 */
	public void loadUser(long moduleId) throws IOException, JSONException {
		// Without credentials the form is empty rather than null, so this is still a POST, with an
		// empty body. A name of a b is sent as name=a+b.
		JSONObject answer = call("signin", hasCredentials()
				? "name=" + encode(userName) + "&password=" + encode(password) : "");
		ForumSession.User user = new ForumSession.User();
		user.userId = answer.optLong("userId");
		user.userName = answer.optString("userName");
		user.avatarUrl = answer.optString("avatarUrl", null);
		user.guest = answer.optBoolean("guest");
		getSession(moduleId).user = user;
	}

	/** Tells the forum, and forgets the credentials whatever it answers. */
	public boolean signOut(long moduleId) {
		// Read before the next line clears the field, so the forum still learns who signed out.
		String name = userName;
		saveCredentials(null, null);
		try {
			call("signout", "name=" + encode(name));
			return true;
		} catch (Exception e) {
			ErrorLogger.log(e);
			return false;
		}
	}

	/**
	 * Never throws: any failure is logged and returned with success false and the exception's
	 * message, and the session keeps its earlier statistics.
	 */
	public ServiceResult<ForumStatistics> fetchStatistics(long moduleId) {
		ServiceResult<ForumStatistics> result = new ServiceResult<ForumStatistics>();
		try {
			JSONObject figures = call("statistics", null);
			ForumStatistics statistics = new ForumStatistics();
			statistics.totalThreads = figure(figures, "totalThreads");
			statistics.totalPosts = figure(figures, "totalPosts");
			statistics.totalMembers = figure(figures, "totalMembers");
			statistics.activeMembers = figure(figures, "activeMembers");
			statistics.totalOnline = figure(figures, "totalOnline");
			statistics.guestOnline = figure(figures, "guestOnline");
			getSession(moduleId).statistics = statistics;
			result.data = statistics;
			result.success = true;
		} catch (Exception e) {
			ErrorLogger.log(e);
			result.message = e.getMessage();
		}
		return result;
	}

	private static Integer figure(JSONObject figures, String name) {
		// A key present in the answer gives its number, or 0 if it is not numeric; an absent key
		// gives null. With {totalPosts: 8}, totalPosts is 8 and guestOnline is null.
		return figures.has(name) ? Integer.valueOf(figures.optInt(name)) : null;
	}

	private static String encode(String value) throws IOException {
		// A null value is sent as an empty string instead of failing.
		return value == null ? "" : URLEncoder.encode(value, "UTF-8");
	}

	/** GETs the path, or POSTs the form when there is one; an error answer throws its message. */
	private JSONObject call(String path, String form) throws IOException, JSONException {
		HttpURLConnection connection = (HttpURLConnection) new URL(settings.forumUrl + path).openConnection();
		try {
			if (form != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			int code = connection.getResponseCode();
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// body as one token; an empty body makes it throw NoSuchElementException.
			JSONObject answer = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			// The error body must itself be JSON, or JSONException comes first; with no message
			// field the text is HTTP and the status, such as HTTP 404.
			if (code >= 400) {
				throw new IOException(answer.optString("message", "HTTP " + code));
			}
			return answer;
		} finally {
			connection.disconnect();
		}
	}
}
