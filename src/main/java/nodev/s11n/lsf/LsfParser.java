package nodev.s11n.lsf;

import java.io.IOException;
import java.io.InputStream;

import nodev.fault.FaultCause;
import nodev.fault.FaultMessage;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * A SAX based parser for the "lite serialization format", which forwards parsed nodes to a sink.
 *
 * @see LsfSink
 */
public class LsfParser {

    /** Constructs a new parser instance. */
    public LsfParser() {
        try {
            // Uses the system default SAX2 reader. If none can be created, the SAXException is
            // wrapped and rethrown, so construction fails.
            this.m_parser = XMLReaderFactory.createXMLReader();
            // do not resolve external entities
            try {
                // External entities are switched off where the reader allows it. A reader that
                // rejects these features is still used as is.
                this.m_parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                this.m_parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) { } // reader does not support these features
            this.m_parser.setContentHandler(this.m_handler);
        } catch (SAXException e) {
            throw FaultCause.wrap(null, e);
        }

        this.m_builder = new StringBuilder(64);
    }

    /**
     * Pumps an LSF data stream to the sink object. This code does not take the ownership of the
     * stream object.
     *
     * @param in
     *            The source input stream.
     * @param sink
     *            Receiving object to cook nodes.
     */
    public void pump(InputStream in, LsfSink sink) {
        try {
            // The XML reader decodes the bytes itself, by the declared encoding or else as UTF-8.
            InputSource input = new InputSource(in);

            // Per-pump state is reset here, because a pump that threw leaves m_sink and m_tagId
            // set.
            this.m_sink = sink;
            this.m_tagId = null;
            this.m_meetRootTag = false;

            this.m_parser.parse(input);

            this.m_sink = null;
            this.m_builder.setLength(0);
        } catch (SAXException e) {
            throw FaultCause.wrap(null, e); // parse failure
        } catch (IOException e) {
            throw FaultCause.wrap(null, e); // general IO error
        }
    }

    /** Inner SAX helper class. */
    private class MyHandler extends DefaultHandler {

        @Override
        public void startElement(String uri, String name, String qname, Attributes attr) {
            // A non-null m_tagId means we are inside an s, n or f element, and these may not nest.
            if (LsfParser.this.m_tagId != null) {
                throw FaultMessage.joinFormat(null, Exception.class,
                        "Tag <%s> inside literal value.", name);
            }

            String id = attr.getValue(LsfParser.I_ATTR);
            if (id == null) {
                if (LsfParser.this.m_meetRootTag) {
                    throw FaultMessage.joinFormat(null, Exception.class,
                            "No 'i' attribute in tag <%s>.", name);
                }
                // Only the first tag of a document may omit 'i'. It then gets the id "ROOT".
                id = "ROOT";
            }

            if (name.equals(LsfParser.O_TAG)) { // begin map object
                LsfParser.this.m_sink.object(id);
            } else if (name.equals(LsfParser.R_TAG)) { // begin range object
                LsfParser.this.m_sink.range(id);
            } else if (name.equals(LsfParser.S_TAG) // prepare string element, number element, or flag
                    || name.equals(LsfParser.N_TAG) || name.equals(LsfParser.F_TAG)) {
                // Tag names other than o, r, s, n and f raise no sink event, but they still count
                // as the first tag.
                LsfParser.this.m_tagId = id;
                LsfParser.this.m_builder.setLength(0);
            }

            LsfParser.this.m_meetRootTag = true; // only the first tag may omit the 'i' attribute
        }

        @Override
        public void endElement(String uri, String name, String qName) {
            if (name.equals(LsfParser.O_TAG)) { // ending map object
                LsfParser.this.m_sink.endObject();
            } else if (name.equals(LsfParser.R_TAG)) { // ending range object
                LsfParser.this.m_sink.endRange();
            } else if (name.equals(LsfParser.S_TAG)) { // string element
                LsfParser.this.m_sink.string(LsfParser.this.m_tagId, LsfParser.this.m_builder.toString());
            } else if (name.equals(LsfParser.F_TAG)) { // boolean element
                String text = LsfParser.this.m_builder.toString();

                boolean value = false;
                // Text that is empty or not an integer yields false. For example, "2" gives true,
                // while "0", "" and "yes" give false.
                if (text.length() != 0) {
                    try {
                        value = Integer.parseInt(text) != 0; // non-zero value is "true"
                    } catch (NumberFormatException e) { }
                }

                LsfParser.this.m_sink.flag(LsfParser.this.m_tagId, value);
            } else if (name.equals(LsfParser.N_TAG)) { // int or float element
                String text = LsfParser.this.m_builder.toString();

                boolean done = false;
                try {
                    // Integer parsing is tried first. "42" goes to integer(); "42.5", "3000000000"
                    // (beyond int) and " 42" (parseInt rejects whitespace) fall back to real().
                    int value = Integer.parseInt(text);
                    try {
                        // The nested try means a NumberFormatException from the sink still counts
                        // as delivered, so the value is not also sent as real.
                        LsfParser.this.m_sink.integer(LsfParser.this.m_tagId, value);
                    } catch (NumberFormatException e) { }
                    done = true;
                } catch (NumberFormatException e) { }

                if (! done) {
                    try {
                        // Double.parseDouble trims whitespace and also accepts forms such as "NaN"
                        // and "Infinity".
                        double value = Double.parseDouble(text);
                        try {
                            LsfParser.this.m_sink.real(LsfParser.this.m_tagId, value);
                        } catch (NumberFormatException e) { }
                        done = true;
                    } catch (NumberFormatException e) { }
                }

                if (! done) {
                    // Empty text parses as neither number, so an empty n element ends up here.
                    throw FaultMessage.joinFormat(null, NumberFormatException.class,
                            "The '%s' is not an integer or float number.", text);
                }
            }

            // Cleared after every end tag, so characters between elements are not collected.
            LsfParser.this.m_tagId = null;
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            // The text of one element may come in several chunks, so it is appended rather than
            // assigned.
            if (LsfParser.this.m_tagId != null) {
                LsfParser.this.m_builder.append(ch, start, length);
            }
        }
    }

    private MyHandler m_handler = new MyHandler();
    private XMLReader m_parser;

    private LsfSink m_sink; // set only while pumping
    private String m_tagId; // null value indicates no elemental tag found yet
    private StringBuilder m_builder;

    private boolean m_meetRootTag;

    private static final String F_TAG = "f";
    private static final String I_ATTR = "i";
    private static final String N_TAG = "n";
    private static final String O_TAG = "o";
    private static final String R_TAG = "r";
    private static final String S_TAG = "s";
}
