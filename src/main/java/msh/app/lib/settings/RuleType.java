package msh.app.lib.settings;

/**
 * The four kinds of rules, each processed as one set.
 */
public enum RuleType {
	POLICY,
	AUTORESPONDER,
	SIGNATURE,
	DISCLAIMER
}
