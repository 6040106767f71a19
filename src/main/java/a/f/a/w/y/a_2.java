/*
 * Makes a reflected member accessible by calling setAccessible(true) on it.
 */
package a.f.a.w.y;

import java.lang.reflect.AccessibleObject;

public final class a_2 extends b_2 {

   @Override
   public void a(AccessibleObject object) {
      object.setAccessible(true);
   }
}
