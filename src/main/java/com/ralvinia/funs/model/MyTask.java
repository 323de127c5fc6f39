/*
 * Plain holder for one task entry: current progress, a finished flag, the reward count and kind,
 * the target value and the task type. Each value is kept as a String behind a getter and setter,
 * with no checks or conversion.
 */
package com.ralvinia.funs.model;

/**
 * 我的任务
 */
public class MyTask {

	/**
	 * Progress and target are both Strings, so any numeric comparison between them must parse them
	 * first; nothing here makes sure they hold digits.
	 */
	private String currentNum;// 当前进度
	private String finishedFlag;// 完成标识
	private String rewardNum;// 奖励个数
	private String rewardType;// 奖励种类
	private String totalNum;// 完成目标值
	private String typeName;// 任务类型

	public String getCurrentNum() {
		return currentNum;
	}

	public void setCurrentNum(String currentNum) {
		this.currentNum = currentNum;
	}

	public String getFinishedFlag() {
		return finishedFlag;
	}

	public void setFinishedFlag(String finishedFlag) {
		this.finishedFlag = finishedFlag;
	}

	public String getRewardNum() {
		return rewardNum;
	}

	public void setRewardNum(String rewardNum) {
		this.rewardNum = rewardNum;
	}

	public String getRewardType() {
		return rewardType;
	}

	public void setRewardType(String rewardType) {
		this.rewardType = rewardType;
	}

	public String getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(String totalNum) {
		this.totalNum = totalNum;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

}
