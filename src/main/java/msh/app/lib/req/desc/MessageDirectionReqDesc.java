/*
 * Describes a rule on the direction of a message, incoming by default, and shows the direction's
 * display name. Lombok generates the accessors, and equals/hashCode also include the superclass
 * state.
 */
package msh.app.lib.req.desc;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import msh.app.lib.AbstractDescDisplayable;
import msh.app.lib.MessageDirection;
import msh.app.lib.req.iface.IReqDesc;
import msh.lib.base.iface.IContext;

@NoArgsConstructor
@AllArgsConstructor
@Data
@EqualsAndHashCode(callSuper = true)
public class MessageDirectionReqDesc extends AbstractDescDisplayable implements IReqDesc {
	private static final long serialVersionUID = 1L;
	private MessageDirection messageDirection = MessageDirection.INCOMING;

	/**
	 * Only the direction is copied. The implicit super() call gives the inherited state its
	 * defaults.
	 */
	public MessageDirectionReqDesc(MessageDirectionReqDesc oth) {
		this.messageDirection = oth.getMessageDirection();
	}

	@Override
	public String getDisplayName() {
		return "Message Direction";
	}

	@Override
	public String getDisplayValue(IContext data) {
		return messageDirection.getDisplayName();
	}

	@Override
	public int compareTo(IReqDesc o) {
		// Descriptors of any other kind rank as equal, so only direction descriptors are ordered
		// against each other.
		if (!(o instanceof MessageDirectionReqDesc))
			return 0;
		// Enum compareTo follows the declaration order of MessageDirection.
		return this.messageDirection.compareTo(((MessageDirectionReqDesc) o).getMessageDirection());
	}

	@Override
	public IReqDesc clone() throws CloneNotSupportedException {
		return new MessageDirectionReqDesc(this);
	}

}
