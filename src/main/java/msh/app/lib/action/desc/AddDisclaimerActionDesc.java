/*
 * Describes adding a disclaimer template. It stores the template id, an encoding conversion that
 * defaults to taking the encoding from the message, and a position that defaults to bottom. The
 * display value looks the template id up in the TemplateCollection from the context and shows that
 * template's name.
 */
package msh.app.lib.action.desc;

import java.util.Optional;
import java.util.function.Function;

import msh.app.lib.DisclaimerPositionType;
import msh.app.lib.EncodingConvertType;
import msh.app.lib.templates.Template;
import msh.app.lib.templates.TemplateCollection;
import msh.lib.base.iface.IContext;

public class AddDisclaimerActionDesc extends ActionDescAdapter {

    private static final long serialVersionUID = -7387153097419063823L;

    private String templateId;
    private EncodingConvertType encodingType = EncodingConvertType.ENCODING_FROM_MESSAGE;
    private DisclaimerPositionType positionType = DisclaimerPositionType.BOTTOM;

    public AddDisclaimerActionDesc() {

    }

    /**
     * Only the template id, encoding and position are copied; the inherited actions, conditions,
     * scheduler and flags start from the base defaults.
     */
    public AddDisclaimerActionDesc(AddDisclaimerActionDesc oth) {
        this(oth.templateId, oth.encodingType, oth.getPositionType());
    }

    /**
     * Position defaults to BOTTOM when not given.
     */
    public AddDisclaimerActionDesc(String id, EncodingConvertType encoding) {
        this(id, encoding, DisclaimerPositionType.BOTTOM);
    }

    public AddDisclaimerActionDesc(String id, EncodingConvertType encoding, DisclaimerPositionType positionType) {
        templateId = id;
        encodingType = encoding;
        this.positionType = positionType;
    }

    @Override
    public AddDisclaimerActionDesc clone() throws CloneNotSupportedException {
        return new AddDisclaimerActionDesc(this);
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templatePath) {
        this.templateId = templatePath;
    }

    public EncodingConvertType getEncodingType() {
        return encodingType;
    }

    public void setEncodingType(EncodingConvertType encoding) {
        this.encodingType = encoding;
    }

    /**
     * The name is fixed, so setActionName does not change what getActionName or getDisplayName
     * return.
     */
    @Override
    public String getActionName() {
        return "Add Disclaimer";
    }

    @Override
    public String getDisplayName() {
        return getActionName();
    }

    /**
     * With no TemplateCollection in the context, the stream is empty and "" is returned. Otherwise
     * the first template whose id equals templateId supplies the name. For example, with templates
     * "t1" and "t2" and templateId "t2", it returns t2's name, and it returns "" when no template
     * matches.
     */
    @Override
    public String getDisplayValue(IContext context) {
        return Optional.ofNullable(context.get(TemplateCollection.class))
                .map(TemplateCollection.class::cast)
                .map(TemplateCollection::stream)
                .stream()
                .flatMap(Function.identity())
                .filter(template -> this.templateId.equals(template.id()))
                .findFirst()
                .map(Template::name)
                .orElse("");
    }

    public DisclaimerPositionType getPositionType() {
        return positionType;
    }

    public void setPositionType(DisclaimerPositionType positionType) {
        this.positionType = positionType;
    }
}
