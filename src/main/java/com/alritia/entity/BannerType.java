/*
 * String constants naming the kinds of target a banner's type field can hold, such as
 * "courseVideo"; SOURCE retention drops the annotation after compiling, while the constants stay
 * usable in code.
 */
package com.alritia.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface BannerType {
    // 讲座课程
    String COURSE_VIDEO = "courseVideo";
    // 讲座直播预告最近课的讲座id
    String LIVE_HERALD = "liveHerald";
    // 视频（跳转详情时候外加需要跳转到视频播放回顾列表）
    String BANNER_VIDEO = "bannerVideo";
    // 单个视频跳转
    String VIDEO = "video";
    // 单个文章跳转
    String ARTICLE = "article";
    // 报告跳转
    String CONSULT_REPORT = "consultReport";
    // 跳转工具
    String CATEGORY_TOOL = "categoryTool";
    // 跳转任务
    String TASK = "task";
    // 跳转单个商品
    String GOODS = "indexGoods";
    // 音频列表页
    String AUDIO = "audio";
    //  直播列表页
    String TEACHING_VIDEO = "teachingVideo";
}
