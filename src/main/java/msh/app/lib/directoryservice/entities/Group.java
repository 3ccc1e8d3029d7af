package msh.app.lib.directoryservice.entities;

import java.util.List;

/**
 * memberIds refer to member entries by their ids.
 */
public record Group(
		String id,
		String email,  // Email address
		String name,  // Display name
		List<String> memberIds) {
}
