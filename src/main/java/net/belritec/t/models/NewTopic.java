/*
 * Holds a single total count, zero until set.
 */
package net.belritec.t.models;

public class NewTopic {
	public int total = 0;
}
