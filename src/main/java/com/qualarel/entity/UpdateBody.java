/*
 * Update-check reply: the newest version string and the download address, plus the status code.
 */
package com.qualarel.entity;

/**
 * 版本更新
 */
public class UpdateBody extends NothingBody {
	private String version;// 最新版本号
	private String download;// 下载地址

	public String getVersion() {
		return version;
	}

	public String getDownload() {
		return download;
	}

}
