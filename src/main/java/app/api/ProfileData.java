/*
 * Mutable holder of a user's profile fields, read and written directly; level starts at 0.
 */
package app.api;

/**
 * 用户数据
 * 
 */
public class ProfileData {

	public String name;
	public String avatarUrl;
	public String signature;
	public int status;
	public int gender;
	public String email;
	public String region;
	public String birthday;
	public int level = 0;
	public String extra;
	
}
