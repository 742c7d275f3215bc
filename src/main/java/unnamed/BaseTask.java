package unnamed;

/**
 * An abstract type with no members of its own; it only extends Log2.
 */
public abstract class BaseTask extends Log2 {}
