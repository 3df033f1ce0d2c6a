/*
 * Robolectric tests of the profile screen reached from the My tab, and of the shipping address
 * pages it opens. setUp creates a new ordinary user for each test and opens My through
 * MyTest.startAtMy, so edits never touch a shared seeded account. Each change is made through the
 * app (dialogs, editor screens, the pick and crop intents, web pages). It is then checked on
 * screen and in the user that server() reads fresh from the server. personInfo, pick and edit are
 * the shared steps; edit also checks that an empty value is refused before it saves.
 */
package com.alritia.control.my;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alritia.Gallery;
import com.alritia.Launcher;
import com.alritia.R;
import com.alritia.TestSupport;
import com.alritia.cache.Storage;
import com.alritia.cache.UserCache;
import com.alritia.control.WebActivity;
import com.alritia.view.WheelView;
import com.eldetec.android.oss.views.UploadSingleView;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;

import static com.alritia.TestSupport.toast;
import static com.alritia.TestSupport.PASSWORD;
import static com.alritia.TestSupport.post;
import static com.alritia.TestSupport.waitFor;
import static com.alritia.control.my.MyTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 11–15: the profile (avatar, sex, nickname, introduction, supplement data) and the shipping addresses. */
@RunWith(RobolectricTestRunner.class)
public class PersonInfoTest {

    /**
     * Set by setUp for each test. Every step uses it to follow newly opened screens and to go
     * back.
     */
    private Launcher launcher;

    @Before
    public void setUp() throws Exception {
        UserCache.clean();
        Storage.setBooleanValue(RuntimeEnvironment.getApplication(), "appFirstStart", true);
        // A new ordinary user per test, so the saved values checked later cannot come from another
        // test.
        launcher = MyTest.startAtMy(TestSupport.newUser("ordinary"));
    }

    @After
    public void tearDown() {
        TestSupport.closeScreens();
    }

    /** My → the user info row: PersonInfoActivity, once it shows the user. */
    private Activity personInfo() throws Exception {
        launcher.last().findViewById(R.id.userInfo).performClick();
        Activity info = launcher.follow();
        // Read from the cache after the tap; the profile screen is expected to show this nickname
        // once it has loaded.
        String nickname = UserCache.getUser().getNickname();
        waitFor(() -> nickname.equals(text(info, R.id.nickname)));
        return info;
    }

    /** The user as /user/user_home.htm gives it now. */
    private static JSONObject server() throws Exception {
        // Posts with the cached token each time it is called, so it reports the server's current
        // state rather than the app's cache.
        return JSON.parseObject(post("https://api.studio-app.example/user/user_home.htm", "accessToken",
                UserCache.getUser().getAccessToken())).getJSONObject("data");
    }

    /** Picks item index on the wheel of the dialog showing last, and confirms. */
    private static void pick(int index) {
        // The latest dialog is the wheel opened by the row just tapped, so pick must run right
        // after that tap.
        Dialog wheel = ShadowDialog.getLatestDialog();
        ((WheelView) wheel.findViewById(R.id.wheel)).setSelection(index);
        // Confirming saves the selected index. On the sex wheel, pick(1) results in "女" on screen
        // and "female" on the server.
        wheel.findViewById(R.id.confirm).performClick();
    }

    @Test
    public void avatarFromTheGalleryAndSexAreSaved() throws Exception {
        // Known bytes, so the uploaded avatar can be checked by fetching its URL and comparing the
        // text.
        byte[] picture = "an avatar from the gallery".getBytes("UTF-8");
        TestSupport.storageOf(PersonInfoActivity.class);
        Gallery.put(picture);
        // Both storage permissions are granted ahead of the tap, so the photo choice goes on to
        // the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity info = personInfo();
        info.findViewById(R.id.headPortraitLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photo).performClick();
        // Replies RESULT_OK to the picker with a media URI and returns the intent it answered,
        // which must be ACTION_PICK.
        Intent pick = launcher.answer(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Intent crop = launcher.started();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // Writes the picture to the output URI that the crop intent names, which the screen reads
        // when the crop result arrives.
        try (OutputStream out = info.getContentResolver().openOutputStream(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(picture);
        }
        // Delivers the crop result to the profile screen, which then uploads the picture and shows
        // the "更换成功" toast awaited next.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
        toast("更换成功");
        String avatarUrl = server().getString("avatarUrl");
        // Fetching the server's avatar URL gives back the exact bytes written above.
        assertEquals("an avatar from the gallery", TestSupport.fetch(avatarUrl));

        info.findViewById(R.id.sexLayout).performClick();
        pick(1);
        waitFor(() -> "女".equals(text(info, R.id.sex)));
        assertEquals("female", server().getString("sex"));

        // Opened again, the screen shows both from the server.
        info.findViewById(R.id.back).performClick();
        // Going back and opening the screen anew makes it load both values again, so the checks
        // below read them from the server, not from the screen that was edited.
        launcher.back();
        Activity again = personInfo();
        assertEquals("女", text(again, R.id.sex));
        // The upload view reports the same URL that the server gave for the avatar.
        assertEquals(avatarUrl, ((UploadSingleView) again.findViewById(R.id.headPortrait)).getImagePath());
    }

    /** Opens the editor of the row, refuses an empty value, saves value; returns PersonInfo again. */
    private Activity edit(Activity info, int row, int input, String value, String refusal) throws Exception {
        info.findViewById(row).performClick();
        Activity editor = launcher.follow();
        editor.findViewById(R.id.more).performClick();
        // The first save is tapped with the field still empty: the refusal toast shows and the
        // editor stays open.
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        ((EditText) editor.findViewById(input)).setText(value);
        editor.findViewById(R.id.more).performClick();
        // With a value entered, the second tap saves; polling waits for the editor to finish after
        // its request returns.
        waitFor(editor::isFinishing);
        // Returns the screen beneath the editor, which is the profile screen that opened it.
        return launcher.back();
    }

    @Test
    public void nicknameIsSavedAndShownOnMyTab() throws Exception {
        // Kept before editing, so the same MainActivity can be checked after the profile screens
        // are closed.
        Activity main = launcher.last();
        Activity info = edit(personInfo(), R.id.nicknameLayout, R.id.input, "改过的名字", "昵称不能为空");
        waitFor(() -> "改过的名字".equals(text(info, R.id.nickname)));
        assertEquals("改过的名字", server().getString("nickname"));

        // Back on the My tab, shown again, it has the new name.
        info.findViewById(R.id.back).performClick();
        launcher.back();
        // Switching to the home tab and back makes the My tab show again, and it reloads the user;
        // idle runs the tab switch before polling.
        main.findViewById(R.id.tab_main).performClick();
        main.findViewById(R.id.tab_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> "改过的名字".equals(text(main, R.id.nickname)));
    }

    @Test
    public void introductionIsSaved() throws Exception {
        Activity info = edit(personInfo(), R.id.introLayout, R.id.inputIntro, "爱好装修的设计师", "简介不能为空");
        waitFor(() -> "爱好装修的设计师".equals(text(info, R.id.intro)));
        assertEquals("爱好装修的设计师", server().getString("introduction"));
    }

    @Test
    public void supplementDataIsSaved() throws Exception {
        Activity info = personInfo();
        info.findViewById(R.id.supplementDataLayout).performClick();
        Activity data = launcher.follow();
        data.findViewById(R.id.marriageLayout).performClick();
        // Index 2 on the marriage wheel gives "已婚" on the server; index 1 on the income wheel
        // gives "10-20万".
        pick(2);
        data.findViewById(R.id.incomeLayout).performClick();
        pick(1);
        data.findViewById(R.id.birthdayLayout).performClick();
        Dialog date = ShadowDialog.getLatestDialog();
        ((NumberPicker) date.findViewById(R.id.np_year)).setValue(1990);
        ((NumberPicker) date.findViewById(R.id.np_month)).setValue(5);
        ((NumberPicker) date.findViewById(R.id.np_day)).setValue(3);
        // Year 1990, month 5 and day 3 are saved as "1990年05月03日", with month and day padded to
        // two digits.
        date.findViewById(R.id.confirm).performClick();
        ((EditText) data.findViewById(R.id.workAddress)).setText("上海市杨浦区");
        ((EditText) data.findViewById(R.id.homeAddress)).setText("上海市徐汇区");
        ((EditText) data.findViewById(R.id.job)).setText("设计师");
        // One tap submits all six fields, the three picked values and the three typed addresses
        // and job.
        data.findViewById(R.id.more).performClick();
        toast("提交成功");
        // Checked after the success toast: the screen closes itself once the submit succeeds.
        assertTrue(data.isFinishing());
        launcher.back();

        JSONObject user = server();
        assertEquals("已婚", user.getString("marriage"));
        assertEquals("10-20万", user.getString("annualIncome"));
        assertEquals("1990年05月03日", user.getString("birth"));
        assertEquals("上海市杨浦区", user.getString("workAddress"));
        assertEquals("上海市徐汇区", user.getString("homeAddress"));
        assertEquals("设计师", user.getString("job"));
        // PersonInfo reloaded the user: the screen opened again shows what was saved.
        waitFor(() -> "设计师".equals(UserCache.getUser().getJob()));
        info.findViewById(R.id.supplementDataLayout).performClick();
        // The data screen opened again reads marriage from the reloaded user.
        assertEquals("已婚", text(launcher.follow(), R.id.marriage));
    }

    @Test
    public void addressesAreListedAndAdded() throws Exception {
        personInfo().findViewById(R.id.shippingAddressLayout).performClick();
        WebActivity list = launcher.follow();
        String listUrl = TestSupport.loadedUrl(list);
        String page = TestSupport.fetch(listUrl);
        // A new user has no addresses, so the list page shows its empty message.
        assertTrue(page.contains("还没有收货地址"));

        TestSupport.tap(list, TestSupport.link(page, "native=1"));
        WebActivity add = launcher.follow();
        // The add page is a web screen opened with the SHIPPING_ADDRESS_ADD title extra.
        assertEquals(WebActivity.SHIPPING_ADDRESS_ADD, add.getIntent().getStringExtra("title"));
        String form = TestSupport.fetch(TestSupport.loadedUrl(add));
        // The form's action is turned into an href, so links() finds it; its first link is the URL
        // the form posts to.
        String save = TestSupport.links(form.replace("action=", "href=")).get(0);
        String token = UserCache.getUser().getAccessToken();
        // Posting without a consignee name is refused with the prompt message.
        assertTrue(post(save, "accessToken", token, "mobileNo", "13912345678").contains("请输入收货人"));
        // With every field filled, the response contains the quoted code "10000", and the address
        // is stored.
        assertTrue(post(save, "accessToken", token, "name", "新用户", "mobileNo", "13912345678", "province", "四川省",
                "city", "成都市", "county", "武侯区", "address", "人民南路四段1号").contains("\"10000\""));
        // Tapping the form's native=1 link closes the add screen with the REFRESH result code.
        TestSupport.tap(add, TestSupport.link(form, "native=1"));
        assertTrue(add.isFinishing());
        assertEquals(WebActivity.REFRESH, shadowOf(add).getResultCode());
        // A mark in the list's web view, which only a new load of the list replaces.
        TestSupport.webView(list).loadUrl("about:blank");
        // Going back gives the list screen the result that makes it load its page again.
        launcher.back();

        // The list page, loaded again, has the new address and its edit link (native=2).
        assertEquals(listUrl, TestSupport.loadedUrl(list));
        page = TestSupport.fetch(listUrl);
        assertTrue(page.contains("四川省成都市武侯区 人民南路四段1号"));
        // The new address row carries a native=2 link, which opens an edit page prefilled with the
        // address.
        TestSupport.tap(list, TestSupport.link(page, "native=2"));
        String edit = TestSupport.fetch(TestSupport.loadedUrl(launcher.follow()));
        assertTrue(edit.contains("value=\"人民南路四段1号\""));
    }
}
