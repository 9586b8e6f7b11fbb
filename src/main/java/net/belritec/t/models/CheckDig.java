/*
 * Holds a dig count and an isdig flag, both starting at zero.
 */
package net.belritec.t.models;

public class CheckDig {
	public int digcounts = 0;
	public int isdig = 0;
}
