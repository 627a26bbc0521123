package sk.lorsara.components.webimageview.base;

/** A function from {@code V} to {@code O}.
 */
public interface Function<V, O> {

  /** Returns the result of applying this function to {@code from}.
   *
   * @param from whose image to return
   */
  O apply(V from);

  /** Returns {@code true} if and only if {@code other} is also a {@code Function} which returns
   * identical values for all possible inputs.
   */
  @Override boolean equals(Object obj);
}
