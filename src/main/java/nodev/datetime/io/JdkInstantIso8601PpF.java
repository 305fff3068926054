package nodev.datetime.io;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

///
///   The functional interface to serialize Instant
///   values by ISO-8601 standard.
///
public final class JdkInstantIso8601PpF
{
  /// Interface Implementation Access  ///

  private JdkInstantIso8601PpF()
  {
  }

  /// Instance  ///

  static public String toStringUtc(Instant a)
  {
    // Always in UTC, with a trailing Z.
    return a.toString();
  }

  static public String toStringTz(Instant instant, ZoneId zone)
  {
    // Prints the zone's offset at that instant, not the zone id.
    return DateTimeFormatter.ISO_OFFSET_DATE_TIME.withZone(zone).format(instant);
  }
}
