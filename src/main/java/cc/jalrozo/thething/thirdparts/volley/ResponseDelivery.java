package cc.jalrozo.thething.thirdparts.volley;

import com.android.volley.Request;
import com.android.volley.VolleyError;

/**
 * Interface for delivering responses and errors.
 */
public interface ResponseDelivery {
	/** Delivers a response. */
	public void postResponse(Request<?> request, Response<?> response);

	/**
	 * Delivers a response. The provided Runnable will be executed after delivery.
	 */
	public void postResponse(Request<?> request, Response<?> response, Runnable runnable);

	/** Posts an error for the given request. */
	public void postError(Request<?> request, VolleyError error);
}
