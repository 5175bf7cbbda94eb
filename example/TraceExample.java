import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import se.renletec.iip.bpel.functions.Tracer;

/**
 * Does the BPEL engine's part: walks one process instance through every Tracer call in process
 * order. Arguments: title, instance id, service name, header XML.
 */
public class TraceExample {
    public static void main(String[] args) throws Exception {
        String title = args[0];
        String instanceId = args[1];
        String serviceName = args[2];
        Element hdr = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(args[3].getBytes("UTF-8"))).getDocumentElement();

        Tracer.startInstance(title, instanceId, serviceName);
        Tracer.traceEnrich(title, instanceId, serviceName);
        Tracer.traceTransform(title, instanceId, serviceName);
        Tracer.enterOperate(title, instanceId, serviceName, hdr);
        Tracer.exitOperate(title, instanceId, serviceName);
        Tracer.enterFault("business", title, instanceId, serviceName);
        Tracer.traceFault("business", title, instanceId, serviceName);
        Tracer.exitFault(title, instanceId, serviceName);
        Tracer.stopInstance(title, instanceId, serviceName);
    }
}
