package msh.lib.base;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * A key with its value.
 */
@Getter
@RequiredArgsConstructor
public class KeyValuePair {

	private final String key;
	private final String value;
}
