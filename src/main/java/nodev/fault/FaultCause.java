package nodev.fault;

///
///   The exception cause wrapper for transit throw through methods of
///   other interfaces or binary interfaces.
///
///   When exception is thrown by virtual machine's or other executor
///   component it may mismatch with interface specification of the
///   next method in execution chain.  In this case it is the solution
///   to attach the original exception using the FaultCause wrapper and
///   rethrow it. Interface that can throw FaultCause is expected then
///   catch it and examine contained exception to take proper decision.
///
public class FaultCause extends RuntimeException
{
  /**
   * The exception currently held; wrap replaces it in place.
   */
  private Exception m_back;

  /**
   * Joins the non-empty messages of the cause chain, outermost first, each ending with a period; a
   * message equal to the one kept before it is skipped. "Open failed" caused by "No file." yields
   * "Open failed. No file."
   */
  public static String confess(Exception ex)
  {
    if (ex == null)
      return "Unknown error.";
    StringBuilder confession = new StringBuilder();
    String lastConfession = "";
    for (Throwable cause = ex; cause != null; cause = cause.getCause())
    {
      String msg = cause.getMessage();
      if (msg == null || msg.isEmpty() || msg.equals(lastConfession))
        continue;
      lastConfession = msg;
      confession.append(msg);
      if (msg.charAt(msg.length() - 1) != '.')
        confession.append('.');
      confession.append(' ');
    }
    int idx = confession.length();
    // With no usable message at all, the exception's own toString is used instead.
    if (idx == 0)
      confession.append(ex.toString());
    else if (idx > 0 && confession.charAt(--idx) == ' ')
      confession.setLength(idx);
    return confession.toString();
  }

  /**
   * Instances come only from wrap.
   */
  private FaultCause()
  {
  }

  /**
   * A null exception always yields null. Without a cause, a FaultCause is reused and any other
   * exception is wrapped. With a cause, that same instance is updated to hold the exception,
   * taking the held one out of a FaultCause first.
   */
  public static FaultCause wrap(FaultCause cause, Exception exception)
  {
    if (exception != null)
    {
      if (cause == null)
      {
        if (exception instanceof FaultCause)
          cause = (FaultCause)exception;
        else
        {
          cause = new FaultCause();
          cause.m_back = exception;
        }
      }
      else
      {
        if (exception instanceof FaultCause)
          cause.m_back = ((FaultCause)exception).m_back;
        else
          cause.m_back = exception;
      }
    }
    else
      cause = null;
    return cause;
  }

  public static Exception unwrap(FaultCause cause)
  {
    return cause == null ? null : cause.m_back;
  }

  /**
   * Works like confess but starts at the held exception and keeps repeated messages. Returns an
   * empty string when no message is found.
   */
  public static String toString(FaultCause cause)
  {
    if (cause == null)
      return "Null cause.";
    StringBuilder confession = new StringBuilder();
    for (Throwable c = cause.m_back; c != null; c = c.getCause())
    {
      String msg = c.getMessage();
      if (msg == null || msg.isEmpty())
        continue;
      confession.append(msg);
      if (msg.charAt(msg.length() - 1) != '.')
        confession.append('.');
      confession.append(' ');
    }
    int idx = confession.length();
    if (idx > 0 && confession.charAt(--idx) == ' ')
      confession.setLength(idx);
    return confession.toString();
  }

  public static String toString(Exception ex)
  {
    return ex != null && ex instanceof FaultCause ? toString((FaultCause)ex) : confess(ex);
  }
}
