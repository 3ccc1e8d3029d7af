package msh.lib.base.cmdline;

import java.util.HashMap;

/**
 * Command line options by name.
 */
public class CommandLineArgs extends HashMap<String, String> {

	private static final long serialVersionUID = 2389455621739211436L;
}
