package com.fennonia.paixin.Interface;

public interface WhenLogin {
    /**
     *  登录成功之后要做的事情
     * @param pluserPhoneNumber 用户联系方式
     * @param apiVersion    APP当前版本号
     * @param district      城市名称
     */
    void doJob(String pluserPhoneNumber,  int apiVersion, String district);

    /**
     *  登录失败错误码
     * @param phoneNumber 联系方式
     * @param systemPlat  安卓平台
     * @param district      城市编号
     */
    void onError(String phoneNumber, String systemPlat,  int district);
}
