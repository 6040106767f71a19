/* Stand-in for the HTTP helper library (not served): the builder of a GET request. */
package a.i.a.a.b;

public class a_2 extends c_2 {
}
