/*
 * Holds one id's tracked values in a deque, with count and interval unit settable so a later
 * threshold can replace them; instances come from the Lombok builder.
 */
package msh.app.lib.protector.dto;

import java.util.Deque;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import msh.lib.base.IntervalUnitType;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Builder
@Getter
public class ThresholdEntry
{
    private String id;
    @Setter
    private Integer count;
    @Setter
    private IntervalUnitType intervalUnitType;
    private Deque<Long> values;
}
