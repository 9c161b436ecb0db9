/*
 * Holds app-wide static state that other code sets and reads: the signed-in user's name, ID and
 * data model, screen metrics, SharedPreferences handles and the current sticker data. It also
 * holds server endpoint strings built onto one API base, share texts, page tag strings and the
 * filter catalogue. A static initializer pairs each filter display name with its preview drawable
 * and FilterType by index. Nested classes group request action path segments and log switches.
 */
package com.fennonia.paixin.Util;

import android.content.SharedPreferences;

import com.fennonia.paixin.R;
import com.fennonia.paixin.model_data.StickerItemDataModel;
import com.fennonia.paixin.model_data.UserDataModel;

public class GlobalVariables {

	/**
	 * 应用程序全局变量
	 */
	public static FilterLink[] filterLinks;
	/**
	 * These fields are plain mutable statics with no locking, and they stay null until other code
	 * assigns them.
	 */
	public static StickerItemDataModel stickerData = null;
	public static String MyUsername = null;
	public static String MyPaixinID = null;

	/**
	 * Sets only the two strings and leaves MyData as it was.
	 */
	public static void setMyUsernameAndPaixinID(String myUsername,
			String myPaixinID) {
		MyUsername = myUsername;
		MyPaixinID = myPaixinID;
	}

	/**
	 * Also stores the whole model, whose fields are read directly, so userData must not be null.
	 */
	public static void setMyUsernameAndPaixinID(UserDataModel userData) {
		MyData = userData;
		MyUsername = userData.username;
		MyPaixinID = userData.paixinID;
	}

	/**
	 * Not set by either setter here; it is left to other code.
	 */
	public static String MyAvatarUrl;
	public static UserDataModel MyData;
	// 网络访问后台
	public static final String PxUrlBase = "http://px.appsite.example/";
	/**
	 * Every endpoint below is built from this, so changing PxUrlBase moves all API constants
	 * together.
	 */
	public static final String APIBase = PxUrlBase + "api/";
	// 拍信官网
	public static String PXWebsite = "http://www.appsite.example/paixin";
	public static final String ReportUrl = APIBase + "expose";
	public static final String LoginUrl = APIBase + "login";
	public static final String LogoutUrl = APIBase + "logout";
	public static final String SendPhoneCode = APIBase + "regcode";
	// 上传头像
	public static final String UploadAvatar = APIBase + "user_avatar";
	/**
	 * Constants ending in "=" expect the caller to append a value; for example, GroupJoin + "12"
	 * sends gid=12.
	 */
	public static final String GroupJoin = APIBase + "group_join?gid=";
	public static final String GroupExit = APIBase + "group_exit?gid=";
	// 修改用户信息
	public static final String ModifyUserInfoUrl = APIBase + "user_chinf";
	// 修改密码
	public static final String ModifyPasswordUrl = APIBase + "user_chpwd";
	// 取得所有动态频道数据的URL
	public static final String getDiscoverChannelsUrl = APIBase + "channel_list";
	// 取得推荐频道数据的URL
	public static final String getDiscoverRecommendUrl = APIBase
			+ "channel_recommend";
	/**
	 * Same channel_list endpoint as getDiscoverChannelsUrl, narrowed with a fixed type parameter.
	 */
	public static final String getDiscoverStarsUrl = APIBase
			+ "channel_list?type=4";
	// 取得附近的用户数据需要的URL
	public static final String GetUsersNearbyUrl = APIBase + "user_nearby_v2";
	// 反馈url
	public static final String Feedback = APIBase + "feedback";
	// 取得用户数据需要的URL
	public static final String GetUserDataUrl = APIBase + "user_v2?id=";
	// 取得群组成员需要的URL
	public static final String CommunityMembers = APIBase + "group_user_list?gid=";
	// 搜寻用户数据需要的URL
	public static final String SearchUserByIdxUrl = APIBase + "user_v2?idx=";
	/**
	 * Builds the same string as GetUserDataUrl, so both names reach the same endpoint.
	 */
	public static final String SearchUserByUsernameUrl = APIBase
			+ "user_v2?id=";
	public static final String SearchUrl = APIBase + "search";
	/**
	 * The search text is appended as-is after search_string=, so the caller must encode it for a
	 * query string.
	 */
	public static final String SearchPhotoUrl = APIBase
			+ "search?search_type=photo&search_string=";
	// 取得圈子详情的URL
	public static final String GroupDetial = APIBase + "group?id=";
	// 取得圈子帖子
	public static final String GroupPostList = APIBase + "group_post_list?gid=";
	// 取得圈子帖子新鲜的
	public static final String GroupPostListNewest = APIBase
			+ "group_post_list?mod=1&gid=";
	// 取得圈子帖子优秀的
	public static final String GroupPostListGood = APIBase
			+ "group_post_list?mod=2&gid=";
	// 取得群组帖子内容
	public static final String PostDetail = APIBase + "group_post?id=";
	// 取得群组帖子回复列表
	public static final String PostReplys = APIBase + "group_postreply?id=";
	// 取得群组帖子回复详情
	public static final String PostReplyDetails = APIBase + "group_postrep";
	// 图片详情
	public static final String PhotoDetail = APIBase
			+ "photo/with_comments?id=";
	// 图片评论列表
	public static final String PhotoComments = APIBase
			+ "photo_comment_list?id=";
	// 收藏用户列表
	public static final String PhotoLikers = APIBase + "photo_likers?id=";
	// 快速创建群组圈子
	public static final String QuickCreateCommunity = APIBase
			+ "group_quick_create?name=";
	// 申请成为群主
	public static final String ApplyForLord = APIBase + "group_lord_apply";
	// 发布群组帖子
	public static final String PostPublished = APIBase + "group_post_publist";
	// 发布帖子
	public static final String PublishPost = APIBase + "group_post_pub";
	// 群组帖子回复
	public static final String ReplyPost = APIBase + "group_post_reply";
	// 删除群组帖子
	public static final String PostDelete = APIBase + "group_post_del?id=";
	// 设置群组帖子置顶
	public static final String PostSetTop = APIBase + "group_top_post?id=";
	// 设置群组帖子优秀
	public static final String PostSetGood = APIBase + "group_good_post?id=";
	// 群组帖子收藏
	public static final String PostStar = APIBase + "group_collect_post?id=";
	// 群组帖子取消收藏
	public static final String PostUnstar = APIBase
			+ "group_uncollect_post?id=";
	// 收藏的群组帖子
	public static final String PostStared = APIBase
			+ "group_post_collection";
	// 我的圈子
	public static final String MineGroup = APIBase + "group_mine";
	// 推荐圈子帖子
	public static final String PostRecommend = APIBase + "group_square";
	// 给图片发表评论
	public static final String CommentPhoto = APIBase + "photo_comment";
	// 下载表情
	public static final String DownloadSticker = APIBase
			+ "emotion_download?id=";

	// 更换图片喜欢路径
	public static final String ChangeUserLikeUrl = APIBase + "user_like?id=";
	// 更换图片关注路径
	public static final String ChangeUserAttentionUrl = APIBase + "user_attention?id=";
	// 我的圈子最新动态和帖子回复
	public static final String PostReplyMine = APIBase + "group_postreply_mine";
	// 发布图片
	public static final String PublishDynamic = APIBase + "photo_pub";
	// 我的好友网络
	public static final String FriendsOnPaixin = APIBase + "user_abook";
	// 更换头像路径
	public static final String ChangeAvatar = APIBase + "user_chavatar";
	// 默认的背景url
	public static final String PersonalPageDefaultBg = "http://px.appsite.example/images/ibg.png";
	// 拍信表情ID
	public static final String GetStickerDetail = APIBase + "emotion?id=";
	/**
	 * Endpoints without a trailing "=" are used as full paths; any parameters are supplied
	 * separately by the caller.
	 */
	public static final String OnlineGifSticker = APIBase + "emotion_find";
	public static final String GetStickerRecommend = APIBase
			+ "emotion_recommend";
	public static final String GetStickerList = APIBase + "emotion_list";

	// 图片临时存放的路径
	public static final String FILE_PIC_TEMP = ".paixin/temp";

	/**
	 * Zero until set at startup; LayoutResizer divides and multiplies with screenWidth, so it must
	 * be filled first.
	 */
	public static int screenWidth;
	public static int screenHeight;
	public static float screenDensity;

	public static String ShareContent = "这张图片不错！#留言加好友一起玩拍信#，点击链接下载：http://appsite.example/paixin";
	public static String SinaShareContent = "#劲爆的换照之旅# 我在玩拍信，留言加我拍信号：";
	public static String InviteFriendTitle = "得瑟一下！";
	public static String InviteFriendContent = "“换照神器”拍信爆红90后朋友圈，你绝对没玩过！转发送肾6！";

	/**
	 * Null until other code assigns a preferences file and its editor.
	 */
	public static SharedPreferences sharedPreferences = null;
	public static SharedPreferences.Editor editor = null;

	// 圈内首页和圈子首页和圈内首页的标志
	public static final String DYNAMIC = "Dynamic";
	/**
	 * Tag strings that mark which page a shared screen or list was opened from.
	 */
	public static final String DISCOVER = "Discover";

	public static final String DISCOVER_SELECTED = "DiscoverSelected";
	public static final String DISCOVER_ALL = "DiscoverAll";

	public static final String MYLIKES = "MyLikes";
	public static final String SHOWSEARCHEDPHOTOS = "ShowSearchedPhotos";
	public static final String NEARBY = "Nearby";

	/**
	 * 滤镜所需要变量
	 */
	public static String[] FilterNames = { "原图", "AMARO", "RISE", "蓝调", "独奏",
			"莫丽", "AWAY", "ZIPI", "挪威", "LOST", "米罗", "黑白", "曼陀罗", "电影", "1992",
			"哈雷", "烟火", "布鲁斯" };

	/**
	 * Constant order matches FilterNames and the preview drawables; the initializer pairs all
	 * three by index, so adding a filter means extending all three.
	 */
	public static enum FilterType {
		/**
		 * _1977 has a leading underscore because a Java identifier can't start with a digit.
		 */
		NORMAL, AMARO, RISE, HUDSON, XPROLL, SIERRA, LOMOFI, EARLYBIRD, SUTRO, TOASTER, BRANNAN, INKWELL, WALDEN, HEFE, VALENCIA, NASHVILLE, _1977, LORDKELVIN
	}

	static {
		// Static initializers run in source order, so FilterNames is already filled when this
		// block indexes it; moving the block above that field would index a null array. All 18
		// names, 18 FilterType constants and 18 drawables line up one to one.
		filterLinks = new FilterLink[] {
				new FilterLink(FilterNames[0],
						R.drawable.filter_preview_00_normal,
						FilterType.NORMAL),
				new FilterLink(FilterNames[1],
						R.drawable.filter_preview_01_amaro,
						FilterType.AMARO),
				new FilterLink(FilterNames[2],
						R.drawable.filter_preview_02_rise,
						FilterType.RISE),
				new FilterLink(FilterNames[3],
						R.drawable.filter_preview_03_hudson,
						FilterType.HUDSON),
				new FilterLink(FilterNames[4],
						R.drawable.filter_preview_04_xproll,
						FilterType.XPROLL),
				new FilterLink(FilterNames[5],
						R.drawable.filter_preview_05_sierra,
						FilterType.SIERRA),
				new FilterLink(FilterNames[6],
						R.drawable.filter_preview_06_lomofi,
						FilterType.LOMOFI),
				new FilterLink(FilterNames[7],
						R.drawable.filter_preview_07_earlybird,
						FilterType.EARLYBIRD),
				new FilterLink(FilterNames[8],
						R.drawable.filter_preview_08_sutro,
						FilterType.SUTRO),
				new FilterLink(FilterNames[9],
						R.drawable.filter_preview_09_toaster,
						FilterType.TOASTER),
				new FilterLink(FilterNames[10],
						R.drawable.filter_preview_10_brannan,
						FilterType.BRANNAN),
				new FilterLink(FilterNames[11],
						R.drawable.filter_preview_11_inkwell,
						FilterType.INKWELL),
				new FilterLink(FilterNames[12],
						R.drawable.filter_preview_12_walden,
						FilterType.WALDEN),
				new FilterLink(FilterNames[13],
						R.drawable.filter_preview_13_hefe,
						FilterType.HEFE),
				new FilterLink(FilterNames[14],
						R.drawable.filter_preview_14_valencia,
						FilterType.VALENCIA),
				new FilterLink(FilterNames[15],
						R.drawable.filter_preview_15_nashville,
						FilterType.NASHVILLE),
				new FilterLink(FilterNames[16],
						R.drawable.filter_preview_16_1977,
						FilterType._1977),
				new FilterLink(FilterNames[17],
						R.drawable.filter_preview_17_lordkelvin,
						FilterType.LORDKELVIN) };
	}

	/**
	 * One entry of the filter picker: a display name, the preview drawable id and the FilterType
	 * to apply.
	 */
	public static class FilterLink {
		public String name;
		public FilterType type;
		public int res;

		/**
		 * res comes before type in the parameters, the reverse of the field order.
		 */
		public FilterLink(String name, int res, FilterType type) {
			this.name = name;
			this.type = type;
			this.res = res;
		}
	}

	/**
	 * 为了适配分辨率的比例值
	 */
	public static double imageRadiusRatio = 40d / 440d;

	/**
	 * Request path segments without the API base; some contain a slash, such as "redot/group", so
	 * callers join them to a base themselves.
	 */
	public static class RequestAction {
		public static final String SYS_NEW_MES = "remind_v2";// 系统通知
		public static final String MINE_MESSAGE = "remind";// 消息通知
		public static final String SYS_NEW_COM_MES = "redot/group";// 社区通知
		public static final String SYS_NEW_DN = "redot/dynamic";// 世界通知
		public static final String SYS_NEW_DIS = "redot/remind";// 发现频道通知

		public static final String USER_FRIENDS = "user_friends";// 朋友网络
		/**
		 * Same segment as the tail of GetUsersNearbyUrl.
		 */
		public static final String USER_NEAR = "user_nearby_v2";// 附近的人
		public static final String USER_ATTENTIONEE = "user_attentionee";// 我关注的人
		public static final String USER_ATTENTIONED = "user_attentioned";// 关注我的人
		public static final String SYS_SEARCH = "search";// 搜索图片
		public static final String SYS_SEARCH_USER = "user";// 搜索用户

		/**
		 * Forgot-password flow: this segment requests the verification code, and SYS_FORG_RES_PASS
		 * then resets the password.
		 */
		public static final String SYS_FORG_GET = "regcode/fpwd";// 忘记密码，获取验证码
		public static final String SYS_FORG_RES_PASS = "fpwd";// 忘记密码，重置密码

		public static final String CHAT_PTOTO_SWAP = "photo_exchange_v3";// 照片交换
	}

	/**
	 * Per-level log switches plus a developer flag; as static final booleans they are compile-time
	 * constants, so checks on them are fixed when the code is compiled.
	 */
	public static class LogConfig {
		public static final boolean DEVELOPER_MODE = false;
		public static final boolean LOG_S = true;
		public static final boolean LOG_D = true;
		public static final boolean LOG_I = true;
		public static final boolean LOG_W = true;
		public static final boolean LOG_E = true;
		public static final boolean LOG_V = true;
	}
}
