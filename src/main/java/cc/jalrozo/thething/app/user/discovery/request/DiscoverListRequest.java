/*
 * Builds the URL for a GET request that fetches discover articles one page at a time. The
 * constructor stores the last article already shown. getRequestUrl puts that article's id and
 * creation time into the two path segments, or -1 for both when no article was given.
 */
package cc.jalrozo.thething.app.user.discovery.request;

import android.content.Context;

import cc.jalrozo.thething.app.common.base.TTJsonObjectRequest;
import cc.jalrozo.thething.app.common.http.TTResponseListener;
import cc.jalrozo.thething.app.user.discovery.model.DiscoverModel;

import java.text.MessageFormat;

public class DiscoverListRequest extends TTJsonObjectRequest {

    /**
     * Paging cursor. Null means no page has been loaded yet; otherwise its id and create time tell
     * the server where the next page starts.
     */
    private DiscoverModel lastDiscoverModel;

    public DiscoverListRequest(Context context, DiscoverModel lastDiscoverModel, TTResponseListener listener) {
        super(context, listener);
        this.lastDiscoverModel = lastDiscoverModel;
    }

    @Override
    public String getRequestUrl() {
        // -1/-1 requests the first page
        if (lastDiscoverModel == null)
            return MessageFormat.format("https://api.app.example:81/thething/discover/article/{0}/{1}", String.valueOf(-1),  String.valueOf(-1));
        else
            return MessageFormat.format("https://api.app.example:81/thething/discover/article/{0}/{1}", String.valueOf(lastDiscoverModel.getDiscoverId()),  String.valueOf(lastDiscoverModel.getCreateTime()));
    }


    @Override
    public int getRequestMethod() {
        // GET
        return Method.GET;
    }
}
