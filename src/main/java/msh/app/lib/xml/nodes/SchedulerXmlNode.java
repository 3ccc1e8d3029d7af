/*
 * Converts a scheduler description to a scheduler element and back. The always-on flag and the
 * time zone are stored as attributes, and each custom entry becomes one time-range child. Both
 * directions hand each entry to a fresh TimeRangeReqDescXml, and parse rebuilds the description
 * through its builder.
 */
package msh.app.lib.xml.nodes;

import java.util.ArrayList;

import msh.app.lib.req.desc.SchedulerReqDesc;
import msh.app.lib.req.desc.TimeRangeReqDesc;
import msh.app.lib.xml.AbstractNode;
import msh.app.lib.xml.req.TimeRangeReqDescXml;
import msh.lib.base.helpers.StringHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SchedulerXmlNode extends AbstractNode {
    public static final String NODE_NAME = "scheduler";
    public static final String NODE_ALWAYS_ON_ATTR = "always-on";
    public static final String NODE_TIMEZONE_ATTR = "timezone";
    private static final String FALSE_VALUE = "false";
    private static final String TRUE_VALUE = "true";

    public SchedulerXmlNode(Element node) {
        super(node);
    }

    public static Element createElement(Document doc, SchedulerReqDesc schedulerReqDesc) {
        Element schedulerElement = doc.createElement(NODE_NAME);
        schedulerElement.setAttribute(NODE_ALWAYS_ON_ATTR, schedulerReqDesc.alwaysOn() ? TRUE_VALUE : FALSE_VALUE);
        schedulerElement.setAttribute(NODE_TIMEZONE_ATTR, schedulerReqDesc.timeZone());
        TimeRangeReqDescXml timeRangeExReqDescXml = new TimeRangeReqDescXml();
        // Entries are appended in the iteration order of customEntries, and parse keeps that order
        // when reading them back.
        schedulerReqDesc.customEntries().forEach(desc -> {
            Element timeRangeElement = timeRangeExReqDescXml.createElement(doc, desc);
            schedulerElement.appendChild(timeRangeElement);
        });
        return schedulerElement;
    }

    public static SchedulerReqDesc parse(Element el) {
        String alwaysOnAttr = el.getAttribute(NODE_ALWAYS_ON_ATTR);
        String timezoneAttr = el.getAttribute(NODE_TIMEZONE_ATTR);
        // Only "true" in any case turns alwaysOn on, and a missing attribute gives false. The time
        // zone is passed through without parsing and reads as an empty string when the attribute
        // is absent.
        boolean alwaysOn = StringHelper.equalsIgnoreCase(alwaysOnAttr, TRUE_VALUE);
        NodeList children = el.getChildNodes();
        TimeRangeReqDescXml timeRangeExReqDescXml = new TimeRangeReqDescXml();
        ArrayList<TimeRangeReqDesc> customEntries = new ArrayList<>();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element ch) {
                // Children other than time-range elements are ignored.
                if (StringHelper.equalsIgnoreCase(ch.getNodeName(), "time-range")) {
                    // The cast expects the time-range parser to return a TimeRangeReqDesc; any
                    // other type raises ClassCastException here.
                    TimeRangeReqDesc desc = (TimeRangeReqDesc) timeRangeExReqDescXml.parse(ch);
                    customEntries.add(desc);
                }
            }
        }
        return SchedulerReqDesc.builder()
                .alwaysOn(alwaysOn)
                .customEntries(customEntries)
                .timeZone(timezoneAttr)
                .build();
    }

    public static boolean is(Element ch) {
        return StringHelper.equalsIgnoreCase(ch.getNodeName(), NODE_NAME);
    }
}
