/*
 * A BaseItem that holds one string and passes 0 to the BaseItem constructor.
 */
package unnamed;

public final class TextItem extends BaseItem {
    public final String text;

    public TextItem(String str) {
        super(0);
        this.text = str;
    }
}
