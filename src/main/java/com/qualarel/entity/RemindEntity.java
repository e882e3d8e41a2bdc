package com.qualarel.entity;

import java.util.List;

/**
 * Response wrapper holding a status code, a list of ImageTextEntity items and a list of
 * FollowerEntity records, the same first three fields that TaskEntity carries.
 */
public class RemindEntity {
    private String statusCode;
    private List<ImageTextEntity> imgText;
    private List<FollowerEntity> follower;
    
    
	public String getStatusCode() {
		return statusCode;
	}
	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}
	
	public List<ImageTextEntity> getImgText() {
		return imgText;
	}
	public void setImgText(List<ImageTextEntity> imgText) {
		this.imgText = imgText;
	}
	
	public List<FollowerEntity> getFollower() {
		return follower;
	}
	public void setFollower(List<FollowerEntity> follower) {
		this.follower = follower;
	}
	/**
	 * Expands both lists through their elements' toString; FollowerEntity has no override, so
	 * followers print as the default class-and-hash form.
	 */
	@Override
	public String toString() {
		return "RemindEntity [statusCode=" + statusCode + ", imgText=" + imgText + ", follower=" + follower + "]";
	}
    
    
}
