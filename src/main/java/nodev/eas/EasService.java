package nodev.eas;

///
///   Service interface performing work and signalling its end.
///
public interface EasService
{
  /// Begin work with the given data; the handler is signalled at its end.
  public void beginWork(Object data, End handler);

  /// Terminate the service.
  public void terminate();

  /**
   * Interface to signal the end of work initiated by the begin work call.
   */
  public interface End
  {
    /**
     * ex carries the exception the work ended with, if any.
     */
    public void endWork(Exception ex);
  }
}
