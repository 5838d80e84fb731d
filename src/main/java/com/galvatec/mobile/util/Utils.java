/*
 * Holds the constant endpoint URLs of the frame web service, plus a device-name prefix and a
 * serial number. Every URL except the photo-upload one ends with a query parameter name and an
 * equals sign. Callers append the first value directly and add any further parameters as
 * &name=value. The endpoints cover accounts, frames and their settings, albums, photos,
 * notifications, usage, and community tags, shares and favorites.
 */
package com.galvatec.mobile.util;

/**
 * 工具类，主要包含一些URL地址
 */
public class Utils {

	/**
	 * 注册用户 URL
	 */
	public static final String POST_REGISTER_URL = "http://www.frameservice.example:8081/ks782/api/v2/user/register?email=";

	/**
	 * 获取用户状态 URL
	 */
	public static final String USER_AUTH_URL = "http://www.frameservice.example:8081/ks782/api/v2/user/login?email=";

	/**
	 * 无相框注册 URL
	 */
	public static final String POST_NO_FRAME_REGISTER_URL = "http://www.frameservice.example:8081/ks782/api/v2/user/guest?email=";

	/**
	 * 注册数字相框 URL
	 */
	public static final String POST_GROUP_URL = "http://www.frameservice.example:8081/ks782/api/v2/frame/group?email=";

	/**
	 * 获取用户已绑定的相册信息 URL
	 */
	public static final String USER_ALBUM_INFO = "http://www.frameservice.example:8081/ks782/api/v2/album/list?access_token=";

	/**
	 * 获取某组相框中 某个相册的信息 URL
	 */
	public static final String ALBUM_FILE_INFO = "http://www.frameservice.example:8081/ks782/api/v2/album/detail?album_id=";

	/**
	 * 获取用户相框信息 URL
	 */
	public static final String USER_FRAME_INFO = "http://www.frameservice.example:8081/ks782/api/v2/frame/list?access_token=";

	/**
	 * 获取用户空间信息 URL
	 */
	public static final String USER_DEVICE_INFO = "http://www.frameservice.example:8081/ks782/api/v2/user/detail?access_token=";

	/**
	 * 获取用户通知信息 URL
	 */
	public static final String GET_NOTIFICATION_INFO = "http://www.frameservice.example:8081/ks782/api/v2/notification/detail?access_token=";

	/**
	 * 获取用户使用量信息 URL
	 */
	public static final String USER_USAGE_INFO = "http://www.frameservice.example:8081/ks782/api/v2/usage/detail?access_token=";

	/**
	 * 上传照片 URL
	 */
	public static final String UPLOAD_FILE_URL = "http://www.frameservice.example:8081/ks782/api/v2/photo/upload";

	/**
	 * 修改相框设置信息 URL
	 */
	public static final String UPDATE_FRAME_SETTING_INFO = "http://www.frameservice.example:8081/ks782/api/v2/setting/update?setting_id=";

	/**
	 * 获取相框中的照片列表 URL
	 */
	public static final String GROUP_PHOTOS_LIST_URL = "http://www.frameservice.example:8081/ks782/api/v2/frame/photos?frame_id=";

	/**
	 * 开放管理（相框管理）获取相框设置项 URL
	 */
	public static final String GET_FRAME_SETTING_INFO = "http://www.frameservice.example:8081/ks782/api/v2/setting/detail?frame_id=";

	/**
	 * 获取邮件验证码 URL
	 */
	public static final String GET_ACTIVECODE_URL = "http://www.frameservice.example:8081/ks782/api/v2/user/get_code?email=";

	/**
	 * 创建相册 URL
	 */
	public static final String CREATE_ALBUM_URL = "http://www.frameservice.example:8081/ks782/api/v2/album/add?name=";

	/**
	 * 重命名相册 URL
	 */
	public static final String RENAME_ALBUM_URL = "http://www.frameservice.example:8081/ks782/api/v2/album/rename?access_token=";

	/**
	 * 删除相册 URL
	 */
	public static final String DELETE_ALBUM_URL = "http://www.frameservice.example:8081/ks782/api/v2/album/delete?album_id=";

	/**
	 * 删除相片 URL
	 */
	public static final String DELETE_PHOTO_URL = "http://www.frameservice.example:8081/ks782/api/v2/photo/delete?photo_id=";

	/**
	 * 解除数字相框的绑定关系 URL
	 */
	public static final String REMOVE_FRAME_URL = "http://www.frameservice.example:8081/ks782/api/v2/frame/remove?access_token=";

	/**
	 * 重命名相框 URL
	 */
	public static final String RENAME_FRAME_URL = "http://www.frameservice.example:8081/ks782/api/v2/frame/rename?access_token=";

	/**
	 * 获取社区相关分页信息 URL
	 * <p>
	 * 1.获取相关标签信息
	 * <p>
	 * 2.根据标签更新获取到的图片
	 * <p>
	 * 3.根据标签获取与之相对应的图片
	 * <p>
	 * 4.当前用户分享图片给家人
	 */
	public static final String COMMUNITY_TAG_LIST = "http://www.frameservice.example:8081/ks782/api/v2/community/tag/list?access_token=";
	/**
	 * Appending a tag name gives the community sort query by name.
	 */
	public static final String COMMUNITY_BASIC_TAG_PHOTO = "http://www.frameservice.example:8081/ks782/api/v2/community/sort?tag_name=";
	/**
	 * Same sort endpoint as the one above, but the appended value is a tag id rather than a tag
	 * name.
	 */
	public static final String COMMUNITY_TAG_PHOTO = "http://www.frameservice.example:8081/ks782/api/v2/community/sort?tag_id=";
	/**
	 * The first parameter is tag_id, so any other parameters follow as &name=value.
	 */
	public static final String COMMUNITY_SHARE = "http://www.frameservice.example:8081/ks782/api/v2/community/share/add?tag_id=";

	/**
	 * 对相册照片操作
	 * 
	 * 获取收藏列表
	 * 
	 * 添加收藏 删除收藏
	 */
	public static final String COMMUNITY_FAVORITE_LIST = "http://www.frameservice.example:8081/ks782/api/v2/community/favorite/my?access_token=";
	/**
	 * The appended value goes into pid, and the remove endpoint below takes the same first
	 * parameter.
	 */
	public static final String COMMUNITY_FAVORITE_ADD = "http://www.frameservice.example:8081/ks782/api/v2/community/favorite/add?pid=";
	/**
	 * Mirrors the add endpoint and takes the same pid as its first parameter.
	 */
	public static final String COMMUNITY_FAVORITE_DELETE = "http://www.frameservice.example:8081/ks782/api/v2/community/favorite/remove?pid=";

	/**
	 * MAC地址的前缀，全部是“SUMOBIL-1608-”
	 */
	public static final String MAC_PREX = "SUMOBIL-1608-";
	/**
	 * SUMOBIL 硬件加密序列号
	 */
	public static final String SERIAL_NUMBER = "YOUR_SERIAL_NUMBER";
}
