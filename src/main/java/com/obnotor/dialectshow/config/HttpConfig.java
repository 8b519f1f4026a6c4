/*
 * Holds only string constants, each an endpoint path without a leading slash, relative to the
 * backend address that util.HttpClient uses. They are grouped by area: user, relations, films,
 * comments, sources, messages, and the feed and cooperation calls. Some paths appear under two
 * names, and changing one constant of such a pair leaves the other on the old path.
 */
package com.obnotor.dialectshow.config;

/**
 * Paths of the backend's endpoints, relative to the backend address that util.HttpClient reads.
 */
public class HttpConfig {
    // user and account
    public static final String GET_REGISTCODE = "User/RegistCode";
    public static final String POST_REGISTCODE = "User/Register";
    public static final String POST_LOGIN = "User/Login";
    public static final String POST_LOGOUT = "User/Logout";
    public static final String GET_USER_INFO = "User/Info";
    public static final String UPGRADE_INFO = "App/Upgrade";
    public static final String POST_RESETPWD = "User/ResetPassword";
    public static final String POST_BINDMOBILE = "User/BindMobile";
    public static final String MSG_SETTING = "User/MsgSetting";
    // relations
    public static final String USER_FOLLOW = "User/Follow";
    public static final String USER_CANCEL_FOLLOW = "User/CancelFollow";
    /**
     * Same path as USER_FOLLOW; keep the two equal when the endpoint changes.
     */
    public static final String POST_FOLLOW = "User/Follow";
    /**
     * Same path as USER_CANCEL_FOLLOW, under a second name.
     */
    public static final String MAIN_PAGE_ATTENTION_CANCEL_FOLLOW = "User/CancelFollow";
    public static final String GET_GETFANS = "User/Fans";
    public static final String GET_FOLLOWS = "User/Follows";
    public static final String GET_SEARCHUSERS = "User/Search";
    public static final String GET_FOLLOWSFORCOOPERA = "User/FollowsForCoopera";
    public static final String SEARCH_FOLLOWSFORCOOPERA = "User/SearchFollowsForCoopera";
    // films
    public static final String GET_FILM_DETAIL = "Film/Detail";
    public static final String GET_MYFILMS = "Film/UserFilms";
    public static final String GET_MYLIKE = "Film/UserLikes";
    public static final String GET_SEARCH_FILMS = "Film/Search";
    public static final String USER_FAVORITE = "Film/Favorite";
    public static final String DELETE_FAVORITE = "Film/DeleteFavorite";
    public static final String VIDEO_POST_PRIVACY = "Film/Privacy";
    public static final String VIDEO_DELETE = "Film/Delete";
    public static final String VIDEO_COMPLETION = "Film/Completion";
    /**
     * The share target goes in this request's type, with the values Config.FRIENDCIRCLE (2), SINA
     * (3) and QZONE (5).
     */
    public static final String POST_SHARE = "Film/Share";
    public static final String POST_REPORT = "Report/Post";
    /**
     * Audio uploads go to the Film area, while video uploads (UPLOAD_VIDEO) go to Source.
     */
    public static final String UPLOAD_AUDIO = "Film/UploadAudio";
    // comments
    public static final String GET_VIDEO_COMMENT = "Comment/List";
    public static final String POST_VIDEO_COMMENT = "Comment/Post";
    public static final String DELETE_VIDEO_COMMENT = "Comment/Delete";
    // sources
    public static final String GET_SOURCEDETAIL = "Source/Detail";
    public static final String GET_SOURCEPREVIEW = "Source/Preview";
    public static final String POST_DELETESOURCE = "Source/Delete";
    public static final String UPLOAD_VIDEO = "Source/UploadVideo";
    // messages and community
    public static final String GET_MYMESSAGELIST = "Message/Summary";
    public static final String GET_MYNOTICES = "Message/Notices";
    public static final String GET_SYSTEMMSGLIST = "Message/System";
    /**
     * Listing community posts sits here, while posting and detail (POST_COMMUNITY,
     * GET_COMMUNITY_DETAIL) are in the last group.
     */
    public static final String GET_COMMUNITY_LIST = "Community/List";
    // home feed, source lists, search, cooperation invitations, community posts
    public static final String GET_LOCAL_FILMS = "Film/LocalList";
    public static final String GET_ADS = "Ad/List";
    public static final String GET_SOURCE_FILMS = "Source/Films";
    public static final String GET_SOURCE_LIST = "Source/List";
    public static final String SEARCH_SOURCES = "Source/Search";
    public static final String GET_HOT_KEYWORDS = "Search/HotKeywords";
    public static final String GET_COOPER_INVITATIONS = "Cooper/Invitations";
    public static final String POST_COOPER_ACCEPT = "Cooper/Accept";
    public static final String POST_COOPER_DELETE = "Cooper/Delete";
    public static final String POST_COMMUNITY = "Community/Post";
    public static final String GET_COMMUNITY_DETAIL = "Community/Detail";
}
