/*
 * Marks a parameter whose key text is emitted verbatim, unquoted and unescaped.
 */
package com.zebra.smb.sdk.slip;

public class PreformattedParam extends ZsbMessageParam{

	public PreformattedParam(String key) {
		super(key);
	}

}
