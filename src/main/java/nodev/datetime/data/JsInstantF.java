package nodev.datetime.data;

import java.time.Instant;

///
///   The functional interface to java.time.Instant values
///   to be compliant with normal format.
///
public final class JsInstantF
{
  /// Implementation  ///

  private JsInstantF()
  {
  }

  /// Instance  ///

  static public long fromNorm(Instant a)
  {
    // Sub-millisecond precision is dropped; instants beyond the long millisecond range throw
    // ArithmeticException.
    return a.toEpochMilli();
  }

  static public Instant intoNorm(long a)
  {
    return Instant.ofEpochMilli(a);
  }
}
