package msh.lib.ui.onlinehelp;

import java.util.HashMap;
import java.util.Map;

import lombok.Generated;
import lombok.Setter;

public final class OnlineHelp {

	final static Map<OnlineHelpUrl, String> urls = new HashMap<>();
	
	@Setter
	static String fallbackUrl;
	
	public static String get(OnlineHelpUrl key) {
		return urls.getOrDefault(key, fallbackUrl);
	}
	
	public static void put(OnlineHelpUrl key, String value) {
		urls.put(key, value);
	}
	
	@Generated
	private OnlineHelp() {
		throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
	  }
}
