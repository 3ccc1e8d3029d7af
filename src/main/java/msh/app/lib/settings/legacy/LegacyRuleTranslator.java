package msh.app.lib.settings.legacy;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import msh.app.lib.xml.nodes.SchedulerXmlNode;
import msh.app.lib.xml.req.TimeRangeReqDescXml;

import org.apache.commons.lang3.BooleanUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The parts every legacy rule shares: element walking, boolean values and the rule's schedule.
 */
class LegacyRuleTranslator {

    private final Document target;
    private final LegacyImportReport report;

    LegacyRuleTranslator(Document target, LegacyImportReport report, LegacyVariableSyntax variables) {
        this.target = target;
        this.report = report;
    }

    /** The element children of an element, in document order. */
    static List<Element> childElements(Element parent) {
        List<Element> result = new ArrayList<>();
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element el) {
                result.add(el);
            }
        }
        return result;
    }

    /** "true" for the legacy forms of yes (true, yes, on, 1), otherwise "false". */
    static String booleanValue(String value) {
        return Boolean.toString(BooleanUtils.toBoolean(value) || "1".equals(value.trim()));
    }

    /**
     * The scheduler of a rule: always on without a time range, else on only within the range.
     * The legacy time range has the attributes of the current one; a range that cannot be read
     * is reported and the rule stays always on.
     */
    Element schedulerFor(Optional<Element> legacyTimeRange) {
        Element scheduler = target.createElement(SchedulerXmlNode.NODE_NAME);
        // A blank time zone is the server's default one.
        scheduler.setAttribute(SchedulerXmlNode.NODE_TIMEZONE_ATTR, "");
        boolean alwaysOn = true;
        if (legacyTimeRange.isPresent()) {
            Element timeRange = (Element) target.importNode(legacyTimeRange.get(), true);
            timeRange.setAttribute(TimeRangeReqDescXml.AUTO_TIMERANGE_ACTIVE_ATTR,
                    booleanValue(timeRange.getAttribute(TimeRangeReqDescXml.AUTO_TIMERANGE_ACTIVE_ATTR)));
            try {
                new TimeRangeReqDescXml().parse(timeRange);
                scheduler.appendChild(timeRange);
                alwaysOn = !Boolean.parseBoolean(timeRange.getAttribute(TimeRangeReqDescXml.AUTO_TIMERANGE_ACTIVE_ATTR));
            } catch (RuntimeException ex) {
                report.note("a time range could not be read (%s), so the rule is always on".formatted(ex.getMessage()));
            }
        }
        scheduler.setAttribute(SchedulerXmlNode.NODE_ALWAYS_ON_ATTR, Boolean.toString(alwaysOn));
        return scheduler;
    }
}
