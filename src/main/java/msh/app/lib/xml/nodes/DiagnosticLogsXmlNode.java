/*
 * Serializes DiagnosticLogsConfig to a diagnostic-logs element and rebuilds it from one.
 * createElement writes the root with enable and hours attributes, then appends only-errors,
 * store-trace and dump-messages children. parse reads the root's values into the config builder,
 * then dispatches each direct child element by name, so builder fields for absent children are
 * never set. Boolean attributes go through the enable(...) overloads inherited from AbstractNode,
 * both when written and when read.
 */
package msh.app.lib.xml.nodes;

import msh.app.lib.DiagnosticLogsConfig;
import msh.app.lib.xml.AbstractNode;
import msh.lib.base.helpers.StringHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DiagnosticLogsXmlNode extends AbstractNode {

    private final static String SUBJECT_PHRASE = "subject-phrase";

    private final static String SUBJECT_MUST_CONTAIN = "subject-must-contain";

    private final static String MESSAGE_SENDER = "message-sender";

    private final static String STORE_TRACE_NODE = "store-trace";

    private final static String ONLY_ERRORS_NODE = "only-errors";

    private final static String DIAGNOSTICS_NODE = "diagnostic-logs";

    private final static String DUMP_MESSAGES_NODE = "dump-messages";

    private final static String HOURS_ATTR = "hours";

    public DiagnosticLogsXmlNode(Element node) {
        super(node);
    }

    public static boolean is(Element el) {
        return el.getNodeName().equalsIgnoreCase(DIAGNOSTICS_NODE);
    }

    public static Element createElement(Document doc, DiagnosticLogsConfig config) {
        // The config's logsOld value goes into the hours attribute. Children are appended in a
        // fixed order, but parse matches them by name, so their order in the file does not matter.
        Element diagnosticsNode = createDiagnosticNode(doc, config.isDiagnosticsEnabled(), config.getLogsOld());

        // -> -> only errors
        diagnosticsNode.appendChild(createOnlyErrorsNode(doc, config.isStoreOnlyErrors()));

        // -> -> store traces
        diagnosticsNode.appendChild(
                createStoreProcessingTraceNode(doc, config.isFilterBySenderEmail(), config.getFilterSenderEmail(),
                        config.isFilterBySubjectWord(), config.getFilterSubjectWord())
        );

        // -> -> dump messages
        diagnosticsNode.appendChild(createDumpMessagesNode(doc, config.isDumpMessagesEnabled()));

        return diagnosticsNode;
    }

    public static DiagnosticLogsConfig parse(Element node) {

        DiagnosticLogsConfig.DiagnosticLogsConfigBuilder configBuilder = DiagnosticLogsConfig.builder();
        configBuilder.diagnosticsEnabled(enable(node));
        // A missing or non-numeric hours attribute falls back to 24 via safeIntParse; for example
        // hours="48" gives 48 and hours="abc" gives 24.
        configBuilder.logsOld(safeIntParse(node.getAttribute(HOURS_ATTR), 24));

        NodeList children = node.getChildNodes();
        // Each child element is matched by name, and a repeated child overwrites the builder value
        // set by an earlier one. Unknown element names and non-element nodes are ignored.
        for (int index = 0; index < children.getLength(); index++) {
            Node child = children.item(index);
            if (child instanceof Element) {
                Element ch = (Element)child;
                String name = ch.getNodeName();

                if (StringHelper.equalsIgnoreCase(name, ONLY_ERRORS_NODE)) {
                    // only errors
                    configBuilder.storeOnlyErrors( enable(ch) );

                } else if (StringHelper.equalsIgnoreCase(name, STORE_TRACE_NODE)) {
                    // tracing
                    configBuilder.filterBySenderEmail(enable(ch));
                    // Together with the enable flag read just above, which becomes
                    // filterBySenderEmail, the store-trace element fills four fields. Its
                    // subject-must-contain attribute is read through the String overload of enable
                    // and becomes filterBySubjectWord. The sender and subject phrase are copied as
                    // raw attribute strings.
                    configBuilder.filterSenderEmail(ch.getAttribute(MESSAGE_SENDER));
                    configBuilder.filterBySubjectWord(enable(ch.getAttribute(SUBJECT_MUST_CONTAIN)));
                    configBuilder.filterSubjectWord(ch.getAttribute(SUBJECT_PHRASE));
                } else if (StringHelper.equalsIgnoreCase(name, DUMP_MESSAGES_NODE)) {
                    // dump
                    configBuilder.dumpMessagesEnabled(enable(ch));
                }

            }
        }

        return configBuilder.build();
    }

    /**
     * Integer.parseInt throws NumberFormatException for null, empty, non-numeric or
     * out-of-int-range text, and every one of those cases returns defValue instead.
     */
    private static int safeIntParse(String value, int defValue) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    private static Element createDiagnosticNode(Document doc, boolean enable, int hours) {
        // process node
        Element element = doc.createElement(DIAGNOSTICS_NODE);
        // The root's flag is written with the boolean overload of enable. Hours is written as a
        // plain decimal string, so 24 becomes "24", which safeIntParse reads back.
        element.setAttribute("enable", enable(enable));
        element.setAttribute(HOURS_ATTR, Integer.toString(hours));
        return element;
    }

    private static Element createOnlyErrorsNode(Document doc, boolean enable) {
        Element element = doc.createElement(ONLY_ERRORS_NODE);
        element.setAttribute("enable", enable(enable));
        return element;
    }

    private static Element createDumpMessagesNode(Document doc, boolean dumpMessagesEnabled) {
        Element element = doc.createElement(DUMP_MESSAGES_NODE);
        element.setAttribute("enable", enable(dumpMessagesEnabled));
        return element;
    }

    private static Element createStoreProcessingTraceNode(Document doc,
                                                          boolean storeProcessingTrace,
                                                          String messageSender,
                                                          boolean subjectMustContain,
                                                          String subjectPhrase) {
        Element node = doc.createElement(STORE_TRACE_NODE);
        // The four parameters land in four attributes. storeProcessingTrace becomes enable,
        // subjectMustContain is converted with enable(boolean), and the sender and subject phrase
        // are written as given.
        node.setAttribute("enable", enable(storeProcessingTrace));
        node.setAttribute(MESSAGE_SENDER, messageSender);
        node.setAttribute(SUBJECT_MUST_CONTAIN, enable(subjectMustContain));
        node.setAttribute(SUBJECT_PHRASE, subjectPhrase);
        return node;
    }

}
