/* Stand-in for the action-sheet dialog library (not served): a button's click listener. */
package b.a.a;

public interface c_2 {
    void a(b_2 button);
}
