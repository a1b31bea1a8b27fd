package vfx.preview;

/**
 * Value type for a reset event. It has no fields, so all reset events are equal.
 */
final class ResetEventValue extends PreviewEvent.ResetEvent {

  @Override
  public boolean equals(Object o) {
    return o instanceof PreviewEvent.ResetEvent;
  }

  @Override
  public int hashCode() {
    return 1;
  }

  @Override
  public String toString() {
    return "Reset{}";
  }
}
