package com.cysavo.core.account;

/**
 * Login outcome callbacks. accountType names the caller: 2 from GoogleAuthHelper and 4 from
 * GuestAccount.
 */
public interface IAccountLogin {

    /**
     * 登录成功回调
     * @param accountType 登陆类型
     * @param platformUserId 平台玩家ID
     * @param token 用于登录的服务器认证
     */
    public void success(int accountType,String platformUserId,String token);

    /**
     * 登录失败回调
     * @param accountType 登陆类型
     * @param msg 登录失败信息
     */
    public void fail(int accountType,String msg);

    /**
     * 登录时取消的回调
     * @param accountType 登陆类型
     */
    public void cancel(int accountType);

}
