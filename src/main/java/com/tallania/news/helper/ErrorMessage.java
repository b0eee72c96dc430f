/*
 * Holds the numeric result codes the app exchanges with its server and maps each one to
 * user-facing Chinese text. The constants are plain ints. Some match HTTP statuses (200, 404, 406)
 * and the rest are app-specific. getErrorMessage is the only logic: a stateless lookup. The codes
 * FilePoster.post returns for a failed or cancelled upload go through the same lookup and get the
 * network-failure message.
 */
package com.tallania.news.helper;

public class ErrorMessage {

    public final static int E_OK = 200;
    public final static int E_INVALID_PARAM = 406;
    public final static int E_ACCESS = 404;
    public final static int E_INVALID_SIGN = 802;
    public final static int E_INVALID_SIGN_IN = 803;
    public final static int E_UNKOWN = 999;//点击刷新

    public final static int CODE_HAS_BEEN_SENT = 411; //验证码已发
    public final static int E_PASSWORD_DIGIT = 412;//密码为6-20位字母、数字、下划线组成
    public final static int E_VCODE_FORMAT = 413;//手机验证码必须为6位数字
    public final static int E_VCODE_FAIL = 414;//你申请的手机验证码已失效，请重新申请！
    public final static int E_VCODE_IDENTICAL=415;//验证码输入错误
    public final static int E_USER_EXISTS = 416;//用户名已存在
    public final static int E_ADD_USER = 417;//添加用户失败！
    public final static int E_MOBILE_NOT = 418;//用户名不存在！
    public final static int E_CHANGE_PASSWORD = 419;//密码修改失败！
    public final static int E_USER_EXPIRED = 420;//用户名已过期
    public final static int E_KEY_EXPIRED = 409;
    public final static int E_MOBILE_EXISTS = 850;//该手机号已绑定其他账号
    public final static int E_MOBILE_FORMAT = 410;//手机号码格式错误
    public final static int E_CHANGE_NICKNAME_FAIL = 424;//修改昵称失败
    public final static int E_USER_NO_PASS_ERROR = 440;//该用户名正在审核中
    public final static int E_USER_OR_PWD_FAIL = 426;//用户名或者密码不正确!

    public final static int E_COMMENT_IS_KEYWORD_ERROR = 450;//评论中有敏感词
    public final static int E_COMMENT_POST_ERROR = 451;//评论功能出现问题

    public final static int E_ATTENTION_ERROR = 823;//关注出现异常
    public final static int E_ATTENTION_EXISTS = 824;//该用户已经关注
    public final static int E_ATTENTION_NULL = 825;//该用户未关注

    public final static int E_FAVORITY_ERROR = 826;//收藏功能错误
    public final static int E_COLLENTION_EXISTS = 827;//该文章已被收藏
    public final static int E_COLLENTION_NULL = 828;//该文章未被收藏

    public final static int E_USER_PWD = 800;   //用户名或密码错误
    public final static int E_PRODUCT_VERIFY_CODE_ERROR =838;//验证码错误
    /**
     * 服务器返回的异常信息
     */
    public final static int E_SERVER_MSG = 839;
    /**
     * 返回的json字符串格式错误
     */
    public final static int E_INVALID_JSON = 902;
    /**
     * 客户端版本过旧
     */
    public final static int E_VERSION_EXPIRED = 901;

    /**
     * Looks up the text with a switch whose labels must be distinct compile-time constants, so
     * adding a case whose value is already a label (for example 500 or -1) fails to compile. Codes
     * without a case yield the empty string, not null. These include E_INVALID_SIGN_IN,
     * E_KEY_EXPIRED, E_VCODE_IDENTICAL and E_SERVER_MSG.
     */
    public static String getErrorMessage(int code) {
        // Starts as "" so the default branch returns an empty string rather than null.
        String msg = "";
        switch (code) {
            case E_OK: msg = "成功"; break;
            case E_ACCESS: msg = "访问失败"; break;
            case E_INVALID_PARAM: msg = "资源已被删除"; break;

            case E_USER_PWD: msg = "用户名或者密码错误";break;
            // Negative codes, HTTP 500 and a malformed JSON body all collapse into one
            // connectivity message. FilePoster.post returns -1 when an exception is thrown and -2
            // when the upload is cancelled, so both land here.
            case -1:
            case -2:
            case -3:
            case 500:
            case E_INVALID_JSON: msg = "网络不给力~~"; break;

            case E_VERSION_EXPIRED: msg = "版本过旧，请下载新版本"; break;
            case E_UNKOWN: msg = "点击刷新"; break;
            case E_MOBILE_FORMAT: msg = "手机号码格式错误";break;

            case CODE_HAS_BEEN_SENT: msg = "手机验证码已发送，请查收!"; break;
            case E_PASSWORD_DIGIT: msg = "密码为6-20位字母、数字、下划线组成"; break;
            case E_VCODE_FORMAT: msg = "手机验证码必须为6位数字"; break;
            case E_VCODE_FAIL: msg = "你申请的手机验证码已失效，请重新申请!"; break;
            case E_USER_EXISTS: msg = "用户名已存在"; break;
            case E_ADD_USER: msg = "添加用户失败"; break;
            case E_MOBILE_NOT: msg = "用户名不存在"; break;
            case E_CHANGE_PASSWORD: msg = "找回密码失败"; break;
            case E_USER_EXPIRED: msg = "用户名已过期"; break;
            case E_USER_OR_PWD_FAIL: msg = "用户名或密码错误"; break;

            case E_INVALID_SIGN: msg = "签名错误"; break;
            case E_CHANGE_NICKNAME_FAIL: msg = "修改昵称失败"; break;
            case E_ATTENTION_ERROR: msg = "关注失败";  break;
            case E_ATTENTION_EXISTS: msg = "已关注";  break;
            case E_ATTENTION_NULL: msg = "未关注";  break;
            case E_USER_NO_PASS_ERROR: msg = "该账号正在审核中";  break;

            case E_COLLENTION_EXISTS: msg = "已收藏";  break;
            case E_COLLENTION_NULL: msg = "未收藏";  break;
            case E_PRODUCT_VERIFY_CODE_ERROR: msg = "验证码错误";  break;
            case E_COMMENT_POST_ERROR: msg = "评论失败";  break;
            case E_MOBILE_EXISTS:  msg = "该手机号已绑定其他账号"; break;
            case E_COMMENT_IS_KEYWORD_ERROR: msg = "评论中包含敏感词，请重新输入"; break;
            case E_FAVORITY_ERROR:  msg = "收藏失败"; break;
            default: break;
        }
        return msg;
    }
}
