/* Stand-in for the HTTP helper library (not served): a request builder's url a_5, tag b, headers c, params d and id e. */
package a.i.a.a.b;

import java.util.Map;

public abstract class c_2 {
    public String a_5;
    public Object b;
    public Map<String, String> c;
    public Map<String, String> d;
    public int e;
}
