package nodev.ns;

/**
 * NsStorage is internal API.
 */
public interface NsStorage {

  /**
   * Name under which the application context returns its NsStorage instance.
   */
  public static final String SYSTEM_SERVICE = "nodev_ns_center";

  /**
   * Defines a call defines a frmAgent construction as the first step of reactor.c.
   *
   * @param qID
   * @param target Request callframe object with a verb selector.
   * @param callback
   */
  public Object beginCall(String qID, Object target, End callback) throws Exception;

  /**
   * Defines a call method at Ns level implementing Guide Method pattern.
   *
   * @param qID
   * @param target
   */
  public Object call(String qID, Object target) throws Exception;

  /**
   * Completes a call defined in Reactor Pattern as the last step of reactor.c.
   *
   * @param qID
   * @param ex
   * @param target Response callframe object which contains status field.
   */
  public void contCall(String qID, Exception ex, Object target);

  /**
   * Requires an activated thing in Ns.
   *
   * @param qID
   * @param returnType
   */
  public <T> T require(String qID, Class<T> returnType);

  /// Tail part of reactor pattern.
  public static interface End {
    /**
     * ex is non-null on failure. The callers shown pass a null target in that case and a frame
     * with fStatus on success.
     */
    public void endCall(Exception ex, Object target);
  }
}
