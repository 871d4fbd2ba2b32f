package cc.jalrozo.thething.thirdparts.volley;

/** Indicates that the request timed out. */
public class TimeoutError extends VolleyError {}
