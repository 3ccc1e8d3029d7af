package msh.app.lib.directoryservice.entities;

import lombok.Builder;

/**
 * Represents a user in the directory service.
 */
@Builder
public record User(
		String id,
		String email,
		String firstName,
		String lastName,
		String displayName,
		String notes,
		String phoneNumber,
		String mobileNumber,
		String streetAddress,
		String city,
		String postalCode,
		String country,
		String jobTitle,
		String department,
		String company,
		String employeeId,
		String middleInitial,
		String description,
		String homePhone,
		String pager,
		String faxNumber,
		String office,
		String state,
		String photo) {
}
