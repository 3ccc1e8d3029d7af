package msh.app.lib.ui.panel.content.license;

import java.time.LocalDate;
import java.util.Optional;

import lombok.experimental.UtilityClass;

import msh.app.lib.license.iface.ILicense;
import msh.app.lib.license.iface.ILicenseValid;
import msh.lib.base.helpers.DateHelper;

/**
 * Utility class for formatting license display information.
 */
@UtilityClass
public class LicenseDisplayFormatter {

	/**
	 * Formats license type information with expiration status.
	 * @param license The license to format
	 * @return Formatted license type string
	 */
	public static String formatLicenseType(ILicense license) {
		// A missing license, or one without a type, yields "ERROR".
		return Optional.ofNullable(license).map(ILicense::getLicenseType)
				.map(type -> switch (type) {
					case DEMO -> "DEMO";
					case FULL -> "FULL";
					case TRIAL -> "TRIAL (%s)".formatted(licenseStatus(license));
					case FULL_EXPIRATION -> "FULL (%s)".formatted(licenseStatus(license));
				})
				.orElse("ERROR");
	}

	private String licenseStatus(ILicense license) {
		ILicenseValid licenseValid = license.getLicenseValid();
		// An invalid license shows only a red HTML marker, "expired" when the reason text contains
		// that word, otherwise "!".
		if (!licenseValid.getValue()) {
			String fontColorRedHtml = "<font color='red'>%s</font>";
			String status = null;
			if (licenseValid.getReason().contains("expired")) {
				status = "expired";
			} else {
				status = "!";
			}
			return fontColorRedHtml.formatted(status);
		}

		LocalDate expiryDate = license.getExpiryDate();
		LocalDate dateNow = LocalDate.now();
		String message = "";
		// Stays -1 when the expiry date is already past, so a valid but past-dated license still
		// reads "-1 days left".
		long days = -1;
		if (expiryDate != null) {
			if (dateNow.isBefore(expiryDate)) {
				days = DateHelper.daysBetween(dateNow, expiryDate);
			} else
				if (dateNow.isEqual(expiryDate)) {
					days = 0;
				}
			// For example, an expiry date three days ahead gives "3 days left", one day ahead
			// gives "1 day left", and today gives "last day".
			message = "%d days left";

			if (days == 1) {
				message = "%d day left";
			} else
				if (days == 0) {
					message = "last day";
				}

		}

		// With no expiry date the message is empty, so the caller's "(%s)" becomes "()".
		return message.formatted(days);
	}
}
