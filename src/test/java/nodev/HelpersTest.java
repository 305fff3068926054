/*
 * Checks null-aware string equality, Instant to and from milliseconds, ISO-8601 text in UTC and in
 * a named zone, and closing a resource while discarding its failure.
 */
package nodev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneId;

import nodev.data.str.JdkStringF;
import nodev.datetime.data.JsInstantF;
import nodev.datetime.io.JdkInstantIso8601PpF;
import nodev.model.ra.JdkCloseableF;

import org.junit.Test;

public class HelpersTest {

    @Test
    public void stringsCompareNullSafely() {
        assertTrue(JdkStringF.isEqual(null, null));
        assertFalse(JdkStringF.isEqual("a", null));
        assertFalse(JdkStringF.isEqual(null, "a"));
        // A distinct String object shows that equality is by content, not by identity.
        assertTrue(JdkStringF.isEqual("a", new String("a")));
    }

    @Test
    public void instantsGoToMillisecondsAndIsoText() {
        // Nanoseconds under one millisecond are dropped: one second plus 999,999 ns gives 1000,
        // not 1001.
        assertEquals(1000, JsInstantF.fromNorm(Instant.ofEpochSecond(1, 999_999)));
        assertEquals(Instant.ofEpochMilli(1500), JsInstantF.intoNorm(1500));
        assertEquals("1970-01-01T00:00:00Z", JdkInstantIso8601PpF.toStringUtc(Instant.EPOCH));
        // At the epoch Berlin is one hour ahead of UTC, hence 01:00 with +01:00.
        assertEquals("1970-01-01T01:00:00+01:00", JdkInstantIso8601PpF.toStringTz(Instant.EPOCH, ZoneId.of("Europe/Berlin")));
    }

    @Test
    public void disowningClosesAndSwallowsItsFailure() {
        final boolean[] closed = { false };
        // Null comes back after a close that throws and also for a null resource; the flag shows
        // that close ran before its IOException was swallowed.
        assertNull(JdkCloseableF.disownSafely(() -> {
            closed[0] = true;
            throw new IOException("Already gone");
        }));
        assertTrue(closed[0]);
        assertNull(JdkCloseableF.disownSafely((AutoCloseable) null));
    }
}
