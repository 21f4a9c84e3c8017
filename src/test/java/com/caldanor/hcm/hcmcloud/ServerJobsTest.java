/*
 * Exercises the code that talks to the server: the OkHttpUtils callback order, the update check in
 * SplashActivity and UpdateChecker, DownloadService saving files and posting notifications, the
 * web-download confirmation popup, and feedback submission. Each test gets a fresh local HTTP
 * server that serves files the serve helper writes into the temporary folder, so a test stages the
 * reply before it triggers the request. Requests run on OkHttp's dispatcher threads.
 * waitForRequests therefore polls until no call is running, then idles the main looper so results
 * posted there are delivered before the assertions run.
 */
package com.caldanor.hcm.hcmcloud;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.format.Formatter;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caldanor.hcm.hcmcloud.activity.FeedbackActivity;
import com.caldanor.hcm.hcmcloud.activity.MainActivity;
import com.caldanor.hcm.hcmcloud.activity.SplashActivity;
import com.caldanor.hcm.hcmcloud.net.OkHttpUtils;
import com.caldanor.hcm.hcmcloud.net.callback.StringCallback;
import com.caldanor.hcm.hcmcloud.update.DownloadService;
import com.caldanor.hcm.hcmcloud.update.UpdateChecker;
import com.squareup.okhttp.Request;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * Template for the update manifest, where %d is the offered versionCode. Version 1 shows no
     * dialog and 2 does, so only a code above the installed one counts as newer.
     */
    private static final String UPDATE = "{\"versionCode\":%d,\"updateMessage\":\"修复了一些问题\",\"downloadUrl\":\"http://localhost:18080/a.apk\"}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // A new server for each test, serving this test's own temporary folder.
        server = TestSupport.startServer(folder.getRoot());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Overwrites the named file, so a later call changes what the same URL returns.
     */
    private void serve(String name, String content) throws Exception {
        Files.write(new File(folder.getRoot(), name).toPath(), content.getBytes(UTF_8));
    }

    private void waitForRequests() throws Exception {
        // Polls the shared OkHttp dispatcher until no call is in flight. Then it idles the main
        // looper to run callbacks posted there.
        TestSupport.waitFor(() -> OkHttpUtils.getOkHttpClient().getDispatcher().getRunningCallCount() == 0);
        ShadowLooper.idleMainLooper();
    }

    private Notification notification() {
        // Every job here posts under notification id 0. The lookup returns null until one is
        // posted, which waitFor relies on.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    private String notificationText() {
        return notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void aReplyThatIsNot2xxGoesToOnErrorThenOnAfter() throws Exception {
        final List<String> calls = new ArrayList<>();
        // missing.json is not in the folder, so the reply is not 2xx.
        OkHttpUtils.get().url("http://localhost:18080/missing.json").build().execute(new StringCallback() {
            public void onError(Request request, Exception e) { calls.add("error"); }
            public void onResponse(String response) { calls.add("response"); }
            public void onAfter() { calls.add("after"); }
        });
        // Waits for two entries: onAfter runs after onError, and onResponse is never called.
        TestSupport.waitFor(() -> calls.size() == 2);
        assertEquals(Arrays.asList("error", "after"), calls);
    }

    @Test
    public void onlyAHigherVersionShowsTheUpdateDialog() throws Exception {
        serve("update.json", String.format(UPDATE, 1));
        // Starting the splash runs the update check against the served manifest.
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitForRequests();
        // versionCode 1 is not newer, so no dialog is shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        serve("update.json", String.format(UPDATE, 2));
        Robolectric.buildActivity(SplashActivity.class).setup();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(dialog).getTitle());
        assertEquals("修复了一些问题", shadowOf(dialog).getMessage());
        // Confirming the dialog starts DownloadService with the manifest's downloadUrl as an
        // extra.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent download = shadowApp.getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals("http://localhost:18080/a.apk", download.getStringExtra("downloadUrl"));
    }

    @Test
    public void checkForNotificationPostsADownloadNotification() throws Exception {
        serve("update.json", String.format(UPDATE, 2));
        // This path posts a notification instead of showing a dialog. Tapping it starts
        // DownloadService.
        UpdateChecker.checkForNotification(Robolectric.buildActivity(MainActivity.class).setup().get(),
                "http://localhost:18080/update.json");
        TestSupport.waitFor(() -> notification() != null);
        assertEquals("修复了一些问题", notificationText());
        assertTrue(shadowOf(notification().contentIntent).isServiceIntent());
        assertEquals("http://localhost:18080/a.apk", shadowOf(notification().contentIntent).getSavedIntent().getStringExtra("downloadUrl"));
    }

    @Test
    public void downloadSavesTheFileThenOffersToOpenOrInstallIt() throws Exception {
        serve("doc.pdf", "%PDF-1.4 a small document");
        serve("new.apk", "an apk");
        File dir = folder.newFolder("downloads");
        // The service takes the URL, MIME type, file name and target directory as extras. The
        // directory here is a temporary folder instead of the public Downloads folder.
        Intent intent = new Intent(app, DownloadService.class).putExtra("downloadUrl", "http://localhost:18080/doc.pdf")
                .putExtra("downloadMimeType", "application/pdf").putExtra("downloadFileName", "doc.pdf")
                .putExtra("downloadFileDir", dir.toString());
        // handleIntent runs the service's work on this thread. The transfer itself goes through
        // OkHttp, hence waitForRequests.
        Robolectric.buildIntentService(DownloadService.class, intent).create().handleIntent();
        waitForRequests();
        File saved = new File(dir, "doc.pdf");
        assertEquals("%PDF-1.4 a small document", new String(Files.readAllBytes(saved.toPath()), UTF_8));
        // For an ordinary file, the notification opens it with ACTION_VIEW, the saved file's Uri
        // and the given MIME type.
        assertEquals("下载完成，点击打开", notificationText());
        Intent open = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(saved), open.getData());
        assertEquals("application/pdf", open.getType());

        // The downloadMimeType extra still says application/pdf, but this download is an .apk. The
        // service then reports "tap to install" and also starts an installer intent right away,
        // typed as a package archive.
        intent.putExtra("downloadUrl", "http://localhost:18080/new.apk").putExtra("downloadFileName", "new.apk");
        Robolectric.buildIntentService(DownloadService.class, intent).create().handleIntent();
        waitForRequests();
        assertEquals("下载完成，点击安装", notificationText());
        Intent install = shadowApp.getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(new File(dir, "new.apk")), install.getData());
    }

    @Test
    public void webDownloadAsksFirstThenStartsTheService() {
        MainActivity main = TestSupport.startMain();
        String url = "http://localhost:18080/files/report.pdf";
        // Simulates the WebView reporting a 2048-byte download. The popup shows report.pdf taken
        // from the URL and the size formatted the same way Formatter does it.
        shadowOf(TestSupport.inner(main)).getDownloadListener().onDownloadStart(url, "", "", "application/pdf", 2048);
        PopupWindow popup = shadowApp.getLatestPopupWindow();
        View content = popup.getContentView();
        assertEquals("report.pdf", ((TextView) content.findViewById(R.id.tv_file_name)).getText().toString());
        assertEquals(Formatter.formatFileSize(main, 2048), ((TextView) content.findViewById(R.id.tv_file_size)).getText().toString());
        // Cancel dismisses the popup and starts nothing.
        content.findViewById(R.id.btn_nega).performClick();
        assertFalse(popup.isShowing());
        assertNull(shadowApp.getNextStartedService());

        shadowOf(TestSupport.inner(main)).getDownloadListener().onDownloadStart(url, "", "", "application/pdf", 2048);
        // Each download gets a new popup. Confirming starts DownloadService with the URL, MIME
        // type, and the popup's file name and directory.
        shadowApp.getLatestPopupWindow().getContentView().findViewById(R.id.btn_posi).performClick();
        Intent download = shadowApp.getNextStartedService();
        assertEquals(url, download.getStringExtra("downloadUrl"));
        assertEquals("application/pdf", download.getStringExtra("downloadMimeType"));
        assertEquals("report.pdf", download.getStringExtra("downloadFileName"));
        // The public Downloads directory's path ends in "Download".
        assertTrue(download.getStringExtra("downloadFileDir").endsWith("Download"));
    }

    @Test
    public void feedbackChecksItsFieldsThenReachesTheServer() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText phone = (EditText) feedback.findViewById(R.id.et_phone);
        assertEquals(View.VISIBLE, phone.getVisibility());
        View submit = feedback.findViewById(R.id.btn_submit);
        // Submit checks the fields in order: problem text first, then contact, then network, each
        // with its own toast and no request.
        submit.performClick();
        assertEquals("您还没填问题描述哦", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.et_problem)).setText("登录不了");
        submit.performClick();
        assertEquals("留一个联系方式吧", ShadowToast.getTextOfLatestToast());
        phone.setText("13800000000");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // Without an active network, submit stops at the network check. The original network info
        // is kept for restoring below.
        shadowOf(cm).setActiveNetworkInfo(null);
        submit.performClick();
        assertEquals("没有网络连接哟", ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(connected);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures stdout because the test server prints each feedback post it gets. A UTF-8
        // stream keeps the Chinese text readable in the assertion.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            submit.performClick();
            TestSupport.waitFor(() -> "反馈成功".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restored in finally so a timeout in waitFor does not leave System.out redirected.
            System.setOut(out);
        }
        // The fields reach the server as phone and problem.
        assertTrue(printed.toString("UTF-8").contains("phone=13800000000 problem=登录不了"));
    }
}
