package nodev.fault;

///
///   The helper interface to work with messages describing a fault and
///   its causes.
///
public final class FaultMessage
{
  /// Instance  ///

  /**
   * Add exception or fault cause and message.
   *
   * @param cause   fault cause
   * @param type    fault exception class
   * @param message message literal
   * @return        new fault cause instance
   */
  public static FaultCause joinLiteral(FaultCause cause, Class<? extends Exception> type, String message)
  {
    Exception ex;
    try
    {
      // The type needs a public constructor taking one String. Any reflection failure is wrapped
      // in place of the intended exception, as is initCause refusing because a cause is already
      // set.
      ex = type.getConstructor(String.class).newInstance(message);
      // The previously held exception becomes the cause, so confess lists the new message first.
      ex.initCause(FaultCause.unwrap(cause));
    }
    catch (Exception ex2)
    {
      ex = ex2;
    }
    return FaultCause.wrap(cause, ex);
  }

  /**
   * Add exception or fault cause and message.
   *
   * @param cause   fault cause
   * @param type    fault exception class
   * @param message message format literal
   * @param args    message format arguments
   * @return        new fault cause instance
   */
  public static FaultCause joinFormat(FaultCause cause, Class<? extends Exception> type, String message, Object... args)
  {
    // A malformed format throws here, before anything is wrapped.
    return joinLiteral(cause, type, String.format(message, args));
  }
}
