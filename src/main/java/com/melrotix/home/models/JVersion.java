/*
 * Describes an available version by number, tips, download address and a mustUpgrade flag. The
 * no-argument constructor gives empty strings and zero, and the other sets all four fields.
 */
package com.melrotix.home.models;

public class JVersion {
	public String version;
	public String upgradeTips;
	public String downloadUrl;
	public int mustUpgrade;
	
	public JVersion(){
		version = "";
		upgradeTips = "";
		downloadUrl = "";
		mustUpgrade = 0;
	}
	
	public JVersion(String ver, String tips, String url, int must){
		version = ver;
		upgradeTips = tips;
		downloadUrl = url;
		mustUpgrade = must;
	}
}
