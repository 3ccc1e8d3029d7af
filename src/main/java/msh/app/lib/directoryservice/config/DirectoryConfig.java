/*
 * Serializable base for directory settings: each subclass passes its fixed DirectoryServiceType up
 * and reports whether scheduled sync applies.
 */
package msh.app.lib.directoryservice.config;

import java.io.Serializable;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import msh.app.lib.directoryservice.DirectoryServiceType;

@Getter
@RequiredArgsConstructor
public abstract class DirectoryConfig implements Serializable {
	private static final long serialVersionUID = 1L;

	private final DirectoryServiceType type;

	public abstract boolean isScheduledSyncSupported();
}
