package a.f.a.x;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class a_2<T> {

   public final Class<? super T> a_5;
   public final int c;
   public final Type b;

   /**
    * Constructs a new type literal. Derives represented class from type
    * parameter.
    * <p/>
    * <p>Clients create an empty anonymous subclass. Doing so embeds the type
    * parameter in the anonymous class's type hierarchy so we can reconstitute it
    * at runtime despite erasure.
    * <p/>
    * <p>For example, to create a type literal for {@code List<String>}, you can
    * create an empty anonymous class:
    * <p/>
    * <code>a_2&lt;List&lt;String&gt;&gt; list = new a_2&lt;List&lt;String&gt;&gt;() {};</code>
    */
   public a_2() {
      Type superclass = getClass().getGenericSuperclass();
      // A subclass without a type argument has a plain Class as superclass, so there is no type to
      // read.
      if (superclass instanceof Class) {
         throw new RuntimeException("Missing type parameter.");
      }

      ParameterizedType parameterized = (ParameterizedType) superclass;
      b = a.f.a.w.a_2.a(parameterized.getActualTypeArguments()[0]);
      a_5 = (Class<? super T>) a.f.a.w.a_2.d(b);
      // The hash is computed once. b is final, so the cached value never goes stale.
      c = b.hashCode();
   }

   /**
    * Constructs a type literal manually.
    */
   public a_2(Type type) {
      if (type == null) throw new NullPointerException();
      this.b = a.f.a.w.a_2.a(type);
      this.a_5 = (Class<? super T>) a.f.a.w.a_2.d(this.b);
      this.c = this.b.hashCode();
   }

   @Override
   public final boolean equals(Object o) {
      // Equality is decided from b alone, consistent with hashCode, which is also derived only
      // from b.
      return o instanceof a_2<?>
            && a.f.a.w.a_2.a(b, ((a_2<?>) o).b);
   }

   @Override
   public final int hashCode() {
      return this.c;
   }

   @Override
   public final String toString() {
      return a.f.a.w.a_2.e(b);
   }
}
