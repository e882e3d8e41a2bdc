/*
 * Task response wrapper: a status code plus four lists, of image-text items, follower records,
 * custom-service entries and reception entries held under cutover, each with plain accessors. It
 * has no toString override, unlike RemindEntity, so printing it shows only the default
 * class-and-hash form.
 */
package com.qualarel.entity;

import java.util.List;

/**
 * 
 * 任务　
 * 
 */
public class TaskEntity {

	private String statusCode;
	private List<ImageTextEntity> imgText;
	private List<FollowerEntity> follower;
	private List<CustomEntity> customService;
	/**
	 * Typed as a list of ReceptionEntity but named cutover; its getter and setter keep that name.
	 */
	private List<ReceptionEntity> cutover;
	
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
	
	public List<CustomEntity> getCustomService() {
		return customService;
	}
	public void setCustomService(List<CustomEntity> customService) {
		this.customService = customService;
	}
	
	public List<ReceptionEntity> getCutover() {
		return cutover;
	}
	public void setCutover(List<ReceptionEntity> cutover) {
		this.cutover = cutover;
	}
	
	
}
