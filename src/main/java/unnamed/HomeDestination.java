/*
 * A Route for the home destination, shared through the HOME singleton. Any two HomeDestination
 * objects are equal, so hashCode returns one constant and toString returns "Home".
 */
package unnamed;

public final class HomeDestination implements Route {

    public static final HomeDestination HOME = new HomeDestination();

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof HomeDestination)) {
            return false;
        }
        return true;
    }

    @Override
    public final String getTitle() {
        return "";
    }

    @Override
    public final int hashCode() {
        // A fixed value keeps hashCode consistent with equals, which treats every instance as
        // equal.
        return -501433286;
    }

    @Override
    public final String toString() {
        return "Home";
    }
}
