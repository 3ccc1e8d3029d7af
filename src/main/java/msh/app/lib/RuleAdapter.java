/*
 * Base for rules that adds an id on top of the action description base, and uses the action name
 * as the display name.
 */
package msh.app.lib;

import msh.app.lib.action.desc.ActionDescAdapter;
import msh.app.lib.iface.IRule;
import msh.lib.base.helpers.GuidHelper;

public abstract class RuleAdapter extends ActionDescAdapter implements IRule {
  private static final long serialVersionUID = -6548476669434858253L;

  /**
   * A GuidHelper id is assigned at construction; the copy constructor then overwrites it with the
   * source's id.
   */
  protected String id = GuidHelper.random12();

  public RuleAdapter() {
  }

  public RuleAdapter(IRule oth) throws CloneNotSupportedException {
    super(oth);
    // Keeps the source's id, unlike Rule, which replaces it afterwards.
    this.id = oth.getId();
  }

  @Override
  public String getDisplayName() {
    return this.getActionName();
  }

  @Override
  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }
}
