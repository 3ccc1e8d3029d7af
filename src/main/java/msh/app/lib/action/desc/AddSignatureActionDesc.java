/*
 * Describes adding a signature template. It stores the template id, an encoding conversion that
 * defaults to taking the encoding from the message, and a template position that defaults to the
 * REGEX type. The display value resolves the template id to a template name through the context's
 * TemplateCollection.
 */
package msh.app.lib.action.desc;

import java.util.Optional;
import java.util.function.Function;

import msh.app.lib.EncodingConvertType;
import msh.app.lib.TemplatePosition;
import msh.app.lib.TemplatePositionType;
import msh.app.lib.templates.Template;
import msh.app.lib.templates.TemplateCollection;
import msh.lib.base.iface.IContext;

public class AddSignatureActionDesc extends ActionDescAdapter {

    private static final long serialVersionUID = -7387153097419063823L;

    private String templateId;
    private EncodingConvertType encodingType = EncodingConvertType.ENCODING_FROM_MESSAGE;
    /**
     * Each new description gets its own position object of type REGEX unless one is given.
     */
    private TemplatePosition position = new TemplatePosition(TemplatePositionType.REGEX);

    public AddSignatureActionDesc() {

    }

    public AddSignatureActionDesc(AddSignatureActionDesc oth) {
        // The copy holds the same TemplatePosition instance as the source rather than a new one.
        // Inherited base fields are not copied.
        this(oth.templateId, oth.encodingType);
        this.position = oth.getPosition();
    }

    /**
     * Leaves the default REGEX position in place.
     */
    public AddSignatureActionDesc(String id, EncodingConvertType encoding) {
        templateId = id;
        encodingType = encoding;
    }

    public AddSignatureActionDesc(String id, EncodingConvertType encoding, TemplatePosition position) {
        this.templateId = id;
        this.encodingType = encoding;
        this.position = position;
    }

    @Override
    public AddSignatureActionDesc clone() throws CloneNotSupportedException {
        return new AddSignatureActionDesc(this);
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
        return "Add Signature";
    }

    @Override
    public String getDisplayName() {
        return getActionName();
    }

    /**
     * With no TemplateCollection in the context, the stream is empty and "" is returned. Otherwise
     * the name of the first template whose id equals templateId is returned, and "" is returned
     * when none matches.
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

    public TemplatePosition getPosition() {

        return position;
    }

    public void setPosition(TemplatePosition position) {
        this.position = position;
    }
}
