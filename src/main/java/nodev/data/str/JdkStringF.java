package nodev.data.str;

///
///   The functional helper to work with java.lang.String objects.
///
public final class JdkStringF
{
  /// Interface Implementation Access  ///

  private JdkStringF()
  {
  }

  /// Instance  ///

  static public boolean isEqual(String a, String b)
  {
    // Null-safe equality, where two nulls count as equal.
    if (a != null)
      return a.equals(b);
    else
      return b == null;
  }
}
