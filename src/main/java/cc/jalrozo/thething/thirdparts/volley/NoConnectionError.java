/*
 * A network error subtype that can be raised bare or wrapping the throwable that caused it.
 */
package cc.jalrozo.thething.thirdparts.volley;

import com.android.volley.NetworkError;

public class NoConnectionError extends NetworkError {
    public NoConnectionError() {
        super();
    }

    public NoConnectionError(Throwable reason) {
        super(reason);
    }
}
