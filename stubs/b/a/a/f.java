/* Stand-in for the action-sheet dialog library (not served): called when the sheet closes. */
package b.a.a;

public interface f {
    void a();
}
