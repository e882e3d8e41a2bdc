/*
 * Holds one follower count as a string, read and written through plain accessors.
 */
package com.qualarel.entity;

/**
 * 
 * 关注粉丝　
 * 
 */
public class FollowerEntity {

	private String followerSize;

	public String getFollowerSize() {
		return followerSize;
	}

	public void setFollowerSize(String followerSize) {
		this.followerSize = followerSize;
	}

}
