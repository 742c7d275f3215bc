/*
 * A value key for a method or constructor, made of a name and its parameter classes. Constructors
 * get an empty name. A null type array is replaced by the shared empty array, so parameterTypes is
 * never null.
 */
package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public final class MethodSignature {
   public static final Class[] NO_TYPES = new Class[0];
   public final String name;
   public final Class[] parameterTypes;

   public MethodSignature(Method method) {
      this(method.getName(), method.getParameterTypes());
   }

   public MethodSignature(Constructor constructor) {
      this("", constructor.getParameterTypes());
   }

   public MethodSignature(String name, Class[] types) {
      this.name = name;
      if (types == null) {
         types = NO_TYPES;
      }

      this.parameterTypes = types;
   }

   public boolean equals(Object other) {
      if (other == this) {
         return true;
      } else if (other == null) {
         return false;
      } else if (other.getClass() != MethodSignature.class) {
         return false;
      } else {
         MethodSignature signature = (MethodSignature) other;
         if (!this.name.equals(signature.name)) {
            return false;
         } else {
            Class[] otherTypes = signature.parameterTypes;
            Class[] types = this.parameterTypes;
            int length = types.length;
            if (otherTypes.length != length) {
               return false;
            } else {
               for (int index = 0; index < length; ++index) {
                  // Parameter order matters: (int, String) and (String, int) are not equal.
                  if (otherTypes[index] != types[index]) {
                     return false;
                  }
               }

               return true;
            }
         }
      }
   }

   public int hashCode() {
      // The hash uses only the name and the parameter count, which stays consistent with equals.
      // Overloads of equal arity collide; for example, foo(int) and foo(String) both hash to
      // "foo".hashCode() + 1.
      return this.name.hashCode() + this.parameterTypes.length;
   }

   public String toString() {
      return HashCombiner.finish((new StringBuilder()).append(this.name).append("("), this.parameterTypes.length, "-args)");
   }
}
