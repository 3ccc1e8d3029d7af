package msh.app.lib.userattributes;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Catalogue of user attribute placeholders.
 *
 * <p>Each constant carries the placeholder name of the attribute.</p>
 */
@Getter
@RequiredArgsConstructor
public enum UserAttributeType {

    /**
     * User id.
     */
    ID("id"),
    /**
     * Canonical mail address.
     */
    MAIL("mail"),
    /**
     * First name.
     */
    FIRST_NAME("firstName"),
    /**
     * Last name.
     */
    LAST_NAME("lastName"),
    /**
     * Display name.
     */
    DISPLAY_NAME("displayName"),
    /**
     * Free-text notes attribute.
     */
    NOTES("notes"),
    /**
     * Office phone number.
     */
    PHONE_NUMBER("phoneNumber"),
    /**
     * Mobile phone number.
     */
    MOBILE_NUMBER("mobileNumber"),
    /**
     * Street address line.
     */
    STREET_ADDRESS("streetAddress"),
    /**
     * City / locality.
     */
    CITY("city"),
    /**
     * Postal code.
     */
    POSTAL_CODE("postalCode"),
    /**
     * Country.
     */
    COUNTRY("country"),
    /**
     * Job title.
     */
    JOB_TITLE("jobTitle"),
    /**
     * Department.
     */
    DEPARTMENT("department"),
    /**
     * Company.
     */
    COMPANY("company"),
    /**
     * Employee id.
     */
    EMPLOYEE_ID("employeeId"),
    /**
     * Middle initial.
     */
    MIDDLE_INITIAL("middleInitial"),
    /**
     * Description attribute.
     */
    DESCRIPTION("description"),
    /**
     * Home phone number.
     */
    HOME_PHONE("homePhone"),
    /**
     * Pager number.
     */
    PAGER("pager"),
    /**
     * Fax number.
     */
    FAX_NUMBER("faxNumber"),
    /**
     * Office location.
     */
    OFFICE("office"),
    /**
     * State / province / region.
     */
    STATE("state"),
    /**
     * Photo.
     */
    PHOTO("photo");

    /**
     * Placeholder name used for this attribute, one per constant.
     */
    private final String placeholder;
}
