package com.rallano.kksdk.api.pojo;

import org.json.JSONObject;

/**
 * SDK用户实体类
 */
public class GameUser {

    /**
     * 游戏账号
     */
    public String accountInfo;
    /**
     * 游戏用户名
     */
    public String roleName;

    /**
     * 游戏用户id
     */
    public String roleId;

    /**
     * 游戏服务器id
     */
    public String serverId;

    /**
     * 游戏服务器名称
     */
    public String serverName;

    /**
     * 游戏用户头像地址
     */
    public String logoUrl;

    /**
     * 游戏自定义信息
     */
    public JSONObject extraInfo;


}
