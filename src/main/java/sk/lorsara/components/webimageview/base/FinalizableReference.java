package sk.lorsara.components.webimageview.base;

/** A {@code FinalizableReference} maintains a reference to an object. Its
 * {@link #finalizeReferent()} method can perform any necessary cleanup.
 */
public interface FinalizableReference {

  /** Invoked when the referent has been garbage collected.
   */
  void finalizeReferent();
}
