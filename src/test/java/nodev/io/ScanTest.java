/*
 * Tests byte-level formatting and buffers. It covers printing integers and scanning decimal and
 * hex integers and words from a ByteBuffer into one shared BasketValue, computing scan limits,
 * growing heap buffers and a RamDbuf, a blob written and then read back, a LongBlob producing
 * longs, and the state flags of a SeqBench.
 */
package nodev.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import nodev.data.basket.BasketValue;
import nodev.io.fmt.FmtGuts;
import nodev.io.fmt.FmtIntegerF;
import nodev.io.fmt.FmtStringF;
import nodev.io.num.LongBlob;
import nodev.io.ram.BbufBlob;
import nodev.io.seq.JdkInputStreamF;
import nodev.io.seq.JdkStreamF;
import nodev.io.seq.SeqBench;
import nodev.mem.ram.RamBbufF;
import nodev.mem.ram.RamDbuf;
import nodev.mem.ram.RamDbufF;

import org.junit.Test;

public class ScanTest {
    /**
     * Shared by the scans; each successful scan overwrites it.
     */
    BasketValue value = new BasketValue();

    static ByteBuffer bytes(String text) {
        return ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void integersPrintAndScanWithinTheirBounds() {
        byte[] digits = new byte[FmtIntegerF.DEC_LENGTH];
        // The returned index follows the last digit: 407 written at 0 ends at 3, and "0" written
        // at 5 ends at 6.
        assertEquals(3, FmtIntegerF.printUnsignedFast(407, digits, 0));
        assertEquals(6, FmtIntegerF.printUnsignedFast(0, digits, 5));
        assertEquals("407", new String(digits, 0, 3, StandardCharsets.US_ASCII));
        assertEquals('0', digits[5]);

        ByteBuffer src = bytes("42x");
        // The scan stops at the first non-digit, leaving position 2. The next scan then starts at
        // 'x' and fails.
        assertTrue(FmtIntegerF.scanDecimalInteger(src, 1, 0, value));
        assertEquals(42, value.castToInt());
        assertEquals(2, src.position());
        assertFalse(FmtIntegerF.scanDecimalInteger(src, 1, 0, value));
        // With 2 as the second argument the single digit "1" is rejected.
        assertFalse(FmtIntegerF.scanDecimalInteger(bytes("1"), 2, 0, value));
        src = bytes("12345");
        // With 3 as the last argument only the first three digits of 12345 are taken; 0 there
        // reads every digit, even past int range.
        assertTrue(FmtIntegerF.scanDecimalInteger(src, 1, 3, value));
        assertEquals(123, value.castToLong());
        // Hex digits may be either case: 1aF is 1·256 + 10·16 + 15 = 431, and ';' ends the number.
        assertTrue(FmtIntegerF.scanHexadecimalInteger(bytes("1aF;"), 1, 0, value));
        assertEquals(431, value.castToInt());
        assertTrue(FmtIntegerF.scanDecimalInteger(bytes("12345678901"), 1, 0, value));
        assertEquals(12345678901L, value.castToLong());
        assertTrue(FmtIntegerF.scanHexadecimalInteger(bytes("123456789aB"), 1, 0, value));
        assertEquals(0x123456789abL, value.castToLong());
    }

    @Test
    public void textSkipsBlanksAndScansWordsAndTails() {
        ByteBuffer src = bytes(" \t key=value\r\n");
        assertTrue(FmtStringF.skipWsp(src, 1));
        // scanWord stops before the terminator without consuming it, so '=' must be skipped next.
        assertTrue(FmtStringF.scanWord(src, 1, '=', value));
        assertEquals("key", value.castToString());
        assertTrue(FmtStringF.skipSymbol(src, '='));
        assertTrue(FmtStringF.scanWord(src, 1, '\r', value));
        assertEquals("value", value.castToString());
        // With only CR LF left, skipWsp reports false.
        assertFalse(FmtStringF.skipWsp(src, 1));
        // The tail is decoded as UTF-8, so the two-byte é comes back intact.
        assertTrue(FmtStringF.scanTail(bytes("héllo"), 1, value));
        assertEquals("héllo", value.castToCharSequence().toString());

        src = bytes("abc");
        // The failed skip still leaves the position at the end, 3.
        assertFalse(FmtGuts.skipUntil(src, 4, ';'));
        assertEquals(3, src.position());
        ByteBuffer sixty = ByteBuffer.allocate(60);
        sixty.position(10);
        // From position 10, a length of 8 gives 18, and 80 would reach 90, so the result is
        // clamped to the limit 60. A length of 0 also gives 60.
        assertEquals(18, FmtGuts.computeLimit(sixty, 8));
        assertEquals(60, FmtGuts.computeLimit(sixty, 80));
        assertEquals(60, FmtGuts.computeLimit(sixty, 0));
    }

    @Test
    public void buffersGrowAndKeepTheirContent() throws Exception {
        // The 2-byte buffer holding 'a' grows so that five more bytes fit after it.
        ByteBuffer grown = RamBbufF.reserve(ByteBuffer.allocate(2).put((byte) 'a'), 5);
        grown.put("bcdef".getBytes(StandardCharsets.US_ASCII));
        grown.flip();
        assertEquals("abcdef", RamBbufF.toStringFromUtf8(grown));
        assertEquals(0, grown.position());

        RamDbuf dbuf = new RamDbuf();
        ByteBuffer src = bytes("hello world");
        // Five bytes from offset 6, "world", are copied while the source's position and limit stay
        // as they were.
        RamDbufF.concat(dbuf, src, 6, 5);
        assertEquals(0, src.position());
        assertEquals(11, src.limit());
        ByteBuffer view = RamDbufF.renewBb(dbuf, null);
        assertEquals("world", RamBbufF.toStringFromUtf8(view));
        // The same view comes back until the 100-byte append, after which a new view is returned.
        assertSame(view, RamDbufF.renewBb(dbuf, view));
        RamDbufF.concat(dbuf, ByteBuffer.allocate(100));
        assertNotSame(view, RamDbufF.renewBb(dbuf, view));
        try {
            // A surplus equal to the full array length throws, and the stored length stays 105:
            // five bytes of "world" plus 100.
            dbuf.releaseSurplus(dbuf.getBytes().length);
            throw new AssertionError();
        } catch (ArrayIndexOutOfBoundsException e) {
            assertEquals(105, dbuf.getStockLength());
        }

        // The output stream must grow the 2-byte buffer to hold "hello"; flipping the forsaken
        // buffer and adopting it again makes its bytes readable.
        BbufBlob blob = new BbufBlob().adoptBuffer(ByteBuffer.allocate(2));
        blob.getOutputStream().write("hello".getBytes(StandardCharsets.US_ASCII), 0, 5);
        blob.adoptBuffer((ByteBuffer) blob.forsakeBuffer().flip());
        ByteBuffer two = ByteBuffer.allocate(2);
        assertEquals(2, blob.read(two));
        // Two bytes were read through the channel, so the stream yields "llo"; after that a read
        // returns -1.
        assertEquals("llo", JdkInputStreamF.readAllAsUtf8String(blob.getInputStream(), new byte[2]));
        assertEquals(-1, blob.read(two.clear()));
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        // A 3-byte scratch buffer moves the 4 bytes in two rounds, and the total is returned.
        assertEquals(4, JdkStreamF.pumpAll(new ByteArrayInputStream(new byte[4]), copy, new byte[3]));
    }

    @Test
    public void longBlobsProduceUntilTheirEnd() {
        long[] dst = new long[4];
        LongBlob multi = LongBlob.createMulti(new long[] { 1, 2, 3 });
        // produce returns the count written: 2 of 3, then the last 1, which reaches the end, then
        // 0.
        assertEquals(2, multi.produce(dst, 0, 2));
        assertFalse(multi.reachesEnd());
        assertEquals(1, multi.produce(dst, 2, 2));
        assertTrue(multi.reachesEnd());
        assertEquals(3, dst[2]);
        assertEquals(0, multi.produce(dst, 0, 2));
        LongBlob solo = LongBlob.createSolo(5);
        // Asking for zero longs writes none and leaves the solo blob not ended.
        assertEquals(0, solo.produce(dst, 0, 0));
        assertFalse(solo.reachesEnd());
    }

    @Test
    public void aBenchIsSuspendedUntilInputIsPendingAndOutputHasRoom() {
        SeqBench bench = new SeqBench();
        assertTrue(bench.isSuspended());
        assertTrue(bench.shouldRefillInput());
        // A new bench is suspended and wants input. Refilling with true resumes it and marks the
        // input as last.
        bench.refillInput(true);
        assertTrue(bench.isResumed());
        assertTrue(bench.isLastInput());
        // Draining the output clears the last-output flag and the bench stays resumed;
        // suspendThenRefillInput suspends it again.
        bench.suspendThenDrainOutput(true);
        assertTrue(bench.shouldDrainOutput());
        assertTrue(bench.isLastOutput());
        bench.drainOutput();
        assertFalse(bench.isLastOutput());
        assertTrue(bench.isResumed());
        bench.refillInput(false);
        assertFalse(bench.isLastInput());
        bench.suspendThenRefillInput();
        assertTrue(bench.isSuspended());
    }
}
