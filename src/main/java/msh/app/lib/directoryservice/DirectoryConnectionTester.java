/*
 * Single-method contract that checks a directory configuration and reports the outcome.
 */
package msh.app.lib.directoryservice;

import msh.app.lib.directoryservice.config.DirectoryConfig;

@FunctionalInterface
public interface DirectoryConnectionTester {
	DirectoryConnectionResult test(DirectoryConfig config);
}
