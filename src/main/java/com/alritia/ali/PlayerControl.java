package com.alritia.ali;

/**
 * 直播播放控制；LiveActivity 只声明了这一字段，未调用任何成员
 */
public class PlayerControl {
}
