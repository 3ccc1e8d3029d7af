/*
 * Holds the set of signature rules as its action list, through ActionDescAdapter. clone goes
 * through the copy constructor.
 */
package msh.app.lib.settings.signaturerules;

import msh.app.lib.action.desc.ActionDescAdapter;
import msh.app.lib.signaturerules.ISignatureRules;

public class SignatureRules extends ActionDescAdapter implements ISignatureRules {
	private static final long serialVersionUID = -516699728377034484L;


	public SignatureRules() {		
	}
	
    public SignatureRules(ISignatureRules oth) throws CloneNotSupportedException {
    	super(oth);
    }
    
	@Override
	public String getActionName() {
		// A fixed display name, the same for every instance.
		return "Signature Rules";
	}

    @Override
    public SignatureRules clone() throws CloneNotSupportedException {
        return new SignatureRules(this);    	
    }

}
