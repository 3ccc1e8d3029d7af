package msh.app.lib.directoryservice;

import java.io.Serializable;

/**
 * Result of a directory connection test operation.
 * 
 * @param success Whether the connection test was successful
 * @param message Human-readable message describing the result
 */
public record DirectoryConnectionResult(boolean success, String message) implements Serializable {

	/**
	 * Creates a successful result with a success message.
	 * 
	 * @param message the success message
	 * @return successful DirectoryConnectionResult
	 */
	public static DirectoryConnectionResult success(String message) {
		// Message is stored as given and may be null.
		return new DirectoryConnectionResult(true, message);
	}

	/**
	 * Creates a failed result with an error message.
	 * 
	 * @param message the error message
	 * @return failed DirectoryConnectionResult
	 */
	public static DirectoryConnectionResult failure(String message) {
		return new DirectoryConnectionResult(false, message);
	}
}
