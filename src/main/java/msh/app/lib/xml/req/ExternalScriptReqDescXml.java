/*
 * Maps an external-script condition to and from one element that holds all of its settings as
 * attributes. parse starts from a new condition and overwrites its fields one attribute at a time.
 * The attributes that are validated fall back to the condition's own defaults when they are
 * missing or unreadable. createElement writes every attribute, in forms that parse reads back.
 */
package msh.app.lib.xml.req;

import msh.app.lib.ComparisonType;
import msh.app.lib.external.MessageInput;
import msh.app.lib.external.ScriptMatchOn;
import msh.app.lib.req.desc.ExternalScriptReqDesc;
import msh.app.lib.req.iface.IReqDesc;
import msh.app.lib.xml.iface.IReqDescXml;
import msh.lib.base.SearchPatternType;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Maps the "ext-script" element: the script, how it gets the message, and what of its result
 * decides the match. Missing attributes keep the condition's defaults.
 */
public class ExternalScriptReqDescXml implements IReqDescXml
{
	private static final String NODE_NAME = "ext-script";
	private static final String PATH_ATTR = "path";
	private static final String ARGS_ATTR = "args";
	private static final String TIMEOUT_ATTR = "timeout";
	private static final String INPUT_ATTR = "message-input";
	private static final String RESULT_NAME_ATTR = "result-name";
	private static final String MATCH_ON_ERROR_ATTR = "match-on-error";
	private static final String MATCH_ON_ATTR = "match-on";
	private static final String FIRST_LINE_ATTR = "first-line-only";
	private static final String OUTPUT_PATTERN_TYPE_ATTR = "output-pattern-type";
	private static final String OUTPUT_PATTERN_ATTR = "output-pattern";
	private static final String EXIT_CMP_ATTR = "exit-cmp";
	private static final String EXIT_CODES_ATTR = "exit-codes";

	@Override
	public String getNodeName()
	{
		return NODE_NAME;
	}

	@Override
	public IReqDesc parse(Element el)
	{
		// A new condition supplies the defaults that the fallbacks below read through its getters.
		ExternalScriptReqDesc desc = new ExternalScriptReqDesc();
		// A missing attribute reads as an empty string, so the path, arguments, result name and
		// output pattern become empty rather than keeping a default.
		desc.setScriptPath(el.getAttribute(PATH_ATTR));
		desc.setArguments(el.getAttribute(ARGS_ATTR));
		// A missing or non-numeric timeout, such as "abc", leaves NumberUtils.toInt returning the
		// current default.
		desc.setTimeoutSeconds(NumberUtils.toInt(el.getAttribute(TIMEOUT_ATTR), desc.getTimeoutSeconds()));
		// EnumUtils.getEnum matches the constant name exactly and case-sensitively. A name such as
		// "stdin" in lower case therefore keeps the default.
		desc.setMessageInput(EnumUtils.getEnum(MessageInput.class, el.getAttribute(INPUT_ATTR), desc.getMessageInput()));
		desc.setResultName(el.getAttribute(RESULT_NAME_ATTR));
		// A missing attribute or any text other than "true", in any case, gives false here, not a
		// default.
		desc.setMatchOnError(Boolean.parseBoolean(el.getAttribute(MATCH_ON_ERROR_ATTR)));
		desc.setMatchOn(EnumUtils.getEnum(ScriptMatchOn.class, el.getAttribute(MATCH_ON_ATTR), desc.getMatchOn()));
		// First-line-only is set only when the attribute is present, so a missing attribute keeps
		// the condition's default.
		if (el.hasAttribute(FIRST_LINE_ATTR))
			desc.setOutputFirstLineOnly(Boolean.parseBoolean(el.getAttribute(FIRST_LINE_ATTR)));
		desc.setOutputPatternType(SearchPatternType.fromString(el.getAttribute(OUTPUT_PATTERN_TYPE_ATTR)));
		desc.setOutputPattern(el.getAttribute(OUTPUT_PATTERN_ATTR));
		desc.setExitComparison(ComparisonType.fromString(el.getAttribute(EXIT_CMP_ATTR)));
		// Exit codes are likewise set only when present, so an absent attribute never replaces the
		// default with an empty string.
		if (el.hasAttribute(EXIT_CODES_ATTR))
			desc.setExitCodes(el.getAttribute(EXIT_CODES_ATTR));
		return desc;
	}

	@Override
	public Element createElement(Document doc, IReqDesc req)
	{
		if (!(req instanceof ExternalScriptReqDesc desc))
			return null;

		Element el = doc.createElement(NODE_NAME);
		el.setAttribute(PATH_ATTR, desc.getScriptPath());
		el.setAttribute(ARGS_ATTR, desc.getArguments());
		el.setAttribute(TIMEOUT_ATTR, Integer.toString(desc.getTimeoutSeconds()));
		// Enum values are written with name(), which is exactly the form that getEnum in parse
		// accepts.
		el.setAttribute(INPUT_ATTR, desc.getMessageInput().name());
		el.setAttribute(RESULT_NAME_ATTR, desc.getResultName());
		el.setAttribute(MATCH_ON_ERROR_ATTR, Boolean.toString(desc.isMatchOnError()));
		el.setAttribute(MATCH_ON_ATTR, desc.getMatchOn().name());
		el.setAttribute(FIRST_LINE_ATTR, Boolean.toString(desc.isOutputFirstLineOnly()));
		// The pattern type and the comparison are written through toString, the forms their
		// fromString methods read back.
		el.setAttribute(OUTPUT_PATTERN_TYPE_ATTR, desc.getOutputPatternType().toString());
		el.setAttribute(OUTPUT_PATTERN_ATTR, desc.getOutputPattern());
		el.setAttribute(EXIT_CMP_ATTR, desc.getExitComparison().toString());
		el.setAttribute(EXIT_CODES_ATTR, desc.getExitCodes());
		return el;
	}
}
