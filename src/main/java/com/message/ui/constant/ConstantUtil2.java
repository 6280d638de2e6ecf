/*
 * Holds the shared constants the app's screens and components refer to by name: string keys under
 * which values are passed or stored, integer codes that pick a mode or page within a screen, fixed
 * size limits, broadcast action names, two web addresses and a few lookup arrays. No logic runs
 * here except the static initializers that build the arrays. The only mutable member is the static
 * vote field, which any code can read or replace. Circle_Ids and Circle_Names are parallel arrays
 * and must be changed together.
 */
package com.message.ui.constant;

import com.joysim.kmsgpublic.R;
import com.message.ui.models.Vote;

/**
 * All members are static, so they are reached through the class name.
 */
public class ConstantUtil2 {

    /**
     * Most string keys here have a value equal to the field's own name, but several do not
     * (Group_Id, friendinfo_isBlacklist, AddFriendAction and others), so search by value when
     * tracing where a key is read.
     */
    public static final String friendinfo_index_one_stranger_search = "friendinfo_index_one_stranger_search";
    public static final int friendinfo_index_one_stranger_search_size = 20;

    /**
     * Six labels in a fixed order; if a choice is kept by its index, reordering changes what
     * existing indexes mean, so new labels belong at the end.
     */
    public static final String[] reports = {"广告敲诈", "恶意骚扰", "色情", "人身攻击", "反动", "其他"};

    /**
     * Global, non-final state: one Vote for the whole process, replaceable from anywhere; it is
     * null until some code assigns it, so readers must allow for null.
     */
    public static Vote vote;

    //classification
    public static final String DataCollection_Classification = "DataCollection_Classification";
    public static final String DataCollection_CurrentCategoryCode = "DataCollection_CurrentCategoryCode";
    public static final String DataCollection_CategoryName = "DataCollection_CategoryName";

    /**
     * Codes 1 to 5, one per circle detail case; each is distinct, so a switch on the value carried
     * under Circle_Index can tell them apart.
     */
    public static final int Circle_Index_One_Name = 1;
    public static final int Circle_Index_Two_Type = 2;
    public static final int Circle_Index_Three_Position = 3;
    public static final int Circle_Index_four_Barcode = 4;
    public static final int Circle_Index_Five_Notice_Comment = 5;

    /**
     * Codes 1 to 3 carried under the MemberList_Index key.
     */
    public static final int MemberList_Index_One_TeamUser = 1;
    public static final int MemberList_Index_Two_CircleUser = 2;
    public static final int MemberList_Index_Three_VoteUser = 3;

    //MemberList_Index
    public static final String MemberList_Index = "MemberList_Index";
    //Team_key
    public static final String Team_Key = "Team_Key";
    public static final String Team_Id = "Team_Id";

    //Circle_key
    public static final String Circle_Key = "Circle_Key";
    //Circle_Id
    public static final String Circle_Id = "Circle_Id";
    //Circle_IsModify
    public static final String Circle_IsModify = "Circle_IsModify";
    //CircleName
    public static final String Circle_Name = "Circle_Name";
    //CircleType_Id
    public static final String Circle_TypeId = "Circle_TypeId";
    //CircleType_Name
    public static final String Circle_TypeName = "Circle_TypeName";
    //CircleIndex
    public static final String Circle_Index = "Circle_Index";
    //Circle_Local
    public static final String Circle_Local = "Circle_Local";
    //Circle_NoticeShow
    public static final String Circle_NoticeShow = "Circle_NoticeShow";

    //Act_Id
    public static final String Act_Id = "Act_Id";
    //Vote_Id
    public static final String Vote_Id = "Vote_Id";
    //Vote_Key
    public static final String Vote_Key = "Vote_Key";
    //Vote_ThemeId
    public static final String Vote_Theme_Id = "Vote_Theme_Id";
    //Vote_Theme
    public static final String Vote_Theme = "Vote_Theme";
    //Vote_Option_Id
    public static final String Vote_Option_Id = "Vote_Option_Id";
    //Vote_Option_Type
    public static final String Vote_Option_Type = "Vote_Option_Type";
    //GroupItem_key
    public static final String GroupItem_key = "GroupItem_key";
    //Post_Id
    public static final String Post_Id = "Post_Id";

    //Notice_Id
    public static final String Notice_Key = "Notice_Key";
    /**
     * Keys are only names, so the sender and the receiver must use the same constant for a value
     * to arrive.
     */
    public static final String Notice_Id = "Notice_Id";
    public static final String Notice_Count = "Notice_Count";
    public static final String Notice_Belong = "Notice_Belong";

    //Post_Index
    public static final String Post_Index = "Post_Index";
    //Post_Status
    public static final String Post_Status = "Post_Status";

    /**
     * Post type codes 1 to 4, while the status codes below start at 0; the two sets share the
     * values 1 to 4, so a number means nothing without knowing which key carried it.
     */
    public static final int Post_Index_One_Text = 1;
    public static final int Post_Index_Two_Album = 2;
    public static final int Post_Index_Three_Photo = 3;
    public static final int Post_Index_Four_Video = 4;

    public static final int Post_Status_Circle = 0;
    public static final int Post_Status_Activity = 1;
    public static final int Post_Status_Team = 2;
    public static final int Post_Status_Notice = 3;
    public static final int Post_Status_Vote = 4;

    public static final String Del_Act = "Del_Act";
    public static final String Del_Vote = "Del_Vote";
    public static final String Del_Type = "Del_Type";

    /**
     * Unlike most keys, these values are the short words groupId and type rather than the field
     * names.
     */
    public static final String Group_Id = "groupId";
    public static final String Group_Type = "type";

    //Http_Server_API
    public static final String Http_Server_API = "Http_Server_API";

    /**
     * These setting values drop the Setting_ prefix, while the three privacy keys below keep it,
     * so the stored text follows no single pattern.
     */
    public static final String Setting_isHandset = "isHandset";
    public static final String Setting_isVoice = "isVoice";
    public static final String Setting_isVibrate = "isVibrate";

    public static final String Setting_TextFontSize = "TextFontSize";
    public static final String Setting_isAutodetele = "isAutodetele";
    public static final String Setting_isEncryptionNormal = "isEncryptionNormal";
    public static final String Setting_isEncryptionAdvanced = "isEncryptionAdvanced";
    public static final String Setting_isPrivacyCanbeGetUserInfo = "Setting_isPrivacyCanbeGetUserInfo";
    public static final String Setting_isPrivacycCanbeFound = "Setting_isPrivacycCanbeFound";
    public static final String Setting_isPrivacyCanbeAdd = "Setting_isPrivacyCanbeAdd";

    /**
     * Photo step codes 0 to 3, with NONE as 0.
     */
    public static final int PHOTO_GRAPH = 1;
    public static final int PHOTO_ZOOM = 2;
    public static final int PHOTO_RESOULT = 3;
    public static final int NONE = 0;

    //set head icon
    public static final int SetHeadIcon = 2;

    /**
     * The key, followed by page codes 1 to 7; the group then continues with 8, 10 and 11, leaving
     * 9 unused.
     */
    public static final String setting_index = "setting_index";
    public static final int setting_index_one_notification = 1;
    public static final int setting_index_two_security = 2;
    public static final int setting_index_three_common = 3;
    public static final int setting_index_fourth_privacy = 4;
    public static final int setting_index_five_bindmobile = 5;
    public static final int setting_index_six_abouts = 6;
    public static final int setting_index_seven_fontsize = 7;
    /**
     * Has the value bind_mobile, the same text as setting_index_eight_flag_bind_mobile, so the two
     * compare equal wherever they are used.
     */
    public static final String setting_index_eight_flag = "bind_mobile";
    public static final String setting_index_eight_flag_bind_mobile = "bind_mobile";
    public static final String setting_index_eight_flag_unbind_mobile = "unbind_mobile";
    public static final String setting_index_eight_mobilephonenumber = "setting_index_eight_mobilephonenumber";
    public static final int setting_index_eight_mobileverifycode = 8;
    public static final int setting_index_ten_chatbackground = 10;
    public static final int setting_index_eleven_share = 11;

    public static final String friendinfo_key = "friendinfo_key";
    public static final String friendinfo_index = "friendinfo_index";
    public static final String friendinfo_list = "friendinfo_list";
    public static final String friendinfo_listImage = "friendinfo_listImage";
    public static final String friendinfo_listImage_Position = "friendinfo_listImage_Position";
    /**
     * Values are the bare words isBlacklist and isCollection, without the friendinfo prefix.
     */
    public static final String friendinfo_isBlacklist = "isBlacklist";
    public static final String friendinfo_isCollection = "isCollection";
    public static final int friendinfo_index_one_stranger = 1;
    public static final int friendinfo_index_two_request = 2;
    public static final int friendinfo_index_three_request = 3;
    public static final int friendinfo_index_four_nhva = 4;

    public static final String userinfo_account = "userinfo_account";
    public static final String userinfo_accountSet = "userinfo_accountSet";
    /**
     * This value and the three at _icon, _center_bg and _dep start with an underscore and lack the
     * userinfo prefix the other userinfo keys carry.
     */
    public static final String userinfo_isRemberPassWord = "_isRemberPassWord";
    public static final String userinfo_isOnceLogin = "userinfo_isOnceLogin";
    public static final String userinfo_isAutoLogin = "userinfo_isAutoLogin";

    public static final String userinfo_isBindMobile = "userinfo_isBindMobile";

    public static final String userinfo_sessionKey = "userinfo_sessionKey";
    public static final String userinfo_id = "userinfo_id";
    public static final String userinfo_icon = "_icon";
    public static final String userinfo_center_bg = "_center_bg";
    public static final String userinfo_dep = "_dep";
    public static final String userinfo_school = "userinfo_school";
    public static final String userinfo_school_iid = "userinfo_school_iid";
    public static final String userinfo_school_txid = "userinfo_school_txid";

    /**
     * Codes 1 to 14 follow, each unique, for use with the userinfo_index key.
     */
    public static final String userinfo_index = "userinfo_index";
    public static final int userinfo_index_one_nickname = 1;
    public static final int userinfo_index_two_number = 2;
    public static final int userinfo_index_three_code = 3;
    public static final int userinfo_index_fourth_signature = 4;
    public static final int userinfo_index_five_changepassword = 5;
    public static final int userinfo_index_six_feedback = 6;
    public static final int userinfo_index_seven_bindmobile = 7;
    public static final int userinfo_index_eight_addfriends = 8;
    public static final int userinfo_index_nine_groupname = 9;
    public static final int userinfo_index_ten_group_minename = 10;
    public static final int userinfo_index_eleven_blacklist = 11;
    public static final int userinfo_index_twelve_gender = 12;
    public static final int userinfo_index_thirteen_third_bind_mobile = 13;
    public static final int userinfo_index_fourteen_relate_account = 14;

    public static final String SupplyDemandInfo = "SupplyDemandInfo";
    public static final String ScoreBean = "ScoreBean";

    public static final String OauthPlatform = "OauthPlatform";


    //location
    public static final String location_lng = "location_lng";
    public static final String location_lat = "location_lat";
    public static final String location_city = "location_city";
    public static final String location_province = "location_province";
    public static final String location_user = "location_user";

    /**
     * Extensions include the leading dot, so they append straight onto a base file name.
     */
    public static final String Audio_suffix = ".amr";//音频
    public static final String Video_suffix = ".mp4";//视频
    /**
     * 838860 is 0.8 × 1048576 (838860.8) with the fraction dropped, so read as bytes it is just
     * under 0.8 MiB.
     */
    public static final long IMAGE_SIZE = 838860L;//图片大小
    /**
     * 4096 * 1024 is computed in int as 4194304, which fits, then widened to long; read as bytes
     * that is 4 MiB.
     */
    public static final long MEDIA_FILE_SIZE = 4096 * 1024;//音视频文件大小

    /**
     * MIME wildcards matching any image or any video subtype.
     */
    public static final String IMAGE_UNSPECIFIED = "image/*";
    public static final String VIDEO_UNSPECIFIED = "video/*";



    /**
     * Broadcast action names; the values equal the field names except ClearNoticeAction
     * (clear_notice) and AddFriendAction (adduser_name).
     */
    public static final String DelGroupMemberCome = "DelGroupMemberCome";
    public static final String CloseChatAction = "CloseChatAction";
    public static final String NewCreateActAction = "NewCreateActAction";
    public static final String NewJoinActAction = "NewJoinActAction";
    public static final String ClearNoticeAction = "clear_notice";

    public static final String ActivityGroup = "ActivityGroup";
    public static final String AddFriendAction = "adduser_name";
    public static final String AddFriendResponeAction = "AddFriendResponeAction";

    public static final int SELECT_HEAD_ICON = 4;

    /**
     * The action text names ActTrackActivity, whatever the field name suggests, so match on the
     * string.
     */
    public static final String Action_PersonalPage = "android.intent.action.ActTrackActivity";
    public static final String Action_NewsCircleActivity = "android.intent.action.NewsCircleActivity";

    /**
     * The lowercase l suffix makes this a long literal; it is easy to misread as the digit 1, so
     * 20000000l has eight digits, not nine.
     */
    public static final long AnnouncementTxid = 20000000l;

    /**
     * The value is the generic word result, not the field name, and the next value drops the
     * Action part of its field name.
     */
    public static final String Intent_Http_Url = "result";
    public static final String ActionForcedOfflineCome = "ForcedOfflineCome";
    /**
     * Same long form as above; these five values, and the one above, are all distinct.
     */
    public static final long NHVA_AnnouncementTxid = 20201630l;
    public static final long NHVA_DynamicTxid = 20201642l;
    public static final long NHVA_NewsTxid = 20100001l;
    public static final long NHVA_NotificationTxid = 20201641l;
    public static final long NHVA_ActDynamicTxid = 20201643l;


    /**
     * Action names whose values equal the field names.
     */
    public static final String NetWorkErrorAction="NetWorkErrorAction";
    public static final String ConnectedAction="ConnectedAction";
    public static final String AttentionUserAction="AttentionUserAction";

    /**
     * The authorize request asks for response_type=code and carries its redirect_uri already
     * percent-encoded, so the string is meant to be used as is; encoding or decoding it again
     * would change the redirect_uri that gets sent.
     */
    public static final String Http_QQOauth="https://graph.qq.com/oauth2.0/authorize?client_id=YOUR_QQ_APP_ID&response_type=code&redirect_uri=http%3a%2f%2foauth.app.example%2fauth%2fcallback";
    public static final String Http_Version_Content="http://oauth.app.example/view/h5/version/index.html";

    /**
     * A count of 20, the same number as friendinfo_index_one_stranger_search_size; they are
     * separate constants, so changing one leaves the other as it is.
     */
    public static final int GroupLeaveMsgConut=20;
    public static final String UpdateCommentNumAction="UpdateCommentNumAction";

    /**
     * A tip text, then three short event labels whose values differ from their field names.
     */
    public static final String YZoneApiFailTips="YZone Api faild";
    public static final String UMeng_YZoneApiFail="YZoneApiFail";
    public static final String UMeng_Chat_onRefresh="Chat_onRefresh";
    public static final String UMeng_Chat_onLoadMore="Chat_onLoadMore";

    /**
     * 以下是聊天详情中要传递的参数名
     */
    public static final String chat_name = "chat_name";
    /**
     * Key for the other party's id, kept apart from chat_name so each is passed on its own.
     */
    public static final String chat_otherUserTxId = "chat_otherUserTxId";
    /**
     * 以下是与群聊相关的参数名
     */
    public static final String chat_groupId = "chat_groupId";
    /**
     * Group chat keys; like all keys here they carry no type, so writer and reader must agree on
     * whether the value is a list, a flag or text.
     */
    public static final String chat_groupMemberIdList = "chat_groupMemberIdList";
    public static final String chat_isAddGroupmember = "chat_isAddGroupmember";
    public static final String chat_isTop = "chat_isTop";
    /**
     * 以下是联系人相关的参数名
     */
    public static final String chat_contactKid = "chat_contactKid";
    /**
     * Contact-related flag key whose value equals its field name.
     */
    public static final String chat_isSelectActivityMember = "chat_isSelectActivityMember";


    /**
     * Flag keys stored as plain strings; the value type behind each is set only by the code that
     * writes it.
     */
    public static final String application_visioncode_ignore = "application_visioncode_ignore";

    public static final String client_first_open = "client_first_open";

    public static final String login_forgotpassword = "login_forgotpassword";

    public static final String[] default_chatbackground = {"drawable://" + R.drawable.image_chatbackground_1, "drawable://" + R.drawable.image_chatbackground_2, "drawable://" + R.drawable.image_chatbackground_3, "drawable://" + R.drawable.image_chatbackground_4, "drawable://" + R.drawable.image_chatbackground_5, "drawable://" + R.drawable.image_chatbackground_6, "drawable://" + R.drawable.image_chatbackground_7, "drawable://" + R.drawable.image_chatbackground_8, "drawable://" + R.drawable.image_chatbackground_9, "drawable://" + R.drawable.image_chatbackground_10};
    /**
     * Fifteen ids in three runs (101 to 106, 201 to 206, 301 to 303); index i here pairs with
     * index i in Circle_Names, so id 201 sits at index 6 and takes the seventh name, and both
     * arrays must keep the same length and order.
     */
    public static final int[]    Circle_Ids    = {101, 102, 103, 104, 105, 106, 201, 202, 203, 204, 205, 206, 301, 302, 303};
    /**
     * Fifteen names aligned by index with Circle_Ids; adding a name without an id, or the reverse,
     * shifts or breaks the pairing.
     */
    public static final String[] Circle_Names = {"义工天地", "汽车时尚", "科技数码", "游戏动漫", "摄影拍客", "运动健身", "生活情感", "同城交友", "影视音乐", "旅行游玩", "亲子育儿", "美食天地", "无厘头", "娱乐八卦", "次元星座"};

}
