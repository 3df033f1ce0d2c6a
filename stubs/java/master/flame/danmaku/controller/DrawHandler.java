/*
 * Stand-in for DanmakuFlameMaster's DrawHandler (master.flame.danmaku.controller), a danmaku
 * (scrolling comment) renderer that is not served by any registry: only holds the callback
 * interface DanmakuView reports to.
 */
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

public final class DrawHandler {

    private DrawHandler() {
    }

    public interface Callback {
        void prepared();

        void updateTimer(DanmakuTimer timer);

        void danmakuShown(BaseDanmaku danmaku);

        void drawingFinished();
    }
}
