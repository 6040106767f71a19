/*
 * Stand-in for the HTTP helper library (not served): a request's callback, called on the main
 * thread: a(request, id) before it is sent, then a(body, id) with the body as a String or
 * a(call, exception, id), and a(id) last.
 */
package a.i.a.a.c;

import okhttp3.Call;
import okhttp3.Request;

public abstract class b_2 {
    public void a(Request request, int id) {
    }

    public void a(int id) {
    }

    public abstract void a(Call call, Exception e, int id);

    public abstract void a(Object response, int id);
}
