/*
 * Robolectric tests that drive each screen the way a user would: the app start that fetches the
 * token and the ad config, photo recognition from the launcher, history, encyclopedia, share,
 * feedback and interstitials. Recognition and start-up run on real background threads, so
 * waitUntil sleeps in real time and also advances the main looper, while waitForRecords only
 * sleeps. The @After hook clears the state that outlives each test's application, so every test
 * starts with an empty database.
 */
package com.ralrebex.anim;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.aome.cmcp719.R;
import com.ralrebex.anim.application.AnimApplication;
import com.ralrebex.anim.model.AnimDBModel;
import com.ralrebex.anim.plant.*;
import com.ralrebex.anim.tools.AdmobTools;
import com.ralrebex.anim.tools.AuthService;
import com.ralrebex.anim.tools.SharePreferencesTools;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

/** The app's jobs from their starts, against the stand-in servers that stubs/start.sh starts. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    /**
     * Robolectric makes this the manifest's application class, which the first test checks.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Statics outlive a test's application: xUtils keeps the first one, FileProvider its folders. */
    @After
    public void forgetThisApplication() throws Exception {
        // Dropping and then closing the database makes the next test's queries find no rows.
        x.getDb(AdmobTools.daoConfig).dropDb();
        x.getDb(AdmobTools.daoConfig).close();
        // sCache maps authorities to folders of a finished test's application; clearing it makes
        // getUriForFile resolve against the current one.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void startFetchesTokenAndConfigAndTheLauncherOpensEachJob() throws Exception {
        assertTrue(app instanceof AnimApplication);
        // Both the token and the interstitial flag are set by the application's start-up work,
        // with no screen open.
        waitUntil(() -> !AuthService.getToken(app).isEmpty() && SharePreferencesTools.getShowInter(app));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // A click runs the layout's handler, and the shadow then records the intent it started.
        main.findViewById(R.id.main_history).performClick();
        assertEquals(HistoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.main_feedback).performClick();
        assertEquals(FeedBackActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void photoFromTheLauncherIsRecognisedListedAndSaved() throws Exception {
        waitUntil(() -> !AuthService.getToken(app).isEmpty());
        // The top result of each of the two photos, compared at the end.
        String[] tops = new String[2];
        // Two far-apart colours, so the two photos should get different top animals.
        int[] colours = {0x46AA3C, 0xF0F0EB};
        Intent open = null;
        for (int c = 0; c < 2; c++) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.main_photo).performClick();
            Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            byte[] photo = png(colours[c]);
            // The test plays the camera: it writes the PNG through the content URI MainActivity
            // handed out.
            try (OutputStream out = app.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                out.write(photo);
            }
            // Delivers RESULT_OK to the request just taken, which makes MainActivity start
            // AnimActivity.
            shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
            open = shadowOf(main).getNextStartedActivity();
            assertEquals(1, open.getIntExtra("type", 0));

            AnimActivity anim = Robolectric.buildActivity(AnimActivity.class, open).setup().get();
            // The count is c + 1 because each earlier round saved one row. The looper is not idled
            // here, so UI work posted by the recognition thread is still queued.
            waitForRecords(c + 1);
            // Rows join the list on the main thread, with the notification.
            assertEquals(0, ((ListView) anim.findViewById(R.id.anim_listview)).getAdapter().getCount());
            // Idling the looper runs the queued work, which fills the list and dismisses the HUD.
            waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
            List<AnimDBModel> saved = x.getDb(AdmobTools.daoConfig).findAll(AnimDBModel.class);
            AnimDBModel record = saved.get(c);
            // The saved bytes must equal exactly what the camera wrote.
            assertArrayEquals(photo, record.getData());
            // The raw reply is saved as is, so the expected rows can be derived from it.
            JSONArray results = new JSONObject(record.getResult()).getJSONArray("result");
            ListView list = anim.findViewById(R.id.anim_listview);
            // More than one result, so rows past the top one are checked too.
            assertTrue(results.length() > 1);
            assertEquals(results.length(), list.getAdapter().getCount());
            for (int i = 0; i < results.length(); i++) {
                JSONObject result = results.getJSONObject(i);
                assertEquals("动物名称:" + result.getString("name"), text(list, i, R.id.anim_item_name));
                // Example: a score of "0.29" gives round(29.0) = 29, shown as "29.0%". A score of
                // 0.154 gives 15.4, which rounds to 15 and shows as "15.0%".
                assertEquals("准确度:" + Math.round(result.getDouble("score") * 100) + ".0%", text(list, i, R.id.anim_item_score));
                // Rows appear in the reply's order, which must not rise in score.
                assertTrue(i == 0 || result.getDouble("score") <= results.getJSONObject(i - 1).getDouble("score"));
            }
            // The record's name is the first result's name.
            assertEquals(results.getJSONObject(0).getString("name"), tops[c] = record.getName());
        }
        assertNotEquals(tops[0], tops[1]);

        // Leaving during the wait releases the HUD at once.
        ActivityController<AnimActivity> left = Robolectric.buildActivity(AnimActivity.class, open).setup();
        // The third recognition has finished, but its posted UI work has not run yet.
        waitForRecords(3);
        // Destroying the page before that work runs must dismiss the HUD right away.
        left.pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unreadablePhotoDismissesTheHudAndLeavesTheListEmpty() throws Exception {
        waitUntil(() -> !AuthService.getToken(app).isEmpty());
        File file = new File(app.getCacheDir(), "note.jpg");
        // A file with a .jpg name but no image data, so the recognition call gets an error reply.
        Files.write(file.toPath(), "not an image".getBytes("UTF-8"));
        Intent open = new Intent(app, AnimActivity.class).putExtra("type", 1).putExtra("path", file.getPath());
        AnimActivity anim = Robolectric.buildActivity(AnimActivity.class, open).setup().get();
        // The HUD appears as soon as the page starts recognising.
        assertNotNull(ShadowDialog.getLatestDialog());
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ((ListView) anim.findViewById(R.id.anim_listview)).getAdapter().getCount());
        // The test expects null here, not an empty list, because nothing was saved.
        assertNull(x.getDb(AdmobTools.daoConfig).findAll(AnimDBModel.class));
    }

    @Test
    public void historyListsSavedRecordsAndOpensOneOrToastsWhenEmpty() throws Exception {
        // With no rows, the history screen only shows this toast.
        Robolectric.buildActivity(HistoryActivity.class).setup();
        assertEquals("您还没有可爱的萌宠喔!", ShadowToast.getTextOfLatestToast());

        // saveRecord stores one row whose top result is 雪豹 with score "0.29".
        int id = saveRecord();
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView list = history.findViewById(R.id.history_listview);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("动物名称:雪豹", text(list, 0, R.id.history_item_text));
        // This view holds the score, so "0.29" shows as "29.0%".
        assertEquals("准确度:29.0%", text(list, 0, R.id.history_item_time));
        assertNotNull(((ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.history_item_image)).getDrawable());
        // Clicking a row opens that record rather than recognising again.
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(history).getNextStartedActivity();
        assertEquals(AnimActivity.class.getName(), open.getComponent().getClassName());
        // Type 2 together with the row's id identifies a saved record.
        assertEquals(2, open.getIntExtra("type", 0));
        assertEquals(id, open.getIntExtra("id", -1));
    }

    @Test
    public void savedRecordIsRebuiltFromTheDatabaseWithoutRecognising() throws Exception {
        // Opened with type 2 and an id, the page must fill itself from the database.
        AnimActivity anim = savedRecordPage();
        ListView list = anim.findViewById(R.id.anim_listview);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("动物名称:雪豹", text(list, 0, R.id.anim_item_name));
        assertEquals("准确度:29.0%", text(list, 0, R.id.anim_item_score));
        assertEquals("准确度:15.0%", text(list, 1, R.id.anim_item_score));
        assertNotNull(((ImageView) anim.findViewById(R.id.flows_icon)).getDrawable());
        // No dialog at all, because nothing is sent over the network.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void encyclopediaOpensFromARowOrTheButtonAndLoadsTheItemPage() throws Exception {
        AnimActivity anim = savedRecordPage();
        ((ListView) anim.findViewById(R.id.anim_listview)).performItemClick(null, 1, 1);
        // Row 1 is 猞猁, and its click passes that name on.
        assertEquals("猞猁", shadowOf(anim).getNextStartedActivity().getStringExtra("name"));
        anim.findViewById(R.id.anim_baike).performClick();
        Intent open = shadowOf(anim).getNextStartedActivity();
        assertEquals(BaiKeActivity.class.getName(), open.getComponent().getClassName());
        // A plain name is put after the item path as is.
        assertEquals("https://baike.baidu.com/item/雪豹", loadedUrl(open));
        String url = "https://baike.baidu.com/item/%E9%9B%AA%E8%B1%B9";
        // A name that is already a URL is loaded unchanged.
        assertEquals(url, loadedUrl(new Intent(app, BaiKeActivity.class).putExtra("name", url)));

        // Without extras there is no top name, so the button must start nothing.
        AnimActivity empty = Robolectric.buildActivity(AnimActivity.class).setup().get();
        empty.findViewById(R.id.anim_baike).performClick();
        assertNull(shadowOf(empty).getNextStartedActivity());
    }

    @Test
    public void shareWritesTheScreenshotAndOffersItInAChooser() throws Exception {
        AnimActivity anim = savedRecordPage();
        anim.findViewById(R.id.anim_share).performClick();
        // Share writes the page's screenshot to this fixed file in external storage.
        File shot = new File(Environment.getExternalStorageDirectory(), "renji/img.jpg");
        assertTrue(shot.length() > 0);
        Intent chooser = shadowOf(anim).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The file is shared by its file URI, not through FileProvider.
        assertEquals(Uri.fromFile(shot), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void feedbackNeedsTextThenThanksAndCloses() {
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        feedback.findViewById(R.id.feedback_commit).performClick();
        assertEquals("请输入您的诉求", ShadowToast.getTextOfLatestToast());
        // Empty input gives only the toast, and no HUD.
        assertNull(ShadowDialog.getLatestDialog());

        ((EditText) feedback.findViewById(R.id.feedback_input)).setText("希望能识别更多动物");
        feedback.findViewById(R.id.feedback_commit).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // After three seconds the HUD is gone and the thanks toast has been shown, but the screen
        // has not finished yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("感谢您的支持与互动", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The screen finishes one second after the thanks.
        assertTrue(feedback.isFinishing());

        // Leaving during the wait drops the HUD and the pending thanks.
        ActivityController<FeedBackActivity> left = Robolectric.buildActivity(FeedBackActivity.class).setup();
        ((EditText) left.get().findViewById(R.id.feedback_input)).setText("希望能识别更多动物");
        left.get().findViewById(R.id.feedback_commit).performClick();
        // Destroying the screen while the HUD is up must cancel the delayed work.
        left.pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        int toasts = ShadowToast.shownToastCount();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // No toast appears even after more than the full four-second wait.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void interstitialIsShownBeforeNavigatingOnlyWhenTheConfigTurnsItOn() throws Exception {
        // The start-up config must have turned interstitials on, or the first round's assertion
        // fails.
        waitUntil(() -> SharePreferencesTools.getShowInter(app));
        saveRecord();
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // An array so the lambda can count how many times onClose ran.
        int[] closed = {0};
        // On twice: the next interstitial is loaded once one closes.
        for (boolean on : new boolean[] {true, true, false}) {
            // Each round overrides the stored flag directly.
            SharePreferencesTools.setShowInter(app, on);
            int before = closed[0];
            // showAdmobAds returns the flag's value. The count check below expects onClose to have
            // run before the call returns. The second true only passes if onAdClosed loaded the
            // next ad.
            assertEquals(on, AdmobTools.shareInstance(history).showAdmobAds(() -> closed[0]++));
            assertEquals(on ? before + 1 : before, closed[0]);
            ((ListView) history.findViewById(R.id.history_listview)).performItemClick(null, 0, 0);
            // Each click starts exactly one screen, whether or not an ad was shown.
            assertNotNull(shadowOf(history).getNextStartedActivity());
            assertNull(shadowOf(history).getNextStartedActivity());
        }
    }

    @Test
    public void everyScreenFollowsTheLifecycleAndBackClosesIt() {
        // Every screen is checked, each built through create, start and resume.
        for (Class<? extends BaseActivity> screen : Arrays.asList(MainActivity.class, AnimActivity.class,
                HistoryActivity.class, BaiKeActivity.class, FeedBackActivity.class)) {
            // Every screen gets the name extra, which BaiKeActivity needs to load a page.
            Intent intent = new Intent(app, screen).putExtra("name", "雪豹");
            ActivityController<? extends BaseActivity> controller = Robolectric.buildActivity(screen, intent).setup();
            // Called directly with a null view. Each screen's back action must finish it.
            controller.get().BackAction(null);
            assertTrue(controller.get().isFinishing());
            controller.pause().stop().destroy();
        }
    }

    /** Saves a record through AnimActivity, as recognition does, and returns its id. */
    private int saveRecord() throws Exception {
        // Two results with their scores as strings, like the service's reply: 0.29 shows as 29.0%,
        // and 0.154 as 15.0%.
        String result = "{\"result\":[{\"name\":\"雪豹\",\"score\":\"0.29\"},{\"name\":\"猞猁\",\"score\":\"0.154\"}]}";
        // Only create() runs, which is enough to call SaveDB on a page that never shows.
        Robolectric.buildActivity(AnimActivity.class).create().get().SaveDB(result, "", png(0xEEEEEE), "雪豹", "0.29");
        // findFirst gives this row, because @After leaves the database empty before each test.
        return x.getDb(AdmobTools.daoConfig).findFirst(AnimDBModel.class).getId();
    }

    private AnimActivity savedRecordPage() throws Exception {
        // Type 2 with the new row's id, as HistoryActivity sends it.
        Intent open = new Intent(app, AnimActivity.class).putExtra("type", 2).putExtra("id", saveRecord());
        return Robolectric.buildActivity(AnimActivity.class, open).setup().get();
    }

    private static String loadedUrl(Intent open) {
        BaiKeActivity baike = Robolectric.buildActivity(BaiKeActivity.class, open).setup().get();
        // Reads the URL that BaiKeActivity passed to its WebView while it was set up.
        return shadowOf((WebView) baike.findViewById(R.id.baike_webview)).getLastLoadedUrl();
    }

    private static String text(ListView list, int row, int id) {
        // Builds row views from the adapter, so the check does not depend on the list being laid
        // out.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    private static byte[] png(int rgb) throws Exception {
        // A 16 by 16 image of a single colour.
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 256; i++) {
            // i % 16 is the column and i / 16 the row, so the 256 steps cover every pixel once.
            image.setRGB(i % 16, i / 16, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Waits, with the main looper held, until recognition has saved n records. */
    private static void waitForRecords(long n) throws Exception {
        // Up to 200 polls of 50 ms, about ten seconds, and the count must then equal n exactly.
        for (int i = 0; i < 200 && x.getDb(AdmobTools.daoConfig).selector(AnimDBModel.class).count() < n; i++) {
            Thread.sleep(50);
        }
        assertEquals(n, x.getDb(AdmobTools.daoConfig).selector(AnimDBModel.class).count());
    }

    /** Lets the app's background threads and the main looper run until done holds, or fails. */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Each round gives background threads 50 ms of real time and moves the main looper's clock
        // on by 500 ms, so delayed posts also run.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertTrue(done.getAsBoolean());
    }
}
