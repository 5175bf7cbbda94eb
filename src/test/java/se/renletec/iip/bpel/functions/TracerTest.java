/*
 * Checks Tracer's log output by attaching a capturing handler to the logger named after Tracer,
 * calling Tracer methods, then comparing each captured record's level and message in call order.
 * Every expected message ends with the service name, the instance id and the title in parentheses.
 * Each test starts from an empty record list because JUnit builds a new test object for each test.
 */
package se.renletec.iip.bpel.functions;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;

public class TracerTest {
    /**
     * Suffix shared by every expected line: service "OrderService", then instance "1001", then
     * title "Order 42" in parentheses.
     */
    private static final String TAIL = " OrderService Instance: 1001 (Order 42)";
    private final Logger log = Logger.getLogger("se.renletec.iip.bpel.functions.Tracer");
    private final List<LogRecord> records = new ArrayList<LogRecord>();
    private final Handler handler = new Handler() {
        public void publish(LogRecord record) {
            records.add(record);
        }
        public void flush() {
        }
        public void close() {
        }
    };

    @Before
    public void attach() {
        log.addHandler(handler);
    }

    @After
    public void detach() {
        // Removing the handler stops handlers from earlier test objects from staying attached to
        // the shared named logger.
        log.removeHandler(handler);
    }

    private void assertLines(String... expected) {
        // Checking the count first makes missing or extra records fail even when every listed line
        // matches.
        assertEquals(expected.length, records.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(Level.INFO, records.get(i).getLevel());
            assertEquals(expected[i], records.get(i).getMessage());
        }
    }

    @Test
    public void lifecycle() {
        Tracer.startInstance("Order 42", "1001", "OrderService");
        Tracer.stopInstance("Order 42", "1001", "OrderService");
        assertLines("Starting"+TAIL, "Stopping"+TAIL);
    }

    @Test
    public void enrichAndTransformScopes() {
        Tracer.traceEnrich("Order 42", "1001", "OrderService");
        Tracer.traceTransform("Order 42", "1001", "OrderService");
        assertLines("Entering enrich scope"+TAIL, "Entering transform scope"+TAIL);
    }

    @Test
    public void operateScope() throws Exception {
        Element hdr = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream("<hdr><id>7</id></hdr>".getBytes("UTF-8"))).getDocumentElement();
        Tracer.enterOperate("Order 42", "1001", "OrderService", hdr);
        // The expected output shows this string header printing as empty parentheses, while the
        // parsed element above prints as its markup.
        Tracer.enterOperate("Order 42", "1001", "OrderService", "<hdr/>");
        Tracer.exitOperate("Order 42", "1001", "OrderService");
        assertLines("Entering operate scope"+TAIL+" Header: (<hdr><id>7</id></hdr>)",
            "Entering operate scope"+TAIL+" Header: ()", "Exiting operate scope"+TAIL);
    }

    @Test
    public void faultScopes() {
        Tracer.enterFault("business", "Order 42", "1001", "OrderService");
        // Expected to log exactly the same message as enterFault.
        Tracer.traceFault("business", "Order 42", "1001", "OrderService");
        Tracer.exitFault("Order 42", "1001", "OrderService");
        assertLines("Entering business fault scope"+TAIL, "Entering business fault scope"+TAIL,
            "Exiting fault scope"+TAIL);
    }

    @Test
    public void nullBecomesEmptyAndNonStringBecomesErrorText() {
        // A null title is expected to appear as empty parentheses, and a non-String id is replaced
        // by error text naming its class.
        Tracer.startInstance(null, Integer.valueOf(1001), "OrderService");
        assertLines("Starting OrderService Instance: ERRROR Tracer.getString Invalid type: java.lang.Integer ()");
    }
}
