/*
 * Pairs a plain method name with its prefixed form. One constructor derives both from a
 * MethodSource, calling buildMethodName before withPrefix, and the other stores the given strings
 * as they are.
 */
package unnamed;

public final class MethodNamePair {
    public final String methodName;
    public final String prefixedName;

    public MethodNamePair(MethodSource methodSource) {
        String buildMethodName = methodSource.buildMethodName();
        String withPrefix = methodSource.withPrefix();
        this.methodName = buildMethodName;
        this.prefixedName = withPrefix;
    }

    public String getMethodName() {
        return this.methodName;
    }

    public String getPrefixedName() {
        return this.prefixedName;
    }

    public MethodNamePair(String methodName, String prefixedName) {
        this.methodName = methodName;
        this.prefixedName = prefixedName;
    }
}
