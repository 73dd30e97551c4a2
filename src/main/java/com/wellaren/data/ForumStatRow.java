/*
 * A plain label and value pair with no behaviour of its own.
 */
package com.wellaren.data;

public final class ForumStatRow {
	public String label;
	public String value;
}
