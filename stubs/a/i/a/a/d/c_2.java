/* Stand-in for the HTTP helper library (not served): a request's parts, built into an okhttp3 request. */
package a.i.a.a.d;

import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

public abstract class c_2 {
    public final String url;
    public final Object tag;
    public final Map<String, String> params;
    public final Map<String, String> headers;
    public final int id;

    protected c_2(String url, Object tag, Map<String, String> params, Map<String, String> headers, int id) {
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
        this.id = id;
    }

    protected abstract RequestBody body();

    public Request build(String url) {
        Request.Builder builder = new Request.Builder().url(url).tag(tag);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        RequestBody body = body();
        return (body == null ? builder.get() : builder.post(body)).build();
    }
}
