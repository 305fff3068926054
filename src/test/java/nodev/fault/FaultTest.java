/*
 * Tests the error helpers. FaultCause confesses an exception chain as sentences and wraps it.
 * FaultMessage and JdkErrorF put a new message in front of a held cause. GeneralFault and NsFault
 * format fixed messages. JsonFault converts between status JSON and exceptions. FmtSagaF and
 * LogSagaF write to a speller or to a bounded log.
 */
package nodev.fault;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.sql.SQLException;

import nodev.fault.jdk.JdkErrorF;
import nodev.fault.jdk.JdkErrorPpF;
import nodev.fault.ns.NsFault;
import nodev.fmt.FmtSaga;
import nodev.fmt.FmtSagaF;
import nodev.fmt.JdkSpeller;
import nodev.log.LogLevel;
import nodev.log.LogRecent;
import nodev.log.LogSaga;
import nodev.log.LogSagaF;
import nodev.variant.JsonFault;

import org.json.JSONObject;
import org.junit.Test;

public class FaultTest {

    @Test
    public void faultCauseConfessesTheChainAsSentencesAndWrapsInPlace() {
        // Messages follow chain order, each ending with one period: "Open failed" and "No file."
        // give "Open failed. No file.".
        assertEquals("Open failed. No file.", FaultCause.confess(new Exception("Open failed", new Exception("No file."))));
        // A cause whose message equals its parent's is said only once.
        assertEquals("Same.", FaultCause.confess(new Exception("Same.", new Exception("Same."))));
        // Without a message the class name is used, with no period; null gives a fixed sentence.
        assertEquals("java.lang.Exception", FaultCause.confess(new Exception()));
        assertEquals("Unknown error.", FaultCause.confess(null));

        FaultCause wrapped = FaultCause.wrap(null, new Exception("Same.", new Exception("Same.")));
        // Unlike confess, toString of the wrapped cause repeats the equal message.
        assertEquals("Same. Same.", FaultCause.toString(wrapped));
        // Wrapping a FaultCause returns it as is, and wrapping null onto a cause yields null.
        // Wrapping one cause onto another returns the first, whose unwrap now gives the newer
        // IOException.
        assertSame(wrapped, FaultCause.wrap(null, wrapped));
        assertNull(FaultCause.wrap(wrapped, null));
        IOException disk = new IOException("Disk full");
        assertSame(wrapped, FaultCause.wrap(wrapped, FaultCause.wrap(null, disk)));
        assertSame(disk, FaultCause.unwrap(wrapped));
        assertEquals("Null cause.", FaultCause.toString((FaultCause) null));
    }

    @Test
    public void faultMessagesJoinTheHeldExceptionAsTheirCause() {
        // The exception is built from the class and the formatted message. A class without a
        // usable constructor holds NoSuchMethodException instead, as the last assertion shows.
        FaultCause cause = FaultMessage.joinFormat(null, IllegalArgumentException.class, "Path %s does not exist.", "x");
        assertTrue(FaultCause.unwrap(cause) instanceof IllegalArgumentException);
        // Joining onto an existing cause returns the same object and puts the new sentence first.
        assertSame(cause, FaultMessage.joinLiteral(cause, IllegalStateException.class, "Open failed"));
        assertEquals("Open failed. Path x does not exist.", FaultCause.toString(cause));
        FaultCause noConstructor = FaultMessage.joinLiteral(null, GeneralFault.MisuseException.class, "Misused");
        assertTrue(FaultCause.unwrap(noConstructor) instanceof NoSuchMethodException);
    }

    @Test
    public void generalAndNsFaultsFormatTheirMessages() {
        // Formatting follows String.format, so "%d%%" with 5 gives "5%".
        assertEquals("5%", GeneralFault.unspecified("%d%%", 5).getMessage());
        assertEquals("java.lang.String could not map 'a/b' to an object.", NsFault.unknownPath(String.class, "a/b").getMessage());
        assertEquals("java.lang.String could not map 'a' to a java.lang.Integer.",
                NsFault.incorrectRequire(String.class, "a", Integer.class).getMessage());
        assertEquals("java.lang.String could not cast field 'f' to java.lang.Integer. Field value is 'v'.",
                NsFault.incorrectCast(String.class, "f", "v", Integer.class).getMessage());
        assertEquals("java.lang.String aborted the method beginWatch due to competing request.",
                NsFault.competingRequest(String.class, "beginWatch").getMessage());
    }

    @Test
    public void jsonFaultsCarryStatusAndCause() throws Exception {
        // A true fStatus means no error and gives null. An object with only sCause gives an
        // exception with that text. Null gives the UNSPECIFIED message.
        assertNull(JsonFault.exception(new JSONObject("{fStatus:true}")));
        assertEquals("Broken", JsonFault.exception(new JSONObject("{sCause:'Broken'}")).getMessage());
        assertEquals(GeneralFault.UNSPECIFIED, JsonFault.exception(null).getMessage());
        JSONObject joined = JsonFault.joinFormat(null, 25, "Unknown method %s.", "x");
        // The expected text has fStatus false, then the numeric status, then the formatted cause.
        assertEquals("{\"fStatus\":false,\"nStatus\":25,\"sCause\":\"Unknown method x.\"}", joined.toString());
        assertEquals("error", JsonFault.joinFormatted(new JSONObject(), "error", "Rejected %s", "x").getString("sStatus"));
        // A null cause gives a bare success object; a real cause gives its text with a period
        // added.
        assertEquals("{\"fStatus\":true}", JsonFault.joinError(null, null).toString());
        assertEquals("Bad.", JsonFault.joinError(null, FaultCause.wrap(null, new Exception("Bad"))).getString("sCause"));
    }

    @Test
    public void jdkErrorHelpersReadTheCauseChain() {
        Exception chain = JdkErrorF.joinFormatted(new IOException("Disk full"), "Saving %s failed", "a.txt");
        // The new message precedes the cause, each ending in a period; the class-name variant
        // prefixes the outer exception's class.
        assertEquals("Saving a.txt failed. Disk full.", JdkErrorPpF.toString(chain));
        assertEquals("java.lang.Exception: Saving a.txt failed. Disk full.", JdkErrorPpF.toStringWithClassName(chain));
        // Here the cause "again" adds nothing, so only "Once again." remains.
        assertEquals("Once again.", JdkErrorPpF.toString(new Exception("Once again", new Exception("again"))));
        assertEquals("Unknown error.", JdkErrorPpF.toString(null));
        // castTo returns a chain member of the requested class, or null if there is none.
        assertTrue(JdkErrorF.castTo(chain, IOException.class) instanceof IOException);
        assertNull(JdkErrorF.castTo(chain, SQLException.class));
        assertEquals("Alone", JdkErrorF.joinLiteral(null, "Alone").getMessage());
        StringBuilder spelled = new StringBuilder();
        JdkErrorPpF.spell(chain, JdkSpeller.create(spelled, null));
        assertEquals("Saving a.txt failed. Disk full.", spelled.toString());
    }

    @Test
    public void sagasSayTheRegionFromSideToLimit() {
        StringBuilder text = new StringBuilder();
        FmtSaga saga = JdkSpeller.create(text, null);
        // The region runs from index 1 up to, but not including, 3, so "bc" is written for both
        // the string and the char array.
        FmtSagaF.say(saga, "abcd", 1, 3);
        FmtSagaF.say(saga, "abcd".toCharArray(), 1, 3);
        FmtSagaF.format(saga, "<%d>", 7);
        FmtSagaF.spellCause(saga, new Exception("Oops"));
        assertEquals("bcbc<7>Oops.", text.toString());
    }

    @Test
    public void logSagaKeepsRecordsAtOrAboveItsLimitInARingOfTheNewest() {
        // With its limit at INFO, the log drops DEBUG and keeps INFO and higher levels.
        LogRecent log = new LogRecent(LogLevel.INFO);
        LogSagaF.format(log, LogLevel.DEBUG, "hidden %d", 1);
        LogSagaF.i(log, "kept %d", 1);
        LogSagaF.w(log, "warned");
        LogSagaF.e(log, "failed");
        LogSagaF.say(log, LogLevel.PANIC, "panic");
        // toArray lists records newest first.
        assertArrayEquals(new String[] { "panic", "failed", "warned", "kept 1" }, log.toArray());
        for (int i = 0; i < 100; i++)
            log.addRecord("r" + i);
        // After 104 records only the newest 100 remain, r99 first and r0 last.
        assertEquals(100, log.toArray().length);
        assertEquals("r99", log.toArray()[0]);
        assertEquals("r0", log.toArray()[99]);
        // The NULL saga reports even PANIC as inactive.
        assertFalse(LogSaga.NULL.isActual(LogLevel.PANIC));
    }
}
