/*
 * Holds a dig count and an isdig flag, both starting at zero.
 */
package com.melrotix.home.models;

public class CheckDig {
	public int digcounts;
	public int isdig;
	
	public CheckDig() {
		digcounts = 0;
		isdig = 0;
    }
}
