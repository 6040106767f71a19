/* Stand-in for the HTTP helper library (not served): the builder of a form POST; f are files sent as parts. */
package a.i.a.a.b;

import java.io.File;
import java.util.List;

public class d_2 extends c_2 {
    public List<File> f;
}
