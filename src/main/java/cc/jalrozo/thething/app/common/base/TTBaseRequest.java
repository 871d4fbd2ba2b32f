/*
 * Contract for an HTTP call: method code, URL, body, headers, and request to send it.
 */
package cc.jalrozo.thething.app.common.base;

import java.util.Map;

public interface TTBaseRequest<T> {

    Map<String, String> getHeaders();

    void request();

    int getRequestMethod();

    String getRequestUrl();

    String getRequestBody();
}
