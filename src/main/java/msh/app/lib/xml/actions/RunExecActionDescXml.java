/*
 * Converts a run-exec action, made of a path, an argument string and an async flag, to and from a
 * run-exec element.
 */
package msh.app.lib.xml.actions;

import msh.app.lib.action.desc.RunExecActionDesc;
import msh.app.lib.action.iface.IActionDesc;
import msh.app.lib.xml.iface.IActionDescXml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RunExecActionDescXml implements IActionDescXml {
	private static final String NODE = "run-exec";
	private static final String PATH_ATTR = "path";
	private static final String ARGS_ATTR = "args";
	private static final String ASYNC_ATTR = "async";

	@Override
	public String getNodeName() {
		return NODE;
	}

	@Override
	public IActionDesc parse(Element el) {
		var path = el.getAttribute(PATH_ATTR);
		var args = el.getAttribute(ARGS_ATTR);
		var async = el.getAttribute(ASYNC_ATTR);
		// async is true only when the attribute equals true ignoring case, so TRUE counts, while
		// yes, 1 or a missing attribute give false.
		return new RunExecActionDesc(path, args, "true".equalsIgnoreCase(async));
	}

	@Override
	public Element createElement(Document doc, IActionDesc at) {
		if (!(at instanceof RunExecActionDesc desc))
			return null;
		var node = doc.createElement(NODE);
		node.setAttribute(PATH_ATTR, desc.getPath());
		node.setAttribute(ARGS_ATTR, desc.getArgs());
		// Written in lowercase, which parse accepts.
		node.setAttribute(ASYNC_ATTR, desc.isAsync() ? "true" : "false");
		return node;
	}
}
