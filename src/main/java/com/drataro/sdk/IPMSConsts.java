/*
 * Gathers the SDK's shared constants in one interface: version and file names, storage and
 * configuration key names, intent actions, one-letter message and status codes, API result codes,
 * endpoint names and integer view-type ids. Interface fields are implicitly public, static and
 * final, so any implementing class or static import reaches them without qualification. Each field
 * here is initialised with a literal, which makes it a compile-time constant that the compiler
 * copies into every class using it. There are no methods and no mutable state. A changed value
 * therefore reaches a dependent class only once that class is recompiled.
 */
package com.drataro.sdk;

/**
 * PMS 관련 상수값 정의
 */
public interface IPMSConsts {
	
	/**
	 * Being a compile-time constant, this version text is baked into callers when they compile, so
	 * a class built against an older copy keeps reporting the older version until it is rebuilt.
	 */
	public final static String PMS_VERSION 			= "3.0.1";
	
	public final static String PMS_PROPERY_NAME 	= "pms.properties";
	public final static String PREF_FILE_NAME 		= "pref_pms";
    /**
     * For these key constants the string value, not the constant name, identifies the stored
     * entry. Changing a value makes anything saved under the old text unreachable through that
     * constant.
     */
    public final static String PREF_LAST_API_TIME 	= "pref_last_api_time";
    public final static String PREF_POPUP_SETTING 	= "pref_popup_setting";
    public final static String PREF_WEB_LINK_URL 	= "pref_web_link_url";
    public final static String PREF_DEVICECERT_STATUS = "pref_devicecert_status";
    public final static String PREF_CLICK_LIST 		= "click_list";
	public final static String PREF_READ_LIST 		= "read_list";
	public final static String PREF_APP_USER_ID 	= "pref_app_user_id";
	public final static String PREF_ENC_KEY 		= "pref_enc_key";
	/**
	 * Holds the same text as DB_UUID, so within any single key space the two constants address one
	 * and the same entry.
	 */
	public final static String PREF_UUID 			= "uuid";
	public final static String PREF_MQTT_ALARM_FLAG = "mqtt_alarm_flag";
	public final static String PRE_DOWNLOAD_SERVER_URL = "download_server_url";

	

    /**
     * Same text as DB_APP_KEY, so the two constants are interchangeable wherever both look up the
     * same store.
     */
    public final static String PRO_APP_KEY 					= "app_key";
    public final static String PRO_API_SERVER_URL 			= "api_server_url";
    /**
     * Lookups use the value text exactly as written here, whatever the constant name reads, so the
     * outside configuration must spell the key the same way.
     */
    public final static String PRO_DEBUG_FALG 				= "debug_flag";
    public final static String PRO_DEBUG_LOG_FLAG 			= "debug_log_falg";
    public final static String PRO_DEBUG_TAG 				= "debug_tag";
    public final static String PRO_GCM_PROJECT_ID 			= "gcm_project_id";
    public final static String PRO_NOTI_RECEIVER 			= "noti_receiver";
    public final static String PRO_NOTI_O_BADGE 			= "noti_o_badge";
    public final static String PRO_NOTI_RECEIVER_CLASS		= "noti_receiver_class";
    public final static String PRO_PUSH_RECEIVER_CLASS 		= "push_receiver_class";
    public final static String PRO_SCREEN_WAKEUP_FLAG 		= "screen_wakeup_flag";
    
    /**
     * The MQTT keys only name settings; their values and units are not defined in this interface.
     */
    public final static String PRO_MQTT_FLAG				= "mqtt_flag";
    public final static String PRO_MQTT_WAKEUP_TIME			= "mqtt_wakeup_time";
    public final static String PRO_MQTT_SERVER_KEEPALIVE	= "mqtt_server_keepalive";

    
    public final static String PRO_PUSH_POPUP_ACTIVITY 			= "push_popup_activity";
    public final static String PRO_PUSH_POPUP_SHOWINT_FLAG 		= "push_popup_showing_flag";
    public final static String PRO_PUSH_POPUP_SHOWING_TIME 		= "push_popup_showing_time";
    public final static String PRO_ENABLE_PMS_UUID 				= "enable_PmsUUID";
    
    public final static String PRO_MQTT_SERVER_URL_TCP 				= "mqtt_server_url_tcp";
    public final static String PRO_MQTT_SERVER_URL_SSL 				= "mqtt_server_url_ssl";
    
    
    /**
     * Connection protocol is encoded as a single letter. Since these are Strings, comparisons need
     * equals, and lower-case "t" or "s" would match neither.
     */
    public final static String PROTOCOL_TCP 		= "T";
    public final static String PROTOCOL_SSL 		= "S";

    // Intent action
    public final static String ACTION_START = "MQTT.START";
    /**
     * Custom actions share the "MQTT." prefix but every value is distinct, so a receiver can tell
     * them apart only by exact string match.
     */
    public final static String ACTION_RESTART = "MQTT.RESTART";
    public final static String ACTION_FORCE_START = "MQTT.FORCE_START";
    
    public final static String ACTION_RECONNECT = "MQTT.RECONNECT";
    public final static String ACTION_CHANGERECONNECT = "MQTT.CHANGERECONNECT";
    public final static String ACTION_STOP = "MQTT.STOP";
    /**
     * These actions reuse platform and library action texts, so they match broadcasts only while
     * the text is identical to the system's.
     */
    public final static String ACTION_RECEIVE = "com.google.android.fcm.intent.RECEIVE";
    public final static String ACTION_USER_PRESENT = "android.intent.action.USER_PRESENT";
	public static final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String ACTION_ACTION_PACKAGE_RESTARTED = "android.intent.action.PACKAGE_RESTARTED";

    public final static String RECEIVER_PUSH = "com.drataro.sdk.push";
    public final static String RECEIVER_CHANGE_POPUP = "receiver_popup_change";

	/**
	 * Payload keys are kept to single letters; "a", "t" and "i" are mutually distinct, so each
	 * names its own field.
	 */
	public final static String KEY_NOT_POPUP = "a";

    public final static String KEY_MSG_TYPE = "t";
    public final static String KEY_MSG_ID 	= "i";

    public final static String KEY_NOTI_TITLE 	= "notiTitle";
    public final static String KEY_NOTI_MSG 	= "notiMsg";
    public final static String KEY_NOTI_IMG 	= "notiImg";
    public final static String KEY_SOUND 		= "sound";

    // license
    public final static String LICENSE_ACTIVITY = "A";
    /**
     * License states are one letter each. "P" is also the value of TYPE_PREV, so a bare "P" does
     * not by itself say which of the two sets it came from.
     */
    public final static String LICENSE_PENDING 	= "P";
    public final static String LICENSE_EXPIRED 	= "E";
    
    // XML NAME
    public final static String XML_AND_DEFAULT_FLAG 			= "xml_and_default_flag";
    public final static String XML_RICH_BUTTON_TYPE 			= "xml_rich_button_type";
    public final static String XML_TEXT_BUTTON_TYPE 			= "xml_text_button_type";

    public final static String XML_TEXT_BUTTON_TAG_NAME 		= "xml_text_button_tag_name";
    public final static String XML_RICH_BUTTON_TAG_NAME 		= "xml_rich_button_tag_name";

    public final static String XML_LAYOUT_TEXT_RES_ID 			= "layout_text_res_id";
    public final static String XML_LAYOUT_RICH_RES_ID 			= "layout_rich_res_id";  

    public final static String WEB_LINK_RICH_TOUCHLISTENER 		= "web_link_rich_touchListener";
    
    public final static String POPUP_ACTIVITY                   = "popup_activity";
    public final static String POPUP_BACKGROUND_RES_ID          = "popup_background_res_id"; 
    public final static String POPUP_BACKGROUND_COLOR           = "popup_background_color";

    
    public final static String CONTENT_BACKGROUND_RES_ID          = "content_background_res_id"; 
    public final static String CONTENT_BACKGROUND_COLOR           = "content_background_color"; 
    public final static String CONTENT_TEXT_COLOR                 = "content_text_color"; 
    public final static String CONTENT_TEXT_SIZE                  = "content_text_size"; 
    
    public final static String TOP_BACKGROUND_RES_ID              = "top_background_res_id"; 
    public final static String TOP_BACKGROUND_COLOR               = "top_background_color";   
    public final static String TOP_TITLE_TEXT_COLOR               = "top_text_color"; 
    public final static String TOP_TITLE_SIZE                     = "top_text_size"; 
    public final static String TOP_TITLE_RES_ID                   = "top_title_res_id"; 
    public final static String TOP_TITLE_TYEP                     = "top_title_type"; 
    public final static String TOP_TITLE_TEXT_DATA                = "top_title_text_data"; 
    public final static String TOP_LAYOUT_FLAG                    = "top_layout_flag"; 
    /**
     * Unlike the surrounding key strings this is an actual value, 25, as is TEXT_DEFAULT_SIZE
     * (15). No unit is stated in this interface.
     */
    public final static int TITLE_TEXT_DEFAULT_SIZE = 25; 

    /**
     * Lower-case "image" and "text" are compared as exact strings, so a value such as "Image"
     * would match neither.
     */
    public final static String TOP_TITLE_IMAGE                    = "image";  
    public final static String TOP_TITLE_TEXT                     = "text";  
    
    public final static String BOTTOM_BACKGROUND_RES_ID           = "bottom_Background_res_id";
    public final static String BOTTOM_BACKGROUND_COLOR            = "bottom_Background_color";
    
    /**
     * Separate count keys exist for the rich and text button sets, so the two counts are stored
     * independently.
     */
    public final static String BOTTOM_RICH_BTN_COUNT              = "bottom_rich_btn_count";
    public final static String BOTTOM_TEXT_BTN_COUNT              = "bottom_text_btn_count";
    
    public final static String BOTTOM_BTN_RES_ID                  = "bottom_btn_res_id";
    public final static String BOTTOM_BTN_TEXT_NAME               = "bottom_btn_text_name";
    public final static String BOTTOM_BTN_TEXT_SIZE               = "bottom_btn_text_size";
    public final static String BOTTOM_BTN_TEXT_COLOR              = "bottom_btn_text_color";
    public final static String BOTTOM_BTN_TEXT_STATE              = "bottom_btn_text_state";
    public final static String BOTTOM_BTN_TEXT_CLICKLISTENER      = "bottom_btn_text_clickListener";
    public final static String BOTTOM_BTN_RICH_CLICKLISTENER      = "bottom_btn_rich_clickListener";

    public final static String DEFAULT_ENC_KEY = "YOUR_16B_ENC_KEY";

    public final static int TEXT_DEFAULT_SIZE = 15;   
    
	public final static String KEY_MSG = "message";
	
	public final static String KEY_ENC_PARAM = "data";

	/**
	 * KEY_DATA and KEY_API_DEFAULT (below) both hold "d". Code that sees only the text cannot tell
	 * which constant produced it.
	 */
	public final static String KEY_DATA = "d";
	public final static String KEY_API_MSG = "msg";
	public final static String KEY_API_CODE = "code";


	// update field name   
	public final static String KEY_APP_USER_ID    	        = "id";
	public final static String KEY_API_DEFAULT    	        = "d";

	// update type
	public final static String TYPE_NEXT    	= "N";
	/**
	 * TYPE_NEXT's "N" equals FLAG_N, and TYPE_PREV's "P" equals LICENSE_PENDING. These sets only
	 * stay distinct through the context in which each is used.
	 */
	public final static String TYPE_PREV    	= "P";

	// data baase
	public final static String DB_ENC_KEY 		= "enc_key";
	public final static String DB_APP_KEY 		= "app_key";
	public final static String DB_SSL_SIGN_KEY  = "ssl_sign_key";
	
	public final static String DB_UUID 			= "uuid";
	public final static String DB_GCM_TOKEN 			= "registration_id";
	public final static String DB_LOGINED_STATE 		= "logined_state";
	public final static String DB_LOGINED_CUST_ID 		= "logined_cust_id";
	public final static String DB_MQTT_SERVER_SSL_URL 	= "mqtt_server_ssl_url";
	public final static String DB_MQTT_SERVER_TCP_URL 	= "mqtt_server_tcp_url";
	public final static String DB_PRIVATE_PROTOCOL 	= "private_protocol";
	


	public final static String DB_SERVER_URL 		= "server_url";
	public final static String DB_APP_KEY_CHECK   	= "app_key_check";
	public final static String DB_ALERT_FLAG   	    = "alert_flag";
	public final static String DB_MKT_FLAG   	    = "mkt_flag";
	public final static String DB_MSG_FLAG   	    = "msg_flag";
	public final static String DB_NOTI_FLAG   	    = "noti_flag";
	public final static String DB_RING_FLAG   	    = "ring_flag";
	public final static String DB_VIBE_FLAG   	    = "vibe_flag";
	public final static String DB_LICENSE_FLAG   	= "license_flag";
	public final static String DB_LICENSE_YESTERDAY = "license_yesterday";
	public final static String DB_YESTERDAY 	    = "yesterday";
	public final static String DB_MAX_USER_MSG_ID   = "max_user_msg_id";
    public final static String DB_PRIVATE_FLAG      = "private_flag";
	public final static String DB_SSL_SIGN_PASS     = "ssl_sign_pass";
	public final static String DB_DO_NOT_DISTURB_FLAG     = "do_not_disturb_flag";
	public final static String DB_DO_NOT_DISTURB_TIME     = "do_not_disturb_time";
	
	public final static String DB_APP_USER_ID     = "app_user_id";
	public final static String DB_NOTI_CHANNEL_ID     = "noti_channel_id";
	public final static String DB_ISPOPUP_ACTIVITY     = "ispopup_activity";
	

	public final static String DB_CUST_ID  		= "cust_id";
	public final static String DB_ONEDAY_LOG  	= "oneday_log";

	public final static String DB_API_SERVER_CHECK 	    = "api_server_check";
	public final static String DB_MQTT_SERVER_CHECK 	= "mqtt_server_check";

	public final static String DB_API_LOG_FLAG  	  =  "api_log_flag";
	public final static String DB_PRIVATE_LOG_FLAG  	  =  "private_log_flag";
	

  	public final static String DB_NOTIORPOPUP_SETTING = "notiorpopup_setting";
	public final static String DB_SDK_LOCK_FLAG     	 =  "sdk_lock_flag";
	
	

    // device status
    public final static String DEVICECERT_COMPLETE 	= "devicecert_complete";
    /**
     * Device certification states use full words rather than letters, and all four values are
     * different.
     */
    public final static String DEVICECERT_PENDING 	= "devicecert_pending";
    public final static String DEVICECERT_PROGRESS 	= "devicecert_progress";
    public final static String DEVICECERT_FAIL 		= "devicecert_fail";

	// flag
	public final static String FLAG_Y   	= "Y";
	public final static String FLAG_N   	= "N";

    // api completed result
    public final static String CODE_SUCCESS 	= "000";
    /**
     * Result codes are three-character strings. "000" keeps its leading zeros only because it is a
     * String, so comparing with equals is what distinguishes it. Parsing to an int would turn it
     * into 0.
     */
    public final static String CODE_INNER_ERROR 	= "200";
    public final static String CODE_EXTRA_ERROR 	= "201";
    public final static String CODE_CONNECTION_ERROR 	= "902";
    public final static String CODE_NOT_RESPONSE 	= "903";
    public final static String CODE_URL_IS_NULL 	= "904";
    public final static String CODE_PARAMS_IS_NULL 	= "905";
    public final static String CODE_LICENSE_PENDING	= "906";
    public final static String CODE_LICENSE_EXPIRED	= "907";
    /**
     * "109" falls in the 1xx range used by the client error codes below but repeats none of them.
     * Every result code in this interface is unique.
     */
    public final static String CODE_API_INVALID	= "109";

    // api Client error 
    public final static String CODE_SESSION_EXPIRED 	= "901";
    public final static String CODE_DECRPYT_FAIL 	= "103";
    /**
     * NO_TOKEN is text, not a numeric code, so it will never equal any of the digit-only result
     * values.
     */
    public final static String NO_TOKEN 	= "noToken";
    
    /**
     * Together with CODE_DECRPYT_FAIL, these fill 100 through 106 with no gaps or repeats.
     */
    public final static String CODE_NULL_PARAM 	    = "100";
    public final static String CODE_WRONG_SIZE_PARAM 	= "101";
    public final static String CODE_WRONG_PARAM 		= "102";
    public final static String CODE_PARSING_JSON_ERROR 	= "104";
    public final static String CODE_WRONG_SESSION 		= "105";
    public final static String CODE_ENCRYPT_ERROR 	= "106";
    
    // api 
    public final static String API_NEW_MSG 			= "newMsg.m";
	/**
	 * Endpoint names all end in ".m". Each is a bare name with no host or path in front of it.
	 */
	public final static String API_READ_MSG      	= "readMsg.m";
	public final static String API_CLICK_MSG      	= "clickMsg.m";
    public final static String API_SET_CONFIG 		= "setConfig.m";
    public final static String API_DEVICE_CERT 		= "deviceCert.m";
    public final static String API_GET_SIGNKEY 		= "getSignKey.m";
    public final static String API_COLLECT_LOG = "collectLog.m";
    
    
    public final static String API_LOGIN_PMS 		= "loginPms.m";
    public final static String API_LOGOUT_PMS 		= "logoutPms.m";

    // 30 min
    public final static long EXPIRE_RETAINED_TIME = 1800000L;
    
	// view type
	public final static int TEXTVIEW = 1;
	/**
	 * View-type ids run consecutively from 1 to 8, so none is 0, and an int left at its default of
	 * 0 matches no view type.
	 */
	public final static int LINEARLAYOUT = 2;
	public final static int WEBVIEW = 3;
	public final static int PROGRESSBAR = 4;
	public final static int IMAGEVIEW = 5;
	public final static int BUTTON_VIEW = 6;
	public final static int IMAGE_BUTTON = 7;
	public final static int RELATIVELAYOUT = 8;
	
    
}
