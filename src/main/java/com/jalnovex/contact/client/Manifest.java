/*
 * Holds one permission name constant, C2D_MESSAGE, inside a nested permission class.
 */
package com.jalnovex.contact.client;

public final class Manifest
{
	public static final class permission
	{
		public static final String C2D_MESSAGE = "com.jalnovex.contact.ntk52hih91zzmwu.permission.C2D_MESSAGE";
	}
}
