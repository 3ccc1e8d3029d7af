/*
 * Contract for a wizard tab: name, validation, apply, help link, advanced flag.
 */
package msh.app.lib.ui.wizard;

import msh.lib.ui.onlinehelp.OnlineHelpUrl;

public interface IWizardPage {

	public String getWizardPageName();

	public boolean beforeApply();

	public void apply();
	
	public OnlineHelpUrl getHelpUrl();

	public boolean isAdvanced();
}
