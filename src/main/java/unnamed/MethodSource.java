package unnamed;

/**
 * Gives a method's name, plain and with its prefix (see {@link MethodNamePair}).
 */
public interface MethodSource {
    String buildMethodName();

    String withPrefix();
}
