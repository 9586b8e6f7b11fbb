/*
 * Holds the fields sent when editing one's own profile: about-me text, signature, gender and an
 * optional new avatar path.
 */
package net.belritec.t.data.param;

/**
 * 修改个人资料的参数，author为新头像的本地路径(可为null)
 */
public class ProfileParam {
	public String aboutme;
	public String signature;
	public String gender;
	public String author;

	public ProfileParam(String aboutme, String signature, String gender, String author) {
		this.aboutme = aboutme;
		this.signature = signature;
		this.gender = gender;
		this.author = author;
	}
}
