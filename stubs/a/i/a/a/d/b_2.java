/* Stand-in for the HTTP helper library (not served): a GET request; the caller puts the params into the url. */
package a.i.a.a.d;

import java.util.Map;

import okhttp3.RequestBody;

public class b_2 extends c_2 {
    public b_2(String url, Object tag, Map<String, String> params, Map<String, String> headers, int id) {
        super(url, tag, params, headers, id);
    }

    @Override
    protected RequestBody body() {
        return null;
    }
}
