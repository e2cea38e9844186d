/*
 * Declares action name constants, each a fixed dotted string; most add a localaction segment and a
 * lower-case suffix after a shared prefix, while the upload, choose and beacon entries leave that
 * segment out. An action can only be told apart from another by its value, so each constant must
 * keep a value no other constant shares, and the sending and receiving sides must use the same
 * constant unchanged.
 */
package com.taltevo.android.app.actions;

public class EHAction {
	
	public static final String EH_LOCAL_ACTION_SYNC_GROUP_MEMBERS = "com.taltevo.android.chuangxinyungu.localaction.sync_group_members";
	public static final String EH_LOCAL_ACTION_BIZ_PRE_PROCESS = "com.taltevo.android.chuangxinyungu.localaction.biz_preprocess";
	/**
	 * Unlike the entries above, this value and the next have no localaction segment, so match them
	 * by the full string rather than by that segment.
	 */
	public static final String EH_LOCAL_ACTION_UPLOAD_FINISH_NOTIFIER = "com.taltevo.android.chuangxinyungu.upload.finish";
	public static final String EH_LOCAL_ACTION_CHOOSE_FINISH_NOTIFIER = "com.taltevo.android.chuangxinyungu.choose.finish";
	public static final String EH_LOCAL_ACTION_WX_SHARE = "com.taltevo.android.chuangxinyungu.localaction.wx_share";
	/**
	 * This value is the wx_share value with a _callback suffix added, so a startsWith test on the
	 * share action would also match the callback; compare whole strings.
	 */
	public static final String EH_LOCAL_ACTION_WX_CALLBACK = "com.taltevo.android.chuangxinyungu.localaction.wx_share_callback";
	public static final String EH_LOCAL_ACTION_GET_USER_INFO = "com.taltevo.android.chuangxinyungu.localaction.get_user_info";
    public static final String EH_LOCAL_ACTION_GET_USER_CONFIG = "com.taltevo.android.chuangxinyungu.localaction.get_user_config";
	public static final String EH_LOCAL_ACTION_SYNC_ACTIVITY = "com.taltevo.android.chuangxinyungu.localaction.sync_activity";
	public static final String EH_LOCAL_ACTION_STATISTICS = "com.taltevo.android.chuangxinyungu.localaction.statistics";
	public static final String EH_LOCAL_ACTION_VERSION_CHECKER = "com.taltevo.android.chuangxinyungu.localaction.version_checker";
	public static final String EH_LOCAL_ACTION_CHECK_BARCODE_SERVICE = "com.taltevo.android.chuangxinyungu.localaction.check_barcode_service";
	public static final String EH_LOCAL_ACTION_GET_USER_BADGE_COUNTER = "com.taltevo.android.chuangxinyungu.localaction.get_user_badge_counter";
	public static final String EH_LOCAL_ACTION_DATA_SYNC = "com.taltevo.android.chuangxinyungu.localaction.data_sync";
	public static final String EH_LOCAL_ACTION_JOIN_GROUP_BY_QRCODE = "com.taltevo.android.chuangxinyungu.localaction.join_group_by_qrcode";
	public static final String EH_LOCAL_ACTION_OFFLINE_APPS_UPGRADE = "com.taltevo.android.chuangxinyungu.localaction.offline_apps_upgrade";

    public static final String EH_LOCAL_ACTION_WEBVIEW_MENU_CLICK = "com.taltevo.android.chuangxinyungu.localaction.webview_menu_click";
    public static final String EH_LOCAL_ACTION_WEBVIEW_BACK_PRESSED = "com.taltevo.android.chuangxinyungu.localaction.webview_back_pressed";
    public static final String EH_LOCAL_ACTION_SHARE_NOTIFY = "com.taltevo.android.chuangxinyungu.localaction.share_notify";

	// qrcode defined
	public static final String EH_LOCAL_ACTION_QRCODE_SERVICE = "com.taltevo.android.chuangxinyungu.localaction.qrcode_service";

	/**
	 * The two literals join into one constant with no separator at the break, so the value reads
	 * exactly like the single-line entries.
	 */
	public static final String EH_LOCAL_ACTION_CHECK_IN_ACTIVITY = "com.taltevo.android.chuangxinyungu.localaction" +
			".check_in_activity";
	public static final String EH_LOCAL_ACTION_CANCEL_SIGN_UP_ACTIVITY = "com.taltevo.android.chuangxinyungu" +
			".localaction.cancel_sign_up_activity";

    // 考勤
    public static final String EH_LOCAL_ACTION_AUTOMATIC_PUNCH = "com.taltevo.android.chuangxinyungu.localaction" +
            ".automatic_punch";

	/**
	 * Ends in beacon.action and has no localaction segment, like the upload and choose entries.
	 */
	public static final String EH_BEACON_ACTION = "com.taltevo.android.chuangxinyungu.beacon.action";
}
