/*
 * A Volley error for server-side failures that can optionally hold the network response that was
 * received.
 */
package cc.jalrozo.thething.thirdparts.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

/** Indicates that there was a server-side error. */
public class ServerError extends VolleyError {
	public ServerError(NetworkResponse networkResponse) {
		super(networkResponse);
	}

	public ServerError() {
		super();
	}
}
