/*
 * Holds fixed integer resource identifiers, grouped into a drawable holder and a string holder,
 * for code in this package to use.
 */
package com.draratro.evc.app.launcher.service;

public final class AppResourceIds {
	public static final class DrawableIds {
		public static final int /*resource*/ notification_icon = 0x7f070114;
	}

	public static final class StringIds {
		public static final int /*resource*/ DispReadKey = 0x7f0d0028;
		public static final int /*resource*/ EulaAgreementDefault = 0x7f0d002a;
		public static final int /*resource*/ EulaAgreementKey = 0x7f0d002b;
		public static final int /*resource*/ TandemLinkVersionError = 0x7f0d00ac;

	}
}
