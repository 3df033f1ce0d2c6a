/*
 * Stand-in for DanmakuFlameMaster's Danmakus (master.flame.danmaku.danmaku.model.android), a
 * danmaku (scrolling comment) renderer that is not served by any registry: comments in a list, in
 * the order added.
 */
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

import java.util.ArrayList;
import java.util.List;

public class Danmakus implements IDanmakus {

    private final List<BaseDanmaku> items = new ArrayList<>();

    @Override
    public void addItem(BaseDanmaku item) {
        items.add(item);
    }
}
