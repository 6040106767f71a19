/*
 * Stand-in for the HTTP helper library (not served): runs a request with okhttp3, with f as the
 * call's timeout in milliseconds (0: none), and calls back on the main thread. The system property
 * "stubs.http.hosts" (host=127.0.0.1:port,...) sends the named hosts to servers on this machine,
 * over plain HTTP.
 */
package a.i.a.a.d;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import a.i.a.a.c.b_2;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class e {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public final c_2 request;
    public long f;

    public e(c_2 request) {
        this.request = request;
    }

    public void a(final b_2 callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        final int id = request.id;
        final Request built = request.build(mapHost(request.url));
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.a(built, id);
            }
        });
        OkHttpClient client = CLIENT.newBuilder().callTimeout(f, TimeUnit.MILLISECONDS).build();
        client.newCall(built).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException failure) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.a(call, failure, id);
                        callback.a(id);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                String body = null;
                IOException failure = null;
                try {
                    if (response.isSuccessful()) body = response.body().string();
                    else failure = new IOException("HTTP " + response.code());
                } catch (IOException readFailure) {
                    failure = readFailure;
                } finally {
                    response.close();
                }
                final String text = body;
                final IOException error = failure;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (error == null) callback.a((Object) text, id);
                        else callback.a(call, error, id);
                        callback.a(id);
                    }
                });
            }
        });
    }

    static String mapHost(String url) {
        HttpUrl parsed = HttpUrl.parse(url);
        String hosts = System.getProperty("stubs.http.hosts", "");
        if (parsed == null) return url;
        for (String pair : hosts.split(",")) {
            String[] hostAndTarget = pair.split("=");
            if (hostAndTarget.length == 2 && hostAndTarget[0].trim().equals(parsed.host())) {
                String[] target = hostAndTarget[1].trim().split(":");
                return parsed.newBuilder().scheme("http").host(target[0])
                        .port(Integer.parseInt(target[1])).build().toString();
            }
        }
        return url;
    }
}
