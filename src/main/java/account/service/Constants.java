/*
 * Holds a public static, non-final version string that any code can reassign.
 */
package account.service;

public class Constants {
	public static String VERSION = "0008";
}
