/*
 * Stand-in for DanmakuFlameMaster's DanmakuContext (master.flame.danmaku.danmaku.model.android), a
 * danmaku (scrolling comment) renderer that is not served by any registry: the settings handed to
 * DanmakuView.prepare, and the factory that makes comments.
 */
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.parser.DanmakuFactory;

public class DanmakuContext {

    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();

    private BaseCacheStuffer cacheStuffer;
    private BaseCacheStuffer.Proxy cacheStufferProxy;

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    /**
     * Kept only; the stand-in draws nothing, so neither is called.
     */
    public DanmakuContext setCacheStuffer(BaseCacheStuffer cacheStuffer, BaseCacheStuffer.Proxy proxy) {
        this.cacheStuffer = cacheStuffer;
        this.cacheStufferProxy = proxy;
        return this;
    }
}
