/*
 * Stand-in for DanmakuFlameMaster's IDanmakus (master.flame.danmaku.danmaku.model), a danmaku
 * (scrolling comment) renderer that is not served by any registry: a collection of comments.
 */
package master.flame.danmaku.danmaku.model;

public interface IDanmakus {

    void addItem(BaseDanmaku item);
}
