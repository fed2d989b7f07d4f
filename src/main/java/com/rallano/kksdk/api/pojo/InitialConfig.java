/*
 * Holds the SDK start-up settings in an object that callers can only get through Builder, because
 * the constructor is private. build() copies the builder's five values into a fresh instance, and
 * the getters read those copies back. Later changes to the builder do not affect a config that has
 * already been built.
 */
package com.rallano.kksdk.api.pojo;

/**
 * SDK初始化配置信息
 */
public class InitialConfig {
    private String appId;
    private boolean usePkModeOnly;
    private boolean friendEnable;
    private boolean groupEnable;
    private boolean debug;

    private InitialConfig() {
    }

    /**
     * 判断是否使用了PK模式
     *
     * @return true: 启用PK模式；否则不启用
     */
    public boolean usePkModeOnly() {
        return usePkModeOnly;
    }

    public boolean isFriendEnable() {
        return friendEnable;
    }

    public boolean isGroupEnable() {
        return groupEnable;
    }

    public boolean isDebug() {
        return debug;
    }

    public String getAppId() {
        return appId;
    }


    public static class Builder {
        private String appId;
        private boolean debug;
        /**
         * These defaults apply when the matching method is never called, so a plain build()
         * selects the default mode rather than PK mode.
         */
        boolean usePkModeOnly = false;
        /**
         * Both addon flags start as true, and the only methods that assign them set true again, so
         * every built config reports both addons enabled.
         */
        boolean friendAddon = true;
        boolean groupAddon = true;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * 如果你的游戏想要仅仅使用"PK模式"，调用该方法。SDK默认使用的是"默认模式"
         * (SDK中提供了默认模式和PK模式两种工作模式。)
         */
        public Builder setUsePKModeOnly() {
            this.usePkModeOnly = true;

            return this;
        }

        /**
         * 默认设置该构建是启动关系好友动话插件
         */
        public Builder enableFriendAddon() {
            this.friendAddon = true;
            return this;
        }

        /**
         * 默认设置该构建是启动群聊插件
         */
        public Builder enableGroupAddon() {
            this.groupAddon = true;
            return this;
        }

        /**
         * 开启调试模式，便于定位问题
         */
        public Builder enableDebug() {
            this.debug = true;
            return this;
        }

        /**
         * Each call creates a new InitialConfig, so one builder can produce several independent
         * snapshots.
         */
        public InitialConfig build() {
            InitialConfig config = new InitialConfig();
            config.appId = this.appId;
            config.debug = this.debug;
            config.usePkModeOnly = this.usePkModeOnly;
            config.friendEnable = this.friendAddon;
            config.groupEnable = this.groupAddon;

            return config;
        }
    }
}
