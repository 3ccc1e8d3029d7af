/*
 * Maps a class to its help link; adds nothing to HashMap.
 */
package msh.app.lib.ui.wizard;

import java.util.HashMap;

import msh.lib.ui.onlinehelp.OnlineHelpUrl;

public class OnlineHelpUrlsConditionsPack extends HashMap<Class<?>, OnlineHelpUrl> {

}
