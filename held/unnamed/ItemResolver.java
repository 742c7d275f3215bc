/*
 * One-method contract mapping a MediaSessionOwner, SessionSnapshot and int to an Object.
 */
package unnamed;

public interface ItemResolver {
    Object resolve(MediaSessionOwner arg1, SessionSnapshot arg2, int arg3);
}
