package msh.lib.base.helpers;

import org.apache.commons.lang3.builder.RecursiveToStringStyle;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

import lombok.experimental.UtilityClass;

/**
 * Reflection based helpers.
 */
@UtilityClass
public class ReflectHelper {

    /**
     * The object's fields, and those of the objects they hold, as text.
     */
    public static String toStringRecursive(Object object) {
        return ReflectionToStringBuilder.toString(object, new RecursiveToStringStyle());
    }
}
