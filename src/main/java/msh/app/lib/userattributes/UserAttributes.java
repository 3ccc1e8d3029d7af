package msh.app.lib.userattributes;

import java.io.Serial;
import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import lombok.Builder;

/**
 * Immutable snapshot of a single user entry.
 *
 * <p>All textual attributes are exposed as nullable {@link String}s.</p>
 *
 * @param id            user id
 * @param email         canonical mail address
 * @param firstName     first name
 * @param lastName      last name
 * @param displayName   user's display name
 * @param notes         free-text notes attribute
 * @param phoneNumber   office phone number
 * @param mobileNumber  mobile phone number
 * @param streetAddress street address line
 * @param city          city / locality attribute
 * @param postalCode    postal code
 * @param country       country
 * @param jobTitle      job title
 * @param department    department
 * @param company       company
 * @param employeeId    employee id
 * @param middleInitial middle initial
 * @param description   description attribute
 * @param homePhone     home phone number
 * @param pager         pager number
 * @param faxNumber     fax number
 * @param office        office attribute
 * @param state         state / province / region
 * @param aliases       list of alternate email addresses
 * @param photo         photo
 */
@Builder
public record UserAttributes(String id, String email, String firstName, String lastName,
                             String displayName, String notes, String phoneNumber,
                             String mobileNumber, String streetAddress, String city,
                             String postalCode,
                             String country, String jobTitle, String department,
                             String company, String employeeId, String middleInitial,
                             String description,
                             String homePhone, String pager, String faxNumber,
                             String office, String state,
                             List<String> aliases, String photo) implements Serializable {

    /**
     * Fixed serial version keeps serialized instances readable while the components are unchanged.
     */
    @Serial
    private static final long serialVersionUID = 1L;

    /**
     * Compact constructor that enforces non-null, defensively-copied aliases.
     */
    public UserAttributes {
        // Aliases are never null and cannot be modified afterwards, so callers can stream them
        // without a null check.
        aliases = Objects.isNull(aliases) ? List.of() : List.copyOf(aliases);
    }
}
