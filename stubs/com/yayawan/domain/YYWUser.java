// Stand-in for the game channel SDK's signed-in user: the values that MainActivity.setUserInfo reads.
package com.yayawan.domain;

public class YYWUser {
	public String uid;
	public String userName;
	public String token;
}
