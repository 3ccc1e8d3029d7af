/*
 * Turns a UserAttributes instance into a flat list of twenty-five UserAttributeVariable entries.
 * Most entries are keyed by their UserAttributeType placeholder. The photo value appears twice:
 * once under the photo placeholder, which renders an img tag, and once under photoData, which
 * renders the bare data URI. A null input yields an empty list.
 */
package msh.app.lib.variables.userattributes;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.experimental.UtilityClass;

import msh.app.lib.userattributes.UserAttributeType;
import msh.app.lib.userattributes.UserAttributes;
import msh.app.lib.variables.iface.IVariable;

@UtilityClass
public final class UserAttributeVariablesBuilder {

    /**
     * Returns a new ArrayList on every call, so callers can add to it or pass it to
     * AbstractVariable.add. Attribute values may be null, and UserAttributeVariable renders a null
     * value as an empty string.
     */
    public static List<IVariable> from(UserAttributes userAttributes) {
        var result = new ArrayList<IVariable>();
        // A null input gives an empty list rather than null, so callers can always iterate the
        // result.
        if (Objects.isNull(userAttributes)) {
            return result;
        }

        // List order is the order in which an AbstractVariable holding these entries tries them.
        // If two placeholders could match the same segment, the earlier entry wins.
        result.add(new UserAttributeVariable(UserAttributeType.ID.getPlaceholder(), userAttributes.id()));
        result.add(new UserAttributeVariable(UserAttributeType.MAIL.getPlaceholder(), userAttributes.email()));
        result.add(new UserAttributeVariable(UserAttributeType.FIRST_NAME.getPlaceholder(), userAttributes.firstName()));
        result.add(new UserAttributeVariable(UserAttributeType.LAST_NAME.getPlaceholder(), userAttributes.lastName()));
        result.add(new UserAttributeVariable(UserAttributeType.DISPLAY_NAME.getPlaceholder(), userAttributes.displayName()));
        result.add(new UserAttributeVariable(UserAttributeType.PHOTO.getPlaceholder(), userAttributes.photo()));
        // The photoData name is a constant of UserAttributeVariable rather than of
        // UserAttributeType, and it is paired with the same photo value as the previous entry.
        result.add(new UserAttributeVariable(UserAttributeVariable.PHOTO_DATA_PLACEHOLDER, userAttributes.photo()));
        result.add(new UserAttributeVariable(UserAttributeType.NOTES.getPlaceholder(), userAttributes.notes()));
        result.add(new UserAttributeVariable(UserAttributeType.PHONE_NUMBER.getPlaceholder(), userAttributes.phoneNumber()));
        result.add(new UserAttributeVariable(UserAttributeType.MOBILE_NUMBER.getPlaceholder(), userAttributes.mobileNumber()));
        result.add(new UserAttributeVariable(UserAttributeType.STREET_ADDRESS.getPlaceholder(), userAttributes.streetAddress()));
        result.add(new UserAttributeVariable(UserAttributeType.CITY.getPlaceholder(), userAttributes.city()));
        result.add(new UserAttributeVariable(UserAttributeType.POSTAL_CODE.getPlaceholder(), userAttributes.postalCode()));
        result.add(new UserAttributeVariable(UserAttributeType.COUNTRY.getPlaceholder(), userAttributes.country()));
        result.add(new UserAttributeVariable(UserAttributeType.JOB_TITLE.getPlaceholder(), userAttributes.jobTitle()));
        result.add(new UserAttributeVariable(UserAttributeType.DEPARTMENT.getPlaceholder(), userAttributes.department()));
        result.add(new UserAttributeVariable(UserAttributeType.COMPANY.getPlaceholder(), userAttributes.company()));
        result.add(new UserAttributeVariable(UserAttributeType.EMPLOYEE_ID.getPlaceholder(), userAttributes.employeeId()));
        result.add(new UserAttributeVariable(UserAttributeType.MIDDLE_INITIAL.getPlaceholder(), userAttributes.middleInitial()));
        result.add(new UserAttributeVariable(UserAttributeType.DESCRIPTION.getPlaceholder(), userAttributes.description()));
        result.add(new UserAttributeVariable(UserAttributeType.HOME_PHONE.getPlaceholder(), userAttributes.homePhone()));
        result.add(new UserAttributeVariable(UserAttributeType.PAGER.getPlaceholder(), userAttributes.pager()));
        result.add(new UserAttributeVariable(UserAttributeType.FAX_NUMBER.getPlaceholder(), userAttributes.faxNumber()));
        result.add(new UserAttributeVariable(UserAttributeType.OFFICE.getPlaceholder(), userAttributes.office()));
        // Every field the list covers is added unconditionally, so a missing attribute still
        // produces a variable that renders as empty.
        result.add(new UserAttributeVariable(UserAttributeType.STATE.getPlaceholder(), userAttributes.state()));

        return result;
    }
}
