/*
 * Stand-in for DanmakuFlameMaster's DanmakuView (master.flame.danmaku.ui.widget), a danmaku
 * (scrolling comment) renderer that is not served by any registry. It draws nothing: it keeps the
 * comments added to it, reports prepared() straight from prepare(), and keeps the play state and
 * the play time (SystemClock.uptimeMillis since start, paused time excluded).
 */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View {

    private DrawHandler.Callback callback;
    private IDanmakus danmakus = new Danmakus();
    private boolean prepared;
    private boolean started;
    private boolean paused;
    /** uptime at start, moved forward by each pause's length on resume. */
    private long startTime;
    private long pauseTime;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Accepted; the stand-in draws nothing.
     */
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    /**
     * Takes the parser's comments and reports prepared() at once, before returning.
     */
    public void prepare(BaseDanmakuParser parser, DanmakuContext context) {
        IDanmakus parsed = parser.getDanmakus();
        danmakus = parsed != null ? parsed : new Danmakus();
        prepared = true;
        if (callback != null) {
            callback.prepared();
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isPaused() {
        return paused;
    }

    public void start() {
        started = true;
        paused = false;
        startTime = SystemClock.uptimeMillis();
    }

    public void pause() {
        if (started && !paused) {
            paused = true;
            pauseTime = SystemClock.uptimeMillis();
        }
    }

    public void resume() {
        if (paused) {
            paused = false;
            startTime += SystemClock.uptimeMillis() - pauseTime;
        }
    }

    public void release() {
        prepared = false;
        started = false;
        paused = false;
        callback = null;
        danmakus = new Danmakus();
    }

    /**
     * Milliseconds played since start(), paused time excluded; 0 before start().
     */
    public long getCurrentTime() {
        if (!started) {
            return 0;
        }
        return (paused ? pauseTime : SystemClock.uptimeMillis()) - startTime;
    }

    public void addDanmaku(BaseDanmaku item) {
        danmakus.addItem(item);
    }
}
