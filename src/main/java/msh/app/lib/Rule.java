/*
 * A concrete rule whose copies get a fresh random id instead of the source's id. Its copy
 * constructor and clone both build on RuleAdapter's copy path.
 */
package msh.app.lib;

import msh.app.lib.iface.IRule;
import msh.lib.base.helpers.GuidHelper;

public class Rule extends RuleAdapter {
  private static final long serialVersionUID = -9030293745350513933L;

  public Rule() {
  }

  public Rule(String actionName) {
    this.setActionName(actionName);
  }

  /**
   * Copies the other rule under a new random id.
   */
  public Rule(IRule oth) throws CloneNotSupportedException {
    super(oth);
    // The adapter copies the source's id, so it is replaced here to keep the copy distinct from
    // its source.
    this.setId(GuidHelper.random12());
  }

  @Override
  public Rule clone() throws CloneNotSupportedException {
    // The copy is built through the copy constructor rather than Object.clone, so the copied state
    // comes from the adapter's copy path.
    Rule rule = new Rule(this);
    rule.setId(GuidHelper.random12());
    return rule;
  }
}
