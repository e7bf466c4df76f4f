/*
 * Keys a type by name plus a serial drawn from one shared AtomicLong, so two keys for the same
 * type and label still differ. toString renders "Name<serial>" and appends ": (label)" when a
 * label is present.
 */
package unnamed;

import com.google.common.base.Preconditions;

import java.util.concurrent.atomic.AtomicLong;

public final class TypeKey {

  /**
   * incrementAndGet on a counter starting at 0 makes the first serial 1.
   */
  public static final AtomicLong counter = new AtomicLong();

  public final long serial;

  public final String typeName;

  public final String label;

  /**
   * typeName must be non-null and non-empty. label may be null.
   */
  public TypeKey(String typeName, String label, long serial) {
    Preconditions.checkNotNull(typeName, "typeName");
    Preconditions.checkArgument(!typeName.isEmpty(), "empty type");

    this.typeName = typeName;
    this.label = label;
    this.serial = serial;
  }

  public static TypeKey forClass(Class<?> type, String label) {
    return create(typeNameOf(type), label);
  }

  public static TypeKey create(String typeName, String label) {
    return new TypeKey(typeName, label, nextSerial());
  }

  public static String typeNameOf(Class<?> type) {
    String simpleName = Preconditions.checkNotNull(type, "type").getSimpleName();

    if (!simpleName.isEmpty()) {
      return simpleName;
    }

    // Reached when the simple name is empty, as for anonymous classes. The package prefix and its
    // dot are stripped, so "a.b.Outer$1" in package "a.b" gives "Outer$1".
    String className = type.getName();
    String packageName = type.getPackage().getName();

    return className.substring(packageName.length() + 1);
  }

  public static long nextSerial() {
    return counter.incrementAndGet();
  }

  public long getSerial() {
    return serial;
  }

  public String key() {
    return typeName + '<' + serial + '>';
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(key());

    if (label != null) {
      sb.append(": (").append(label).append(')');
    }

    return sb.toString();
  }
}
