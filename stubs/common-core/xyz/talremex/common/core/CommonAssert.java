/*
 * Stand-in for CommonAssert of the maker's common library (xyz.talremex.common.core), which no
 * registry serves. Only the members this starter calls; each hands on to Spring's Assert.
 */
package xyz.talremex.common.core;

import org.springframework.util.Assert;

/**
 * Argument checks that fail with an IllegalArgumentException carrying the caller's message.
 */
public final class CommonAssert {

	private CommonAssert() {
	}

	public static void hasText(String text, String message) {
		Assert.hasText(text, message);
	}

	public static void notNull(Object object, String message) {
		Assert.notNull(object, message);
	}

}
