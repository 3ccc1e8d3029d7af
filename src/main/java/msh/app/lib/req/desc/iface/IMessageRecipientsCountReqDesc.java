package msh.app.lib.req.desc.iface;

import java.util.List;

import msh.app.lib.ComparisonType;
import msh.app.lib.ParticipantType;
import msh.app.lib.req.iface.IReqDesc;

/**
 * Condition on the number of recipients in the chosen fields.
 */
public interface IMessageRecipientsCountReqDesc extends IReqDesc {

    int getCount();

    ComparisonType getCmpType();

    List<ParticipantType> getParticipantTypes();
}
