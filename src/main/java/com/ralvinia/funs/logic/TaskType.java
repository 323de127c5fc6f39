package com.ralvinia.funs.logic;

/**
 * Named int codes, one per task or result, that callers compare against to tell requests apart.
 * Values are grouped in bands by feature: 1 for a test task, 101–110 login, 201–203 group lists,
 * 301–329 single-group actions, 401–410 topics, 501–506 hot and new lists, 601–605 user pages and
 * 701–704 recharge. As static final ints they are compile-time constants inlined into the code
 * that uses them, so changing a value means rebuilding that code. Every value here is distinct,
 * which a switch over them requires.
 */
public class TaskType {
	/************************************* logic begin ****************************************/

	public final static int TS_TEST = 1;

	/************************************* logic end ****************************************/

	/************************************* login begin ****************************************/

	// 查询用户ID
	public final static int TS_LOGIN_USERID_FOUND = 101;
	// 登录取消
	public final static int TS_LOGIN_CANCEL = 103;
	// 登录失败
	public final static int TS_LOGIN_ERROR = 104;
	// 登录成功
	public final static int TS_LOGIN_COMPLETE = 105;
	// QQ登录
	public final static int TS_LOGIN_QQ = 106;
	// 快捷方式登录
	public final static int TS_LOGIN = 107;
	// 发送验证码
	public final static int TS_LOGIN_GET_PHONE_CODE = 108;
	// 快捷方式注册
	public final static int TS_LOGIN_REGISTER = 109;
	// 提交完成重置密码
	public final static int TS_LOGIN_BUILDING = 110;
	/************************************* login end ****************************************/

	/************************************* dog begin *******************************************/
	// 狗友会
	public final static int TS_GROUP_LIST_GET = 201;
	/**
	 * The group-list codes sit at 201–203, apart from the 3xx single-group codes, so both ranges
	 * can grow without overlapping.
	 */
	public final static int TS_GROUP_LIST_CREATE = 202;
	public final static int TS_GROUP_LIST_SEAR = 203;
	/**
	 * Single-group codes start at 301, but 302 is not assigned, so the codes are not contiguous
	 * and must not be computed by adding an offset to 301.
	 */
	public final static int TS_GROUP_GET = 301;
	public final static int TS_GROUP_HEAD = 303;
	public final static int TS_GROUP_JOIN = 304;
	public final static int TS_GROUP_GET_SECOND = 305;
	public final static int TS_GROUP_CREATE_INFOTOPIC = 306;
	public final static int TS_GROUP_SEAR = 307;
	public final static int TS_GROUP_EDIT_INFOTOPIC = 308;
	public final static int TS_GROUP_CREATE_VOTE = 309;
	public final static int TS_GROUP_EDIT_VOTE = 310;
	public final static int TS_GROUP_EXIT = 311;
	public final static int TS_GROUP_GET_GROUP_LEVEL = 312;
	public final static int TS_GROUP_UPDATE_GROUP_LEVEL = 313;
	/**
	 * The codes from 314 to 321 continue the same band; a new code takes the next free number
	 * above the highest in use, 329, so that it stays unique.
	 */
	public final static int TS_GROUP_DELETED_TOPIC_CONTENT = 314;
	public final static int TS_GROUP_TOPIC_RECOVERY = 315;
	public final static int TS_GROUP_GET_BLACK = 316;
	public final static int TS_GROUP_CHANGE_MEMBER_BLOCK_STATUS = 317;
	public final static int TS_GROUP_GET_REPORTED = 318;
	public final static int TS_GROUP_SHIELD_REPLY_CONTENT = 319;
	public final static int TS_GROUP_REPORT_COMMUSER = 320;
	public final static int TS_GROUP_SHIELD_GROUP_MEMBER = 321;
	//鲜事管理相关接口
	public final static int TS_GROUP_GET_DUTY = 322;
	/**
	 * Codes 322–329 follow the earlier group codes, and the band still has room for 330 to 400
	 * before reaching the topic codes at 401.
	 */
	public final static int TS_GROUP_GET_DUTY_DETAILS = 323;
	public final static int TS_GROUP_ADD_DUTY = 324;
	public final static int TS_GROUP_EDIT_DUTY = 325;
	public final static int TS_GROUP_GET_DUTY_USER = 326;
	public final static int TS_GROUP_FIRE_DUTY_USER = 327;
	public final static int TS_GROUP_APPOINT_DUTY_USER = 328;
	public final static int TS_GROUP_SEAR_USER = 329;


	/************************************* dog end *********************************************/

	/************************************* topic begin ****************************************/
	// 主题列表
	public final static int TS_TOPIC_GET = 401;
	// 收藏
	public final static int TS_TOPIC_FAVOURITE = 402;
	// 主题删除
	public final static int TS_TOPIC_DELETE = 403;
	// 回复发表
	public final static int TS_TOPIC_ADD_REPLY = 404;
	// 评论发表
	public final static int TS_TOPIC_ADD_COMMENT = 405;
	// 点赞点踩
	public final static int TS_TOPIC_GOOD = 406;
	// 投票明细
	public final static int TS_TOPIC_GET_VOTE = 407;
	// 投票
	public final static int TS_TOPIC_VOTE = 408;
	// 回帖点赞投票
	public final static int TS_TOPIC_ADD_REPLY_VOTE = 409;
	// 回复点赞投票
	public final static int TS_TOPIC_ADD_COMMENT_VOTE = 410;
	/************************************* topic end ****************************************/

	/************************************* new,hot begin ****************************************/
	// 领养热门
	public final static int TS_INTELLIGENCE_HOT = 501;
	// 领养最新
	public final static int TS_INTELLIGENCE_NEW = 502;
	// 主题热门
	public final static int TS_TOPIC_HOT = 503;
	// 主题最新
	public final static int TS_TOPIC_NEW = 504;
	// 狗狗投票热门
	public final static int TS_TOPIC_VOTE_HOT = 505;
	// 狗狗投票最新
	public final static int TS_TOPIC_VOTE_NEW = 506;
	/************************************* new,hot end ****************************************/

	/************************************* User begin ****************************************/
	// 我的贡献
	public final static int TS_USER_CONTRIBUTION = 601;
	// 我的收藏
	public final static int TS_USER_COLLECT = 602;
	// 我的发表
	public final static int TS_USER_PUBLISH = 603;
	//个人信息
	public final static int TS_USER_INFO = 604;
	//个人信息更改
	public final static int TS_USER_UPDATE = 605;
	/************************************* User end ****************************************/
	
	/************************************* Recharge begin ****************************************/
	public final static int TS_RECHARGE_GET = 701;
	/**
	 * 702 and 703 follow 701 in the recharge band, with 704 after them; each value must stay
	 * distinct so that a handler can route them separately.
	 */
	public final static int TS_RECHARGE_PAY = 702;
	public final static int TS_RECHARGE_PAYEND = 703;
	/**充值金币**/
	public final static int TS_RECHARGE_GOLD = 704;
	/************************************* Recharge end ****************************************/
}
