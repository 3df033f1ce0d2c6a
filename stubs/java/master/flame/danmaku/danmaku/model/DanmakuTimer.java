/*
 * Stand-in for DanmakuFlameMaster's DanmakuTimer (master.flame.danmaku.danmaku.model), a danmaku
 * (scrolling comment) renderer that is not served by any registry: only the type
 * DrawHandler.Callback.updateTimer takes; the stand-in never draws, so it never reports a timer.
 */
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
}
