/*
 * Holds one event as the server sends it, with every value kept as a string. Numeric values such
 * as joinCount can be read with StringUtils.toInt, which gives 0 for empty or non-numeric text.
 */
package com.ralvinia.funs.model;

/**
 * 活动
 */
public class Activities {

	/**
	 * When passed to ImageUtils, a value that does not start with http is used unchanged.
	 */
	private String shortCut;// 图片
	private String title;// 标题
	private String startedFlag;// 开始标识, < 0 未开始
	/**
	 * Once parsed, the count can go through StringUtils.formatNum, which shows 12345 as 1.2万.
	 */
	private String joinCount;// 参加人数
	private String endFlag;// 结束标识, > 0 已结束
	private String eventId;// 活动id
	private String createdOn;// 创建时间

	public String getShortCut() {
		return shortCut;
	}

	public void setShortCut(String shortCut) {
		this.shortCut = shortCut;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStartedFlag() {
		return startedFlag;
	}

	public void setStartedFlag(String startedFlag) {
		this.startedFlag = startedFlag;
	}

	public String getJoinCount() {
		return joinCount;
	}

	public void setJoinCount(String joinCount) {
		this.joinCount = joinCount;
	}

	public String getEndFlag() {
		return endFlag;
	}

	public void setEndFlag(String endFlag) {
		this.endFlag = endFlag;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}
}
