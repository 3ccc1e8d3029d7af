package msh.pm.admin.tree.autoreplyrules;

import msh.pm.admin.tree.policyrules.PolicyRulesColumnHeaderToolTips;

/**
 * Tooltips of the autoresponder rules table header, the same as the policy rules table's.
 */
public class AutoresponderColumnHeaderToolTips extends PolicyRulesColumnHeaderToolTips {
}
