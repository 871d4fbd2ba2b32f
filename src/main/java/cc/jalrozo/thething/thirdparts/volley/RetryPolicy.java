package cc.jalrozo.thething.thirdparts.volley;

import com.android.volley.VolleyError;

/**
 * Retry policy for a request.
 */
public interface RetryPolicy {

	/**
	 * Returns the current timeout.
	 */
	public int getCurrentTimeout();

	/**
	 * Returns the current retry count.
	 */
	public int getCurrentRetryCount();

	/**
	 * Prepares for the next retry.
	 * @param error The error of the last attempt.
	 */
	public void retry(VolleyError error) throws VolleyError;
}
