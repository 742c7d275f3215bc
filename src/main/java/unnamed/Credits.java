/*
 * Holds two fixed lists shared by every caller: ten Credit entries, each built from a name and a
 * short description, and two note strings. Both lists are created once when the class loads, and
 * the getters return those same objects on every call.
 */
package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class Credits {

    /**
     * The order of the entries here is the order in which they appear in the list.
     */
    public static final List people = CollectionsKt.listOf((Object[])new Credit[]{new Credit("Steve Jobs", "set the standard"), new Credit("Jon Rubinstein", "hardware engineering"), new Credit("Tony Fadell", "led iPod development"), new Credit("Jony Ive", "industrial design"), new Credit("Phil Schiller", "the scroll wheel"), new Credit("Jeff Robbin", "software"), new Credit("Tim Wasko", "user interface"), new Credit("Michael Dhuey", "hardware \u00b7 power"), new Credit("Vinnie Chieco", "the name"), new Credit("Apple Industrial Design Group", "the form")});
    public static final List notes = CollectionsKt.listOf((Object[])new String[]{"With PortalPlayer and Pixo, and the engineers of Fuse, General Magic and Philips", "Dyla \u00b7 Designed for the love of music \u00b7 Assembled on this device"});

    public static List getNotes() {
        return notes;
    }

    public static List getPeople() {
        return people;
    }
}
