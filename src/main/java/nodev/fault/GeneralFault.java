/*
 * Provides nine checked fault kinds and static factories that build each one from a format string
 * and arguments. Every nested fault class extends GeneralFault.Exception rather than
 * java.lang.Exception, because inside this class the simple name Exception resolves to the member
 * class. A caller can therefore catch GeneralFault.Exception to handle any of the nine kinds. The
 * message constants sit beside the kinds and are not read by the factories.
 */
package nodev.fault;

///
///   General classification of faults to base exception classes on.
///
public class GeneralFault
{
  /// Home  ///

  public static class UnspecifiedException extends Exception
  {
    /**
     * Takes message and cause directly; the factories below pass a null cause, which fixes the
     * cause so a later initCause call throws IllegalStateException.
     */
    public UnspecifiedException(String message, Throwable cause)
    {
      super(message, cause);
    }
  }

  public static class NotFoundException extends Exception
  {
    public NotFoundException(String message, Throwable cause)
    {
      super(message, cause);
    }
  }

  public static class UnexpectedEndException extends Exception
  {
    public UnexpectedEndException(String message, Throwable cause)
    {
      super(message, cause);
    }
  }

  public static class MisuseException extends Exception
  {
    public MisuseException(String message, Throwable cause)
    {
      super(message, cause);
    }
  }

  public static class CancelledException extends Exception
  {
    public CancelledException(String message, Throwable cause)
    {
      super(message, cause);
    }
  }

  public static class NotUniqueException extends Exception
  {
    public NotUniqueException(String message, Throwable cause)
    {
      super(message, cause);
    }
  }

  public static class DamagedException extends Exception
  {
    public DamagedException(String message, Throwable cause)
    {
      super(message, cause);
    }
  }

  public static class ConflictException extends Exception
  {
    public ConflictException(String message, Throwable cause)
    {
      super(message, cause);
    }
  }

  public static class UnreachableException extends Exception
  {
    public UnreachableException(String message, Throwable cause)
    {
      super(message, cause);
    }
  }

  /**
   * Shares its simple name with java.lang.Exception, so the superclass must be named in full; the
   * simple name here would refer to this class itself.
   */
  public static class Exception extends java.lang.Exception
  {
    public Exception(String message, Throwable cause)
    {
      super(message, cause);
    }
  }

  /// Home  ///

  public static String UNSPECIFIED = "Unspecified error.";

  /**
   * Stock texts for each fault kind, in the same order as the classes above, for callers to pass
   * as a message or format.
   */
  public static String NOT_FOUND = "Data is not found.";
  public static String UNEXPECTED_END = "Unexpected end.";
  public static String MISUSE = "Misuse of a function.";
  public static String CANCELLED = "Execution is cancelled.";
  public static String NOT_UNIQUE = "Data exists already.";
  public static String DAMAGED = "Damaged or incorrect data.";
  public static String CONFLICT = "Conflict during access to a data.";
  public static String UNREACHABLE = "Data is not reachable at the moment.";

  /// Instance  ///

  /**
     Fault is unspecified.
   */
  public static UnspecifiedException unspecified(String format, Object... args)
  {
    // String.format fills the format as printf does, so a %s with no matching argument throws
    // MissingFormatArgumentException before any exception is built, and a literal percent sign
    // must be written as %%.
    return new UnspecifiedException(String.format(format, args), null);
  }

  /**
     Target data is not found.
   */
  public static NotFoundException notFound(String format, Object... args)
  {
    return new NotFoundException(String.format(format, args), null);
  }

  /**
     Unexpected end of data.
   */
  public static UnexpectedEndException unexpectedEnd(String format, Object... args)
  {
    return new UnexpectedEndException(String.format(format, args), null);
  }

  /**
     Misuse of a function.
   */
  public static MisuseException misuse(String format, Object... args)
  {
    return new MisuseException(String.format(format, args), null);
  }

  /**
     Operation is cancelled with an exception.
   */
  public static CancelledException cancelled(String format, Object... args)
  {
    return new CancelledException(String.format(format, args), null);
  }

  /**
     Data must be unique and this condition is violated. Target data
     exists already.
   */
  public static NotUniqueException notUnique(String format, Object... args)
  {
    return new NotUniqueException(String.format(format, args), null);
  }

  /**
     Data for process cannot be used because it is damaged.
   */
  public static DamagedException damaged(String format, Object... args)
  {
    return new DamagedException(String.format(format, args), null);
  }

  /**
     There is a conflict during access to data.
   */
  public static ConflictException conflict(String format, Object... args)
  {
    return new ConflictException(String.format(format, args), null);
  }

  /**
     Data is not reachable at the moment.
   */
  public static UnreachableException unreachable(String format, Object... args)
  {
    // Like the other factories, this returns the exception rather than throwing it, so the caller
    // writes throw GeneralFault.unreachable(...).
    return new UnreachableException(String.format(format, args), null);
  }
}
