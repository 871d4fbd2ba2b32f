package cc.jalrozo.thething.thirdparts.volley;

import com.android.volley.VolleyError;

/** Indicates that the request timed out. */
public class TimeoutError extends VolleyError {}
