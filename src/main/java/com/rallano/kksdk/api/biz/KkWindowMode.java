/*
 * Integer constants for the normal and PK window modes.
 */
package com.rallano.kksdk.api.biz;

public class KkWindowMode {
	//普通模式
    public static final int WIN_MODE_NORMAL = 1;

    //PK模式
    public static final int WIN_MODE_PK = 2;
}
