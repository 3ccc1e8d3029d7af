/*
 * Describes a requirement on message type, holding one final MessageType that defaults to NEW.
 * Lombok's @Getter generates its accessor. clone builds a new instance through the copy
 * constructor, and ordering delegates to MessageType's own compareTo.
 */
package msh.app.lib.req.desc;

import lombok.Getter;

import msh.app.lib.AbstractDescDisplayable;
import msh.app.lib.MessageType;
import msh.app.lib.req.iface.IReqDesc;
import msh.lib.base.iface.IContext;

@Getter
public class MessageTypeReqDesc extends AbstractDescDisplayable implements IReqDesc {

    private static final long serialVersionUID = 1L;

    private final MessageType messageType;

    /**
     * Default constructor.
     */
    public MessageTypeReqDesc() {
        this(MessageType.NEW);
    }

    /**
     * Copy ctor.
     * @param oth Other object.
     */
    public MessageTypeReqDesc(MessageTypeReqDesc oth) {
        // The copy shares the same MessageType value, since the field is read directly and never
        // changed after construction.
        this(oth.messageType);
    }

    /**
     * Initialize object with message type specified.
     * @param messageType Message type.
     */
    public MessageTypeReqDesc(MessageType messageType) {
        this.messageType = messageType;
    }

    @Override
    public int compareTo(IReqDesc oth) {
        // Only another MessageTypeReqDesc is ordered; any other description kind yields 0.
        if (oth instanceof MessageTypeReqDesc) {
            var otherDesc = (MessageTypeReqDesc) oth;
            return messageType.compareTo(otherDesc.messageType);
        }

        return 0;
    }

    @Override
    public IReqDesc clone() throws CloneNotSupportedException {
        return new MessageTypeReqDesc(this);
    }

    @Override
    public String getDisplayName() {
        return "Message Type";
    }

    @Override
    public String getDisplayValue(IContext context) {
        return messageType.toString();
    }
}
