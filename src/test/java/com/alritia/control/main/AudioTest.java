/*
 * Robolectric tests that drive the app's audio tab end to end: album pages, paying 包子 for an
 * album, the player, downloads for offline use, the downloaded-audio screen and the PPT screen.
 * setUp clears the logged-in user, starts TestSupport's server, records every source the media
 * player is given, and empties the stored audio table before each test. Helpers log a user in,
 * open the tab, tap rows and read texts, and the tests then check the server's own answers through
 * post. Downloads are run by handing each queued DownService start to one service instance, so
 * runDownloads must follow the taps that queue them. audioTab (or openAlbum) must run first in a
 * test, because it sets the launcher that follow(), started() and last() read.
 */
package com.alritia.control.main;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.alibaba.fastjson.JSON;
import com.alritia.Launcher;
import com.alritia.MainActivity;
import com.alritia.R;
import com.alritia.TestSupport;
import com.alritia.cache.AudioCache;
import com.alritia.cache.Storage;
import com.alritia.cache.UserCache;
import com.alritia.control.main.fragment.MainAudioFragment;
import com.alritia.control.main.fragment.MainFragment;
import com.alritia.dialog.ShareDialog;
import com.alritia.entity.AudioBean;
import com.alritia.service.DownService;
import com.alritia.utils.DBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.alritia.TestSupport.toast;
import static com.alritia.TestSupport.PASSWORD;
import static com.alritia.TestSupport.post;
import static com.alritia.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 39–43: audio albums, listening, downloads for offline, downloaded audio, PPT. */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    /** data.json's listener (ordinary, 100 包子), who pays for an album here alone. */
    private static final String LISTENER = "13800000012";
    /**
     * Base of the audio endpoints the tests post to directly, so they can check what the server
     * recorded rather than what the screen shows.
     */
    private static final String API = "https://api.appbackend.example";

    /**
     * Used to grant permissions and to drain the service starts the screens queued; setUp sets it
     * on every run.
     */
    private Application application;
    /**
     * Assigned only by audioTab, so it is null until a test has opened the tab.
     */
    private Launcher launcher;
    /** What the player was given to play, in order (the device plays any source for ten minutes). */
    private final List<DataSource> played = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Robolectric creates a fresh application for each test, so this is read again in every
        // setUp.
        application = RuntimeEnvironment.getApplication();
        UserCache.clean();
        TestSupport.startServer();
        // MediaInfo takes the duration and then the preparation delay, so each source is reported
        // as 600,000 ms long and prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(600_000, 0);
        });
        // Without this, rows stored by an earlier test would count toward the totals that
        // runDownloads waits for.
        DBManager.getInstance().getDaoSession().getAudioBeanDao().deleteAll();
    }

    @After
    public void tearDown() {
        // Closes the screens the launcher opened, so the next test's Launcher.start begins with
        // none showing.
        TestSupport.closeScreens();
    }

    /** Starts the program with mobile logged in and opens the home tab's 音频; returns its album grid. */
    private AbsListView audioTab(String mobile) throws Exception {
        TestSupport.login(mobile, PASSWORD);
        // Written before Launcher.start, so the launched screens read the flag already set.
        Storage.setBooleanValue(application, "appFirstStart", true);
        launcher = Launcher.start();
        MainActivity main = (MainActivity) launcher.last();
        main.findViewById(R.id.audio_layout).performClick();
        // The tab click posts its page change, and idle runs it before the pager's current item
        // (1, 音频) is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        MainFragment home = (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
        AbsListView grid = null;
        // The audio page is a child fragment of MainFragment, so its grid is found through the
        // child fragment manager; grid stays null if no MainAudioFragment is present.
        for (Fragment page : home.getChildFragmentManager().getFragments()) {
            if (page instanceof MainAudioFragment) grid = page.getView().findViewById(R.id.loadMore);
        }
        // The lambda below needs an effectively final local, and grid is reassigned in the loop,
        // so it is copied.
        AbsListView albums = grid;
        // The first page arrives from the server asynchronously, so the grid is empty until this
        // wait passes.
        waitFor(() -> albums(albums).getCount() > 0);
        return albums;
    }

    private static ListAdapter albums(AbsListView grid) {
        // The grid's adapter wraps the program's own adapter, so counts and items are read from
        // the wrapped one to cover only albums.
        return ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter();
    }

    /** Taps the album at position of the grid. */
    private static void tapAlbum(AbsListView grid, int position) {
        shown(grid, position).findViewById(R.id.layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of the item at position, as the list or grid shows it once scrolled to it. */
    private static View shown(AbsListView list, int position) {
        // Selecting and then idling lays out the item, so it is among the children; for position 5
        // with first visible 3, the child at index 2 is returned.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Scrolls the grid to its end and lets it stop there, as a user's fling does. */
    private static void scrollToEnd(AbsListView grid) {
        // AbsListView keeps its listener in the private field mOnScrollListener, read here by
        // reflection so the test calls it as scrolling would.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(grid, "mOnScrollListener");
        int count = grid.getAdapter().getCount();
        // First visible 0 with count items visible out of count puts the last item on screen; the
        // idle state change that follows is what asks for the next page.
        scroll.onScroll(grid, 0, count, count);
        scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Gives the program 1.5 s of clock time, so work it posted with a delay also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    private static void confirm(Dialog dialog) {
        dialog.findViewById(R.id.confirm).performClick();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A finger's tap on a check box (the screens act only on pressed ones). */
    private static void press(Activity screen, int id) {
        // performClick toggles the box, and the pressed state is set only around that click.
        CompoundButton box = screen.findViewById(id);
        box.setPressed(true);
        box.performClick();
        box.setPressed(false);
    }

    @Test
    public void albumsLoadPageByPageAndAPaidAlbumOpensAfterPaying() throws Exception {
        // The listener gets 5 albums first; one scroll to the end loads 2 more (7), and a second
        // scroll finds nothing more, shown by the 已加载完 toast with the count unchanged.
        AbsListView grid = audioTab(LISTENER);
        assertEquals(5, albums(grid).getCount());
        scrollToEnd(grid);
        waitFor(() -> albums(grid).getCount() == 7);
        scrollToEnd(grid);
        toast("已加载完");
        assertEquals(7, albums(grid).getCount());

        // 窑口与釉色: members only, 30 包子.
        tapAlbum(grid, 2);
        // Tapping a paid album shows the 包子支付 dialog first; confirming it pays and then opens the
        // album.
        Dialog pay = ShadowDialog.getLatestDialog();
        assertEquals("包子支付", text(pay, R.id.title));
        confirm(pay);
        Activity album = launcher.follow();
        assertTrue(album instanceof AudioListActivity);
        // Album 402 is the one at grid position 2.
        assertEquals(402, album.getIntent().getIntExtra("id", 0));
        String token = UserCache.getUser().getAccessToken();
        // The listener starts with 100 包子 and the album costs 30, so 100 − 30 leaves 70 on the
        // server.
        assertEquals(70, JSON.parseObject(post("https://api.studio-app.example/my/fund.htm", "accessToken", token))
                .getJSONObject("data").getIntValue("baoziBalance"));
        // Page 0's third entry is the album just bought; the server now lists it as paid (isPay
        // y).
        assertEquals("y", JSON.parseObject(post(API + "/audio/index.htm", "accessToken", token, "pageNum", "0"))
                .getJSONArray("data").getJSONObject(2).getString("isPay"));
    }

    @Test
    public void albumsRefuseAFreeUserAMembersAlbumAndAskForMoreBaozi() throws Exception {
        // A newly created user of kind free, so the run starts with no membership and no 包子.
        AbsListView grid = audioTab(TestSupport.newUser("free"));
        // 宋瓷入门: members only.
        tapAlbum(grid, 1);
        assertEquals("该内容仅限会员查看，是否前往购买会员？", text(ShadowDialog.getLatestDialog(), R.id.content));
        // Dismissed so that the next tap's dialog becomes the latest one that getLatestDialog
        // returns.
        ShadowDialog.getLatestDialog().dismiss();
        // 老铺掌故: anyone, 10 包子, and a new user has none.
        tapAlbum(grid, 3);
        confirm(ShadowDialog.getLatestDialog());
        // The refusal comes back from the server after the confirm, so the wait ends once the
        // dialog in front is titled 包子不足.
        waitFor(() -> "包子不足".equals(text(ShadowDialog.getLatestDialog(), R.id.title)));
        // Nothing was started: the refused payment did not open the album.
        assertNull(launcher.started());
    }

    /** Opens the album at position of the 音频 grid (one that needs no paying) with mobile logged in. */
    private AudioListActivity openAlbum(String mobile, int position) throws Exception {
        // Taps the album and follows the screen it launched, then waits until the album's tracks
        // have arrived.
        tapAlbum(audioTab(mobile), position);
        AudioListActivity album = launcher.follow();
        waitFor(() -> rows(album).getCount() > 0);
        return album;
    }

    /** The track list of AudioListActivity or AudioCacheActivity. */
    private static AbsListView list(Activity screen) {
        // The album screen and the cache screen name their lists differently; any screen other
        // than AudioListActivity is taken to use R.id.list_view.
        return screen.findViewById(screen instanceof AudioListActivity ? R.id.list_view_album : R.id.list_view);
    }

    private static ListAdapter rows(Activity screen) {
        ListAdapter adapter = list(screen).getAdapter();
        // The list may have no wrapper (no header or footer), so the adapter is used as it is in
        // that case.
        return adapter instanceof WrapperListAdapter ? ((WrapperListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static AudioBean row(Activity screen, int position) {
        return (AudioBean) rows(screen).getItem(position);
    }

    private static View rowView(Activity screen, int position) {
        return shown(list(screen), position);
    }

    private static String ids(Activity screen) {
        StringBuilder ids = new StringBuilder();
        // Ids in the order the list shows them, separated by spaces; trim drops the trailing
        // space.
        for (int i = 0; i < rows(screen).getCount(); i++) ids.append(row(screen, i).getId()).append(' ');
        return ids.toString().trim();
    }

    private DataSource lastPlayed() {
        // Throws IndexOutOfBoundsException if the player has not been given any source yet.
        return played.get(played.size() - 1);
    }

    private static String favorite(long trackId) throws Exception {
        // Reads the server's isFavorite ("y" or "n") for the track as the logged-in user.
        return JSON.parseObject(post(API + "/audio/detail.htm", "accessToken", UserCache.getUser().getAccessToken(), "id", "" + trackId))
                .getJSONObject("data").getString("isFavorite");
    }

    @Test
    public void albumPlaysPausesSeeksSkipsFavouritesSharesAndSorts() throws Exception {
        AudioListActivity album = openAlbum(TestSupport.newUser("ordinary"), 0);
        // In the order of the episodes, which is not that of the ids.
        assertEquals("450 451 453 452", ids(album));
        assertEquals("共4条", text(album, R.id.tv_album_amount));

        // Starts the first row, which is track 450, the first episode.
        rowView(album, 0).findViewById(R.id.ly_play).performClick();
        // The player prepares the stream asynchronously; its prepared callback starts it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataSource.toDataSource(row(album, 0).getAudioFile()), lastPlayed());
        assertEquals("说庄-第一集 开张", text(album, R.id.tv_bottom_title));
        album.findViewById(R.id.iv_bottom_pull).performClick();
        assertEquals(View.VISIBLE, album.findViewById(R.id.ly_audio_detail).getVisibility());
        // The first press sets cb_detail_play checked and the second clears it, as the asserts
        // check.
        press(album, R.id.cb_detail_play);
        assertTrue(((CompoundButton) album.findViewById(R.id.cb_detail_play)).isChecked());
        press(album, R.id.cb_detail_play);
        assertFalse(((CompoundButton) album.findViewById(R.id.cb_detail_play)).isChecked());

        // Dragged to the middle of the 276 s track: the position is kept for the track.
        SeekBar seekBar = album.findViewById(R.id.seek_bar);
        // 138,000 ms of the track's 276,000 ms is half, hence 已播放50%; the 400 ms idle lets posted
        // work run before the percent is read.
        seekBar.setProgress(138_000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("已播放50%", AudioCache.getPercent(row(album, 0)));

        // Next plays row 1 (451, 第二集), and Last then returns to row 0.
        album.findViewById(R.id.iv_detail_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("说庄-第二集 学徒", text(album, R.id.tv_detail_title));
        assertEquals(DataSource.toDataSource(row(album, 1).getAudioFile()), lastPlayed());
        album.findViewById(R.id.iv_detail_last).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("说庄-第一集 开张", text(album, R.id.tv_detail_title));

        // The track's detail is asked for at each play; its answer would set the mark back.
        TestSupport.waitForAnswers();
        album.findViewById(R.id.tv_detail_collect).performClick();
        waitFor(() -> "已收藏".equals(text(album, R.id.tv_detail_collect)));
        // The server records the favourite on track 450, the one playing.
        assertEquals("y", favorite(450));

        album.findViewById(R.id.tv_detail_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareDialog);
        // Choosing the WeChat entry of the share dialog ends in the 分享成功 toast.
        share.findViewById(R.id.wxLayout).performClick();
        toast("分享成功");

        album.findViewById(R.id.iv_detail_back).performClick();
        // Sorting reverses the list, so 450 moves from position 0 to position 3 and still shows
        // its 50% progress.
        album.findViewById(R.id.tv_album_sort).performClick();
        assertEquals("倒叙", text(album, R.id.tv_album_sort));
        assertEquals("452 453 451 450", ids(album));
        assertEquals("已播放50%", ((TextView) rowView(album, 3).findViewById(R.id.tv_progress)).getText().toString());
        // The player still acts on the playing track (450), now the last: 收藏 takes its mark back, 下一个 has none after it.
        album.findViewById(R.id.tv_detail_collect).performClick();
        waitFor(() -> "收藏".equals(text(album, R.id.tv_detail_collect)));
        assertEquals("n", favorite(450));
        // 450 is now last, so Next shows 已是最后一个, and the last source given to the player is still
        // 450's (row 3).
        album.findViewById(R.id.iv_detail_next).performClick();
        assertEquals("已是最后一个", ShadowToast.getTextOfLatestToast());
        assertEquals(DataSource.toDataSource(row(album, 3).getAudioFile()), lastPlayed());
    }

    /** Runs the download service as Android does for each start the screens asked for, until count rows are stored. */
    private void runDownloads(int count) throws Exception {
        // One service instance gets every queued DownService start, with start ids counted up from
        // 1; other queued starts are consumed but skipped.
        DownService service = Robolectric.setupService(DownService.class);
        Intent start;
        for (int id = 1; (start = shadowOf(application).getNextStartedService()) != null; id++) {
            if (start.getComponent().getClassName().equals(DownService.class.getName())) service.onStartCommand(start, 0, id);
        }
        // Downloads finish off the main thread, so the wait ends only when the audio table holds
        // exactly count rows.
        waitFor(() -> DBManager.getInstance().getDaoSession().getAudioBeanDao().count() == count);
    }

    /** Checks that the track's file is the server's audio, kept under its key in the download folder, and stored. */
    private static void assertDownloaded(AudioBean track) throws Exception {
        String path = AudioCache.getDownInfo(track.getKey());
        // The file sits in DownService.FILE_CACHE, named after the track's key with .mp3 added.
        assertEquals(new File(DownService.FILE_CACHE, track.getKey() + ".mp3").getAbsolutePath(), path);
        try (InputStream served = new URL(track.getAudioFile()).openStream()) {
            // The stored bytes must equal what the track's audio URL serves, byte for byte.
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(new File(path).toPath()));
        }
        AudioBean stored = DBManager.getInstance().getDaoSession().getAudioBeanDao().load(track.getId());
        assertEquals(track.getTitle(), stored.getTitle());
        assertEquals(track.getAudioFile(), stored.getAudioFile());
    }

    private void grantStorage() {
        // Granted before the screens run, so they find storage access already granted.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void aTrackThenTheRestOfTheAlbumDownloadForOffline() throws Exception {
        grantStorage();
        AudioListActivity album = openAlbum(TestSupport.newUser("ordinary"), 0);

        // ly_ctrl opens the row's menu dialog; its tv_down entry queues the download.
        rowView(album, 0).findViewById(R.id.ly_ctrl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_down).performClick();
        toast("已加入下载");
        runDownloads(1);
        assertDownloaded(row(album, 0));

        album.findViewById(R.id.tv_album_cache).performClick();
        press(album, R.id.cb_album_check_all);
        // Of the album's four rows, row 0 is already downloaded, and check-all counts the other 3.
        assertEquals("已选3条", text(album, R.id.tv_album_down_amount));
        album.findViewById(R.id.tv_album_down).performClick();
        // 4 is the total stored: the first track plus the three just queued.
        runDownloads(4);
        for (int i = 1; i < 4; i++) assertDownloaded(row(album, i));
    }

    @Test
    public void downloadedAudioPlaysItsFileAndALongPressDeletesIt() throws Exception {
        grantStorage();
        AudioListActivity album = openAlbum(TestSupport.newUser("ordinary"), 0);
        album.findViewById(R.id.tv_album_cache).performClick();
        // Rows 3 and 2 are tracks 452 and 453 (list order 450 451 453 452), so 2 are selected.
        rowView(album, 3).findViewById(R.id.ly_check).performClick();
        rowView(album, 2).findViewById(R.id.ly_check).performClick();
        assertEquals("已选2条", text(album, R.id.tv_album_down_amount));
        album.findViewById(R.id.tv_album_down).performClick();
        runDownloads(2);
        // Favourited after the download: the stored row doesn't know it, the server does.
        rowView(album, 2).findViewById(R.id.ly_ctrl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_collect).performClick();
        // The menu's favourite reaches the server first, and the row's bean shows y once the
        // answer arrives.
        waitFor(() -> "y".equals(row(album, 2).getIsFavorite()));

        album.findViewById(R.id.iv_down).performClick();
        AudioCacheActivity cache = launcher.follow();
        // The cache screen lists the two stored tracks, 453 before 452.
        assertEquals("453 452", ids(cache));
        rowView(cache, 0).findViewById(R.id.ly_main).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String file = AudioCache.getDownInfo(row(cache, 0).getKey());
        // A downloaded track plays its stored file path, not the server URL.
        assertEquals(DataSource.toDataSource(file), lastPlayed());
        assertEquals("说庄-第三集 掌眼", text(cache, R.id.tv_bottom_title));
        TestSupport.waitForAnswers();
        // 已收藏 comes from the server's detail answer, since the stored row was saved before the
        // favourite was set.
        assertEquals("已收藏", text(cache, R.id.tv_detail_collect));
        cache.findViewById(R.id.tv_detail_collect).performClick();
        waitFor(() -> "收藏".equals(text(cache, R.id.tv_detail_collect)));
        assertEquals("n", favorite(453));
        cache.findViewById(R.id.tv_detail_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);

        rowView(cache, 0).findViewById(R.id.ly_main).performLongClick();
        // Confirming the long-press dialog removes the row and its file.
        confirm(ShadowDialog.getLatestDialog());
        assertEquals("452", ids(cache));
        assertFalse(new File(file).exists());
        // The deleted row was the one playing: play/pause goes on naming it, not the row now in its place.
        press(cache, R.id.cb_bottom_play);
        // The bottom bar still names 第三集 after the deletion.
        assertEquals("说庄-第三集 掌眼", text(cache, R.id.tv_bottom_title));
        // The deleted track's download record, its table row and one of the two stored rows are
        // all gone.
        assertNull(AudioCache.getDownInfo(row(album, 2).getKey()));
        assertNull(DBManager.getInstance().getDaoSession().getAudioBeanDao().load(453L));
        assertEquals(1, DBManager.getInstance().getDaoSession().getAudioBeanDao().count());
    }

    @Test
    public void pptShowsTheTrackPagesPlaysAndDownloads() throws Exception {
        grantStorage();
        AudioListActivity album = openAlbum(TestSupport.newUser("ordinary"), 0);
        rowView(album, 2).findViewById(R.id.ly_play).performClick();
        // Track 453 (row 2) offers no PPT, so its button is gone; 450 (row 0) has one.
        assertEquals(View.GONE, album.findViewById(R.id.tv_detail_ppt).getVisibility());
        rowView(album, 0).findViewById(R.id.ly_play).performClick();
        album.findViewById(R.id.tv_detail_ppt).performClick();
        AudioPPTActivity ppt = launcher.follow();

        // The pages load asynchronously, and the indicator reads 1/3 once they have arrived.
        waitFor(() -> "1/3".equals(text(ppt, R.id.tv_indicate)));
        assertEquals("说庄-第一集 开张", text(ppt, R.id.tv_title));
        assertEquals("《说庄-第一集 开张》的文稿：本集讲开张。", text(ppt, R.id.tv_describe));
        assertEquals(3, ((ViewPager) ppt.findViewById(R.id.view_pager)).getAdapter().getCount());
        // The right arrow moves to the second of the three pages.
        ppt.findViewById(R.id.iv_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/3", text(ppt, R.id.tv_indicate));

        // Opening the PPT screen gave the player no new source; the last one is still track 450's.
        assertEquals(DataSource.toDataSource(row(album, 0).getAudioFile()), lastPlayed());
        press(ppt, R.id.cb_play);
        // 1,300 ms of clock time after the press shows as 00:01 elapsed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals("00:01", text(ppt, R.id.tv_duration));

        // The PPT screen queues the same kind of download as the album's menu, and exactly one row
        // is stored.
        ppt.findViewById(R.id.iv_ppt_down).performClick();
        toast("已加入下载");
        runDownloads(1);
        assertDownloaded(row(album, 0));
    }
}
