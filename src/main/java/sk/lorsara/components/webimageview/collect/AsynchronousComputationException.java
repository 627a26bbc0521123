package sk.lorsara.components.webimageview.collect;

public class AsynchronousComputationException extends ComputationException {
  private static final long serialVersionUID = 0;

  public AsynchronousComputationException(Throwable cause) {
    super(cause);
  }
}
