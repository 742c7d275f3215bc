package unnamed;

/**
 * The kind of error a {@link CodedException} carries; implementations name one failure each.
 */
public interface ErrorKind {
}
