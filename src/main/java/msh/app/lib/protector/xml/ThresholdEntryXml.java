package msh.app.lib.protector.xml;

import java.util.Deque;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import msh.lib.base.IntervalUnitType;

/**
 * XML form of one threshold entry: its id, window and the times of its hits.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ThresholdEntryXml
{
    private String id;
    private Integer count;
    private IntervalUnitType intervalUnitType;
    private Deque<Long> values;
}
