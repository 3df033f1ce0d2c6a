/*
 * Stand-in for DanmakuFlameMaster's DanmakuFactory (master.flame.danmaku.danmaku.parser), a
 * danmaku (scrolling comment) renderer that is not served by any registry: makes an empty comment.
 * Nothing is drawn, so every type (BaseDanmaku.TYPE_*) makes the same plain comment.
 */
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuFactory {

    public BaseDanmaku createDanmaku(int type) {
        return new BaseDanmaku();
    }
}
