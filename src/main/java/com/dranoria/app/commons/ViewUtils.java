/*
 * Declares an empty utility class with no members.
 */
package com.dranoria.app.commons;

public class ViewUtils {
}
