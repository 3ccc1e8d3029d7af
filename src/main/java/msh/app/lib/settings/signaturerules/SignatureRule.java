/*
 * A rule whose actions carry a signature template. setTemplate replaces all of the rule's actions
 * with a single AddSignatureActionDesc. getTemplate reads the first such action back as a
 * TemplateReqDesc.
 */
package msh.app.lib.settings.signaturerules;

import msh.app.lib.Rule;
import msh.app.lib.TemplatePosition;
import msh.app.lib.action.desc.ActionDescCollection;
import msh.app.lib.action.desc.AddSignatureActionDesc;
import msh.app.lib.req.desc.TemplateReqDesc;
import msh.app.lib.signaturerules.ISignatureRule;

public class SignatureRule extends Rule implements ISignatureRule {
	private static final long serialVersionUID = -7482078743110734731L;

	public SignatureRule() {		
	}
	
	public SignatureRule(String name) {
		super(name);
	}
	
    public SignatureRule(ISignatureRule oth) throws CloneNotSupportedException {
    	super(oth);
    }	
	
	@Override
	public SignatureRule clone() throws CloneNotSupportedException {
		// Cloning goes through the copy constructor, which hands the copy work to Rule.
		return new SignatureRule(this);
	}


	/**
	 * This replaces the whole action collection, so any other actions the rule held are dropped.
	 */
	public void setTemplate(TemplateReqDesc templateReqDesc, TemplatePosition templatePosition) {
		AddSignatureActionDesc signatureAction = new AddSignatureActionDesc(templateReqDesc.getTemplateId(),
				templateReqDesc.getEncodingConvertType());
		signatureAction.setPosition(templatePosition);
		ActionDescCollection actionCollection = new ActionDescCollection();
		actionCollection.add(signatureAction);		
		setActions(actionCollection);
	}
	
	public TemplateReqDesc getTemplate() {
		for(int index=0; index < actions.size(); index++) {
			if(actions.getAt(index) instanceof AddSignatureActionDesc) {
				AddSignatureActionDesc action = (AddSignatureActionDesc)actions.getAt(index);
				// Only the template id and the encoding carry over, because the TemplateReqDesc
				// built here has no position.
				return new TemplateReqDesc(action.getTemplateId(), action.getEncodingType());
			}
		}	
		// When no signature action is present, the result comes from TemplateReqDesc's no-argument
		// constructor.
		return new TemplateReqDesc();			
	}

}
