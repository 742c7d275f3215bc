/*
 * Records serial element names along with their descriptors, annotation lists and optional flags.
 * These are kept in four parallel lists that register keeps in step, so one index refers to one
 * element across all of them. A set of names rejects duplicates.
 */
package unnamed;

import kotlinx.serialization.descriptors.SerialDescriptor;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class ElementRegistry {
  public final String name;
  public final ArrayList<String> names;
  public List<Annotation> items;
  public final ArrayList<List<Annotation>> annotations;
  public final HashSet<String> registeredNames;
  public final ArrayList<Boolean> optional;
  public final ArrayList<SerialDescriptor> descriptors;

  public ElementRegistry(String serialName) {
    this.name = serialName;
    this.items = CollectionsKt.emptyList();
    this.names = new ArrayList();
    this.registeredNames = new HashSet();
    this.descriptors = new ArrayList();
    this.annotations = new ArrayList();
    this.optional = new ArrayList();
  }

  /**
   * A null name or descriptor throws NullPointerException at getClass() before any list changes. A
   * duplicate name fails registeredNames.add and throws IllegalArgumentException, leaving the
   * lists untouched. Registering "id" twice in "User" gives "Element with name 'id' is already
   * registered in User". Each new element gets an empty annotation list and optional set to false.
   */
  public static void register(
      ElementRegistry registry,
      String name,
      SerialDescriptor descriptor) {
    List annotations = CollectionsKt.emptyList();

    name.getClass();
    descriptor.getClass();
    annotations.getClass();
    if (!registry.registeredNames.add(name)) {
      throw new IllegalArgumentException(
          new StringBuilder("Element with name '").append(name).append("' is already registered in ")
              .append(registry.name)
              .toString());
    } else {
      registry.names.add(name);
      registry.descriptors.add(descriptor);
      registry.annotations.add(annotations);
      registry.optional.add(Boolean.valueOf(false));
    }
  }
}
