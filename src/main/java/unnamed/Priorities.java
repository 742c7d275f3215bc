/*
 * Maps three priority levels to font weights: high to bold, medium to medium and low to normal.
 */
package unnamed;

public abstract class Priorities {

    public static final androidx.compose.ui.text.font.FontWeight PRIORITY_HIGH = androidx.compose.ui.text.font.FontWeight.Companion.getBold();

    public static final androidx.compose.ui.text.font.FontWeight PRIORITY_MEDIUM = androidx.compose.ui.text.font.FontWeight.Companion.getMedium();

    public static final androidx.compose.ui.text.font.FontWeight PRIORITY_LOW = androidx.compose.ui.text.font.FontWeight.Companion.getNormal();
}
