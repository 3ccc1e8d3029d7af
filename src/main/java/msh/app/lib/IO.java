/*
 * Holds named path and file-name constants for the application, each set once from
 * GuidHelper.random() when the class is first initialised and then fixed while it stays loaded.
 */
package msh.app.lib;

import msh.lib.base.helpers.GuidHelper;

public class IO {

    public static final String DIRPATH_BIN = GuidHelper.random();

    public static final String FILENAME_SETTINGS = GuidHelper.random();
    public static final String FILENAME_LICENSE = GuidHelper.random();

    public static final String DIRPATH_TEMPLATES = GuidHelper.random();

    public static final String DIRPATH_ATTACHMENTS = GuidHelper.random();

    public static final String DIRPATH_MISC = GuidHelper.random();

    public static final String FILENAME_THRESHOLD = GuidHelper.random();

}
