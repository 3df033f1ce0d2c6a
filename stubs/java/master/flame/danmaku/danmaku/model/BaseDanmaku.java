/*
 * Stand-in for DanmakuFlameMaster's BaseDanmaku (master.flame.danmaku.danmaku.model), a danmaku
 * (scrolling comment) renderer that is not served by any registry: one comment, its text, style
 * and the time it shows at.
 */
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {

    /** Scrolls from right to left. */
    public static final int TYPE_SCROLL_RL = 1;

    public CharSequence text;

    public int padding;

    public float textSize;

    public int textColor;

    private long time;

    public void setTime(long time) {
        this.time = time;
    }
}
