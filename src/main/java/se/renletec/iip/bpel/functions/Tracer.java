/*
 * Writes INFO-level trace lines through java.util.logging for the stages of a running service
 * instance: start and stop, the enrich and transform scopes, and entry to and exit from operate
 * and fault scopes. Each public method is static and turns its loosely typed arguments into text
 * through getString. It then builds one message of the form "<stage> <service> Instance: <id>
 * (<title>)". Only enterOperate also renders an XML header element, using a Transformer made from
 * the shared factory that the static initializer creates once. No other state is kept, so the
 * methods can be called in any order.
 */
package se.renletec.iip.bpel.functions;

import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

public class Tracer {
    private final static Logger log = Logger.getLogger(Tracer.class.getName());
    /**
     * Assigned once in the static initializer and only read afterwards, by elementToString.
     */
    private static TransformerFactory factory;
    
    /**
     * Private so the class is only used through its static methods.
     */
    private Tracer() {
    }

    static {
        // Wrapping the failure makes class initialization fail, so the first use of Tracer throws
        // ExceptionInInitializerError rather than leaving factory null.
        try {
            factory = TransformerFactory.newInstance();
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    public static void startInstance(Object title, Object instanceId, Object serviceName) {
        String strTitle = getString(title);
        String strInstanceId = getString(instanceId);
        String strServiceName = getString(serviceName);
        // For example, ("Order", "42", "Billing") gives "Starting Billing Instance: 42 (Order)".
        String msg = "Starting "+strServiceName+" Instance: "+strInstanceId+" ("+strTitle+")";
        log.log(Level.INFO, msg);
    }
    
    public static void traceEnrich(Object title, Object instanceId, Object serviceName) {
        String strTitle = getString(title);
        String strInstanceId = getString(instanceId);
        String strServiceName = getString(serviceName);
        String msg = "Entering enrich scope "+strServiceName+" Instance: "+strInstanceId+" ("+strTitle+")";
        log.log(Level.INFO, msg);
    }

    public static void traceTransform(Object title, Object instanceId, Object serviceName) {
        String strTitle = getString(title);
        String strInstanceId = getString(instanceId);
        String strServiceName = getString(serviceName);
        String msg = "Entering transform scope "+strServiceName+" Instance: "+strInstanceId+" ("+strTitle+")";
        log.log(Level.INFO, msg);
    }    
    
    public static void enterOperate(Object title, Object instanceId, Object serviceName, Object hdr) {
        String strTitle = getString(title);
        String strInstanceId = getString(instanceId);
        String strServiceName = getString(serviceName);
        // Any header that is not a DOM Element becomes null here.
        Element elemHdr = getElement(hdr);
        String msg = "Entering operate scope "+strServiceName+" Instance: "+strInstanceId+" ("+strTitle+")";
        // The serialized header follows the scope message inside parentheses, as one log record.
        log.log(Level.INFO, msg+" Header: ("+elementToString(elemHdr)+")");
    }

    public static void exitOperate(Object title, Object instanceId, Object serviceName) {
        String strTitle = getString(title);
        String strInstanceId = getString(instanceId);
        String strServiceName = getString(serviceName);
        String msg = "Exiting operate scope "+strServiceName+" Instance: "+strInstanceId+" ("+strTitle+")";
        log.log(Level.INFO, msg);
    }
    
    public static void stopInstance(Object title, Object instanceId, Object serviceName) {
        String strTitle = getString(title);
        String strInstanceId = getString(instanceId);
        String strServiceName = getString(serviceName);
        String msg = "Stopping "+strServiceName+" Instance: "+strInstanceId+" ("+strTitle+")";
        log.log(Level.INFO, msg);
    }
    
    public static void enterFault(String type, Object title, Object instanceId, Object serviceName) {
        String strTitle = getString(title);
        String strInstanceId = getString(instanceId);
        String strServiceName = getString(serviceName);
        // The type string is concatenated as is, so a null type appears as the text "null".
        String msg = "Entering "+type+" fault scope "+strServiceName+" Instance: "+strInstanceId+" ("+strTitle+")";
        log.log(Level.INFO, msg);
    }    
    
    public static void traceFault(String type, Object title, Object instanceId, Object serviceName) {
        // Produces exactly the enterFault message; there is no separate wording for tracing a
        // fault.
        enterFault(type, title, instanceId, serviceName);
    }

    public static void exitFault(Object title, Object instanceId, Object serviceName) {
        String strTitle = getString(title);
        String strInstanceId = getString(instanceId);
        String strServiceName = getString(serviceName);
        String msg = "Exiting fault scope "+strServiceName+" Instance: "+strInstanceId+" ("+strTitle+")";
        log.log(Level.INFO, msg);
    }    
    
    /**
     * Maps null to an empty string and passes strings through unchanged.
     */
    private static String getString(Object obj) {
        if (obj == null) {
            return "";
        }
        if (obj instanceof String) {
            return (String)obj;
        }
        // Returns diagnostic text instead of throwing, so a wrong argument type never stops the
        // trace call. An Integer 42, for example, logs "ERRROR Tracer.getString Invalid type:
        // java.lang.Integer".
        return "ERRROR Tracer.getString Invalid type: "+obj.getClass().getName();
    }
    
    private static Element getElement(Object obj) {
        if (obj == null) {
            return null;
        }
        if (obj instanceof Element) {
            return (Element)obj;
        }
        return null;
    }
    
    private static String elementToString(Element e) {
        try {
            // A new Transformer is made on every call because JAXP Transformer instances hold
            // per-transformation state and are not meant to be shared between threads.
            Transformer transformer = factory.newTransformer();
            StringWriter buffer = new StringWriter();
            // Leaves out the XML declaration so only the element markup is embedded in the log
            // line.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,"yes");
            transformer.transform(new DOMSource(e), new StreamResult(buffer));
            return buffer.toString();
        }
        catch (Exception ex) {
            // The failure is printed to standard error and returned as text, so enterOperate still
            // logs its message.
            ex.printStackTrace();
            return "ERROR transforming header element to String. "+ex.getMessage();
        }

    }
}
