/*
 * Stand-in for DanmakuFlameMaster's BaseCacheStuffer (master.flame.danmaku.danmaku.model.android),
 * a danmaku (scrolling comment) renderer that is not served by any registry. The real class draws
 * comments into cached bitmaps; the stand-in draws nothing, so it has no abstract members and a
 * subclass needs only its own. Proxy is the hook the app hands in beside it.
 */
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public abstract class BaseCacheStuffer {

    public interface Proxy {
        void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread);

        void releaseResource(BaseDanmaku danmaku);
    }
}
