/*
 * Value class behind PreviewEvent.ApplyEvent that holds a package name, which may not be null. Its
 * equality, hash and text form all come from that name alone.
 */
package vfx.preview;

final class ApplyPackageValue extends PreviewEvent.ApplyEvent {
  private final String packageName;

  ApplyPackageValue(String packageName) {
    if (packageName == null) {
      throw new NullPointerException("Null packageName");
    }
    this.packageName = packageName;
  }

  @Override
  public String getPackageName() {
    return packageName;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any ApplyEvent with an equal getPackageName() counts as equal, not only instances of this
    // class.
    if (o instanceof PreviewEvent.ApplyEvent) {
      PreviewEvent.ApplyEvent that = (PreviewEvent.ApplyEvent) o;
      return (this.packageName.equals(that.getPackageName()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    return packageName.hashCode() ^ 1000003;
  }

  @Override
  public String toString() {
    return "Apply{"
        + "packageName=" + packageName
        + "}";
  }

}
