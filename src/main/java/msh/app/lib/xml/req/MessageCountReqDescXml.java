/*
 * Maps a message-rate protection requirement to a "msg-count" element. The element holds a maximum
 * count in "max", an interval length in "interval" and the interval unit in "per". parse turns the
 * three strings into two ints and an IntervalUnitType, and createElement writes them back. For
 * example, max="100", interval="1" and a per unit yield a limit of 100 messages per 1 of that
 * unit.
 */
package msh.app.lib.xml.req;

import msh.app.lib.protector.MessageCountProtectionReqDesc;
import msh.app.lib.req.iface.IReqDesc;
import msh.app.lib.xml.iface.IReqDescXml;
import msh.lib.base.IntervalUnitType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MessageCountReqDescXml implements IReqDescXml
{
	private static final String MSGCOUNT_NODE = "msg-count";
	private static final String MSGCOUNT_MAX_ATTR = "max";
	private static final String MSGCOUNT_INTERVAL_ATTR = "interval";
	private static final String MSGCOUNT_PER_ATTR = "per";

	@Override
	public String getNodeName()
	{
		return MSGCOUNT_NODE;
	}

	@Override
	public IReqDesc parse(Element el)
	{
		String maxStr = el.getAttribute(MSGCOUNT_MAX_ATTR);
		String perStr = el.getAttribute(MSGCOUNT_PER_ATTR);
		String intStr = el.getAttribute(MSGCOUNT_INTERVAL_ATTR);

		// Both numbers must be plain integers; an absent or non-numeric attribute throws
		// NumberFormatException.
		int max = Integer.parseInt(maxStr);
		int interval = Integer.parseInt(intStr);
		IntervalUnitType per = IntervalUnitType.fromString(perStr);

		// The first constructor argument is always true here. createElement writes no attribute
		// for it, so the element cannot carry any other value for it.
		return new MessageCountProtectionReqDesc(true, max, interval, per);
	}

	@Override
	public Element createElement(Document doc, IReqDesc req)
	{
		if (!(req instanceof MessageCountProtectionReqDesc desc))
			return null;

		Element el = doc.createElement(getNodeName());
		el.setAttribute(MSGCOUNT_MAX_ATTR, String.format("%d", desc.getMaxValue()));
		el.setAttribute(MSGCOUNT_INTERVAL_ATTR, String.format("%d", desc.getIntervalValue()));
		el.setAttribute(MSGCOUNT_PER_ATTR, desc.getPer().toString());

		return el;
	}
}
