package cc.jalrozo.thething.thirdparts.volley;

/** Indicates that there was a server-side error. */
public class ServerError extends VolleyError {
	public ServerError(NetworkResponse networkResponse) {
		super(networkResponse);
	}

	public ServerError() {
		super();
	}
}
