/*
 * Describes an app version with its version string, tips, download location and a mustUpgrade
 * integer.
 */
package net.belritec.t.models;

public class JVersion {
	public String version;
	public String upgradeTips;
	public String downloadUrl;
	public int mustUpgrade;
	
	/**
	 * Uses empty strings and zero instead of null, so fields can be read without null checks.
	 */
	public JVersion(){
		this.version = "";
		this.upgradeTips = "";
		this.downloadUrl = "";
		this.mustUpgrade = 0;
	}
	
	public JVersion(String getVersion,String getUpgradeTips,String getDownloadUrl,int getMustUpgrade){
		this.version = getVersion;
		this.upgradeTips = getUpgradeTips;
		this.downloadUrl = getDownloadUrl;
		this.mustUpgrade = getMustUpgrade;
	}
}
