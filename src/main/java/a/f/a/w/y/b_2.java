/*
 * Holds one shared accessor, choosing the implementation once from p.a at class load.
 */
package a.f.a.w.y;

import a.f.a.w.p;

import java.lang.reflect.AccessibleObject;

public abstract class b_2 {

    public static final b_2 a_5;

    static {
        // When p.a is below 9 the accessor is a_2, which calls setAccessible(true); otherwise it
        // is c_2.
        a_5 = p.a < 9 ? new a_2() : new c_2();
    }

    public abstract void a(AccessibleObject object);
}
