/*
 * Events the preview screen publishes. Static factories build either a reset event or an apply
 * event that carries a package name.
 */
package vfx.preview;

public interface PreviewEvent {
  abstract class ResetEvent implements PreviewEvent {

    public static PreviewEvent.ResetEvent create() {
      return new ResetEventValue();
    }
  }

  abstract class ApplyEvent implements PreviewEvent {
    public static PreviewEvent.ApplyEvent ofPackageName(String packageName) {
      return new ApplyPackageValue(packageName);
    }

    public abstract String getPackageName();
  }
}
