/* Stand-in for the action-sheet dialog library (not served): one button of the sheet; d is its text colour (0: default). */
package b.a.a;

public class b_2 {
    public final String text;
    public final c_2 listener;
    public int d;

    public b_2(String text, c_2 listener) {
        this.text = text;
        this.listener = listener;
    }
}
