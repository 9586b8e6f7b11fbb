/*
 * Holds a single total count, zero until set.
 */
package com.melrotix.home.models;

public class NewTopic {
	public int total;
	public NewTopic() {
		total = 0;
    }
}
