/*
 * Sends GET and POST requests to the backend through one shared AsyncHttpClient, building each URL
 * from the api_base_url resource plus a relative path. setAuthToken adds or removes the client's
 * Authorization header, so every later request carries the token or goes without it. Each
 * request's response handler stays in inFlight until a later request finds it finished and a
 * main-thread pass releases it. setCurrentUser stores the user first and then calls onComplete on
 * every registered Callback.
 */
package net.melberen.karaokeanywhere.robot;

import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Talks to the backend, whose address is the api_base_url string. It sends the signed-in token in
 * the Authorization header and keeps the current user, telling its listeners when that changes.
 */
public final class ApiClient {

	/**
	 * All requests share this client, so a header set on it applies to every request sent
	 * afterwards.
	 */
	private static final AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * Copy-on-write iteration works on a snapshot, so a listener that adds or removes listeners
	 * inside onComplete does not disturb the loop in setCurrentUser.
	 */
	private static final CopyOnWriteArrayList<Callback> listeners = new CopyOnWriteArrayList<Callback>();

	/**
	 * android-async-http holds a handler only weakly while its replies wait for the main thread, so
	 * a garbage collection then would drop them; each handler is held here until they have run.
	 */
	private static final Map<RequestHandle, ResponseHandlerInterface> inFlight = new HashMap<RequestHandle, ResponseHandlerInterface>();

	private static String authToken = null;

	private static UserProfile currentUser = null;

	/**
	 * The backend address followed by the path, without its leading slash, and the parameters as a
	 * query string. Null parameters add nothing.
	 */
	public static String fullUrl(String path, RequestParams params) {
		String base = Application.getContext().getString(R.string.api_base_url);
		// Dropping one leading slash makes "/users/account" and "users/account" give the same URL
		// after the base.
		return AsyncHttpClient.getUrlWithQueryString(true, base + (path.startsWith("/") ? path.substring(1) : path), params);
	}

	public static void getAsync(String path, RequestParams params, ResponseHandlerInterface handler) {
		sendRequest(path, params, handler, false);
	}

	/**
	 * A post sends the parameters in its body, multipart when they hold a file, as uploads do;
	 * otherwise they go in the query string. The handler calls back on the thread it was created on.
	 */
	public static void sendRequest(String path, RequestParams params, ResponseHandlerInterface handler, boolean post) {
		// The URL itself gets no query here; the client places params in the body for a post and
		// in the query string for a get.
		RequestHandle request = post ? client.post(fullUrl(path, null), params, handler)
				: client.get(fullUrl(path, null), params, handler);
		synchronized (inFlight) {
			inFlight.put(request, handler);
			// Loops over a copy of the keys because the posted runnables remove entries later. The
			// sweep runs only here, so a finished request's handler is released when the next
			// request is sent after it finishes.
			for (final RequestHandle done : new ArrayList<RequestHandle>(inFlight.keySet())) {
				if (done.isFinished()) {
					// Released after the replies it queued for the main thread have run.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							synchronized (inFlight) {
								inFlight.remove(done);
							}
						}
					});
				}
			}
		}
	}

	public static String getAuthToken() {
		return authToken;
	}

	/**
	 * Null signs the client out: later requests carry no Authorization header.
	 */
	public static void setAuthToken(String token) {
		authToken = token;
		if (token != null) {
			client.addHeader("Authorization", token);
		} else {
			client.removeHeader("Authorization");
		}
	}

	public static UserProfile getCurrentUser() {
		return currentUser;
	}

	public static void setCurrentUser(UserProfile user) {
		currentUser = user;
		// The field is set before any listener runs, so getCurrentUser inside onComplete already
		// returns the new user.
		for (Callback listener : listeners) {
			listener.onComplete();
		}
	}

	public static void addListener(Callback listener) {
		listeners.add(listener);
	}

	public static void removeListener(Callback listener) {
		listeners.remove(listener);
	}

	/**
	 * Reloads the signed-in account from the backend into the current user, then toasts the
	 * message for the outcome. A null message shows no toast.
	 */
	public static void createAccount(String successMessage, String failureMessage) {
		// A parameterless GET; ToastResponseHandler handles the whole outcome.
		getAsync("users/account", null, new ToastResponseHandler(successMessage, failureMessage));
	}
}
