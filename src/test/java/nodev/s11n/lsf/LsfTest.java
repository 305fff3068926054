/*
 * Checks the LSF reader and writers. A JSON object written as LSF, both by the stream saver and by
 * the Android assembler, must read back unchanged. Maps and lists must pump into a JSON sink or a
 * printing sink, and malformed input must end in a FaultCause with fixed text. load turns a string
 * into UTF-8 bytes and reads a new JSONObject from them. fault expects load to throw and returns
 * the fault's text.
 */
package nodev.s11n.lsf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import nodev.fault.FaultCause;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LsfTest {
    /**
     * Keys are unquoted and strings single-quoted, which JSONObject's parser accepts. The value
     * covers markup characters and a non-ASCII letter in a string, an integer, a float, both
     * booleans, a nested object, and an array mixing a number, a string, an object and an array.
     */
    static final String JSON = "{s:'a<&b é',i:42,r:2.5,t:true,f:false,o:{x:'y'},a:[1,'two',{z:3},[4.0]]}";

    static JSONObject load(String lsf) {
        return LsfJsonF.loadNewFromLsf(new ByteArrayInputStream(lsf.getBytes(StandardCharsets.UTF_8)));
    }

    static String fault(String lsf) {
        try {
            load(lsf);
        } catch (FaultCause e) {
            return FaultCause.toString(e);
        }
        // Reached only when load returned without throwing, so input that should have been
        // rejected fails the test with that input as the message.
        throw new AssertionError(lsf);
    }

    @Test
    public void jsonRoundTripsThroughBothAssemblers() throws Exception {
        JSONObject json = new JSONObject(JSON);
        ByteArrayOutputStream stax = new ByteArrayOutputStream();
        LsfJsonF.saveIntoNew(json, stax);
        // JSONObject has no value equality, so the printed forms are compared; these also show
        // each value's type, such as 42 against 42.0.
        assertEquals(json.toString(), load(stax.toString("UTF-8")).toString());

        ByteArrayOutputStream android = new ByteArrayOutputStream();
        LsfAndroidAssembler assembler = new LsfAndroidAssembler(android);
        LsfJson.pump(json, assembler);
        // close comes before the buffer is read, so the document is complete when it is loaded.
        assembler.close();
        assertEquals(json.toString(), load(android.toString("UTF-8")).toString());
    }

    @Test
    public void collectionsPumpTheirKnownKindsIntoAnySink() throws Exception {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("n", 1);
        map.put("l", Arrays.asList("a", 2.5, true, 7L));
        LsfJson json = new LsfJson();
        LsfCollectionParser.pump(map, json);
        // The expected text has no 7: the list yields "a", 2.5 and true only. So the Long 7L is
        // not among the kinds the collection parser pumps, while the Integer 1 is.
        assertEquals("{\"n\":1,\"l\":[\"a\",2.5,true]}", json.json().toString());

        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // DefaultLsfSink prints each event to System.out, so System.out is swapped for a UTF-8
        // buffer. The finally block restores it even if pumping throws.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            new LsfParser().pump(new ByteArrayInputStream("<o><n i=\"k\">3</n></o>".getBytes(StandardCharsets.UTF_8)), new DefaultLsfSink());
        } finally {
            System.setOut(out);
        }
        // One line per event: the root object, the integer named by its i attribute k with value
        // 3, and the end of the object.
        assertEquals("> Object(ROOT) <\n> integer k = 3 <\n> endObject <\n", printed.toString("UTF-8"));
    }

    @Test
    public void theParserReadsFlagsAndNumbersAndRejectsMisplacedTagsMissingNamesAndBadNumbers() throws Exception {
        JSONObject read = load("<o><f i=\"a\">2</f><f i=\"b\">yes</f><n i=\"c\">3000000000</n><n i=\"d\">-7</n></o>");
        // The flag "2" reads as true and "yes" as false. 3000000000 is above the int maximum of
        // 2147483647 and comes back as the double 3.0E9, while -7 stays an integer.
        assertEquals(Arrays.asList(true, false, 3.0E9, -7), Arrays.asList(read.get("a"), read.get("b"), read.get("c"), read.get("d")));
        assertEquals("Tag <s> inside literal value.", fault("<o><s i=\"a\"><s i=\"b\">x</s></s></o>"));
        assertEquals("No 'i' attribute in tag <s>.", fault("<o><s>x</s></o>"));
        assertEquals("The 'x' is not an integer or float number.", fault("<o><n i=\"a\">x</n></o>"));
        // Input that is not markup at all must still fault with some text; the wording is not
        // pinned here.
        assertTrue(fault("not LSF").length() > 0);
        byte[] latin1 = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><o><s i=\"s\">é</s></o>".getBytes(StandardCharsets.ISO_8859_1);
        // The declared ISO-8859-1 encoding is honoured: é, stored as one Latin-1 byte, reads back
        // as é.
        assertEquals("é", LsfJsonF.loadNewFromLsf(new ByteArrayInputStream(latin1)).getString("s"));
    }
}
