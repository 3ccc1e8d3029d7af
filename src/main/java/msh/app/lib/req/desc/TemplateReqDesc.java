package msh.app.lib.req.desc;

import java.io.Serializable;

import msh.app.lib.EncodingConvertType;
import msh.lib.base.iface.ICloneable;

public class TemplateReqDesc implements Serializable, ICloneable<TemplateReqDesc> {

    private static final long serialVersionUID = 4549530912609610230L;

    private String templateId;
    /**
     * The default applies only to the no-argument constructor; the other constructors copy
     * whatever is passed, including null.
     */
    private EncodingConvertType encodingConvertType = EncodingConvertType.ENCODING_FROM_MESSAGE;

    public TemplateReqDesc() {
        // empty ctor
    }

    /**
     * Initialize object with requied values.
     * @param templateId Template identifier.
     * @param encodingConvertType Encoding convert type.
     */
    public TemplateReqDesc(String templateId, EncodingConvertType encodingConvertType) {
        this.templateId = templateId;
        this.encodingConvertType = encodingConvertType;
    }

    /**
     * Copy ctor.
     * @param oth Other object.
     */
    public TemplateReqDesc(TemplateReqDesc oth) {
        // A shallow copy: both fields are immutable references, so sharing them is enough.
        this.templateId = oth.getTemplateId();
        this.encodingConvertType = oth.getEncodingConvertType();
    }

    @Override
    public TemplateReqDesc clone() throws CloneNotSupportedException {
        // Clone never fails here; the checked exception is declared only by the interface
        // contract.
        return new TemplateReqDesc(this);
    }

    /**
     * Get template identifier.
     * @return Template identifier or {@code null} if not set.
     */
    public String getTemplateId() {
        return templateId;
    }

    /**
     * Get encoding convert type.
     * @return Encoding convert type.
     */
    public EncodingConvertType getEncodingConvertType() {
        return encodingConvertType;
    }
}
