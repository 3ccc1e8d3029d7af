/*
 * Gathers the element and attribute names of the autoresponder rules XML in one place, so that
 * parsers and factories compare tags against shared strings. The factories in this package match
 * these names ignoring case, so a tag written as Rule or RULESET still resolves. Several constants
 * share a value, such as count, name and header, so changing one constant does not change the
 * others, and a tag name alone does not show which meaning is meant.
 */
package msh.app.lib.settings.autoresponderrules.xml;

public class XML {
	
	/**
	 * Tag of the document's outermost element, with version as its attribute name.
	 */
	public static final String ROOT_NODE_NAME = "msh-autoresponder";
	public static final String ROOT_NODE_ATTR_VERSION = "version";
		
	/**
	 * ConfigNode.is compares tag names against this value, ignoring case.
	 */
	public static final String CONFIG_NODE_NAME = "config";
	public static final String SETTINGS_MILTER_NODE_NAME = "milter";
	public static final String SETTINGS_SERVICE_NODE_NAME = "settings";
	
	/**
	 * The three log groups reuse the same count and size attribute strings, so each value is
	 * shared rather than distinct per group.
	 */
	public static final String MILTER_LOGFILES_NODE_NAME = "milter-logs";
	public static final String MILTER_LOGFILES_COUNT_ATTR = "count";
	public static final String MILTER_LOGFILES_SIZE_ATTR = "size";
	
	public static final String MESSAGES_LOGFILES_NODE_NAME = "messages-logs";
	public static final String MESSAGES_LOGFILES_COUNT_ATTR = "count";
	
	public static final String SETTINGS_LOGFILES_COUNT_ATTR = "count";
	public static final String SETTINGS_LOGFILES_SIZE_ATTR = "size";
	public static final String SETTINGS_LOGFILES_NODE_NAME = "settings-logs";
	public static final String MESSAGES_LOGFILES_ENABLE_ATTR = "enable";
			
	/**
	 * RootNodeChildFactory wraps an element with this tag as RootNodeAutorespondersSet.
	 */
	public static final String RULESET_NODE_NAME = "ruleset";

	/**
	 * AutosetNodeChildFactory turns an element with this tag into AutosetNodeAuto.
	 */
	public static final String AUTO_NODE_NAME = "rule";
	public static final String AUTO_NAME_ATTR = "name";
	public static final String AUTO_ID_ATTR = "id";
	public static final String AUTO_ACTIVE_ATTR = "active";
	
	/**
	 * AutoNodeChildFactory matches conditions, exceptions and next against these values.
	 */
	public static final String AUTO_CONDITIONS_NODE_NAME = "conditions";
	public static final String AUTO_EXCEPTIONS_NODE_NAME = "exceptions";
	public static final String AUTO_NEXT_NODE_NAME = "next";
	
	public static final String AUTO_REQ_SENDER_NODE_NAME = "sender";
	public static final String AUTO_REQ_SENDER_EMAIL_ATTR = "email";
		
	public static final String AUTO_REQ_RECIPIENT_NODE_NAME = "recipient";
	public static final String AUTO_REQ_RECIPIENT_EMAIL_ATTR = "email";
	public static final String AUTO_REQ_RECIPIENT_SEARCH_ATTR = "search";

	/**
	 * Has the same value as AUTO_MESSAGE_HEADER_NODE_NAME, so the tag name alone does not tell the
	 * two apart.
	 */
	public static final String AUTO_REQ_HEADER_NODE_NAME = "header";
	public static final String AUTO_REQ_HEADER_NAME_ATTR = "name";
	public static final String AUTO_REQ_HEADER_CONDITION_ATTR = "condition";
	public static final String AUTO_REQ_HEADER_VALUE_ATTR = "value";
	
	public static final String AUTO_REQ_XHEADER_CONDITION_HAVE_NODE_NAME = "have";
	public static final String AUTO_REQ_XHEADER_CONDITION_HAVEVALUE_NODE_NAME = "haveValue";
	public static final String AUTO_REQ_XHEADER_CONDITION_WITHOUTVALUE_NODE_NAME = "withoutValue";
	public static final String AUTO_REQ_XHEADER_CONDITION_NOTHAVE_NODE_NAME = "notHave";
	public static final String AUTO_REQ_XHEADER_CONDITION_HAVEVALUE_ATTR_VALUE = "value";

	/**
	 * AutoNodeChildFactory turns an element with this tag into AutoNodeLoop.
	 */
	public static final String AUTO_LOOP_NODE_NAME = "loop";
	public static final String AUTO_LOOP_ACTIVE_ATTR = "active";
	public static final String AUTO_LOOP_MAX_ATTR = "max";
	public static final String AUTO_LOOP_INTERVAL_ATTR = "interval";
	public static final String AUTO_LOOP_PER_ATTR = "per";

	public static final String AUTO_FORWARD_NODE_NAME = "forward";
	public static final String AUTO_FORWARD_ACTIVE_ATTR = "active";
	public static final String AUTO_FORWARD_TO_ATTR = "to";
	public static final String AUTO_FORWARD_SUBJECT_ATTR = "subject";

	/**
	 * Text forms for boolean attribute values, such as those of the active attributes.
	 */
	public static final String BOOL_TRUE = "true";
	public static final String BOOL_FALSE = "false";
	
	/**
	 * AutoNodeChildFactory turns an element with this tag into AutoNodeMessage.
	 */
	public static final String AUTO_MESSAGE_NODE_NAME = "message";
	public static final String AUTO_MESSAGE_ATTR_SUBJECT = "subject";
	public static final String AUTO_MESSAGE_BODY_NODE_NAME = "body";
	public static final String AUTO_MESSAGE_HEADERS_NODE_NAME = "headers";
	public static final String AUTO_MESSAGE_HEADER_NODE_NAME = "header";
	public static final String AUTO_MESSAGE_HEADER_ATTR_NAME = "name";
	public static final String AUTO_MESSAGE_HEADER_ATTR_VALUE = "value";

	public static final String AUTO_MESSAGE_FROM_NODE_NAME = "from";
	public static final String AUTO_MESSAGE_FROM_ATTR_DEFAULT_EMAIL = "defaultEmail";
	public static final String AUTO_MESSAGE_FROM_ATTR_DEFAULT_ALWAYS = "defaultAlways";
	public static final String AUTO_MESSAGE_FROM_ATTR_SINGLE_RESPONSE = "singleResponse";
	public static final String AUTO_MESSAGE_FROM_ATTR_SINGLE_EMAIL = "singleEmail";
	
	/**
	 * The attribute names written in the XML are isApplied and isNotApplied, whatever the constant
	 * names suggest.
	 */
	public static final String AUTO_NEXT_ISGOTONEXT_ATTR = "isApplied";
	public static final String AUTO_NEXT_ISNOTGOTONEXT_ATTR = "isNotApplied";

}
