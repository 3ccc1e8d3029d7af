/*
 * Immutable scheduler requirement made through Lombok's builder; @NonNull makes construction
 * reject a null flag, entry list or time zone.
 */
package msh.app.lib.req.desc;

import java.io.Serializable;
import java.util.List;

import lombok.Builder;
import lombok.NonNull;

/**
 * Description of scheduler requirement.
 */
@Builder
public record SchedulerReqDesc(@NonNull Boolean alwaysOn,
                               @NonNull List<TimeRangeReqDesc> customEntries,
                               @NonNull String timeZone) implements Serializable {
    private static final long serialVersionUID = 1L;
}
