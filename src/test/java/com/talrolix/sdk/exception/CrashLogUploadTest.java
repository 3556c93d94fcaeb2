/*
 * Checks the crash-log path end to end: an uncaught exception on a worker thread leaves a log file
 * in the crzy_exception_log folder of the external cache, and UploadExceptionLog.uploadLog posts
 * the saved logs as one LogList to the scripted server, signed, and then deletes them. Each test
 * gets a fresh scripted server whose single queued reply is {"code":1}. The other tests show that
 * one upload takes at most 21 logs, and that an upload with no cache folder ends without a
 * request.
 */
package com.talrolix.sdk.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;

import com.talrolix.sdk.SdkTestSupport;
import com.talrolix.sdk.TalroLixApplication;
import com.talrolix.sdk.uitl.CrzyUtils;
import com.talrolix.sdk.uitl.MD5Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class CrashLogUploadTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startScriptedServer();
        // Only one reply is queued, so each test can expect at most one answered upload request.
        server.enqueue(new MockResponse().setBody("{\"code\":1}"));
    }

    @After
    public void tearDown() throws Exception {
        SdkTestSupport.stopScriptedServer(server);
    }

    @Test
    public void crashIsSavedThenUploadedOnNextStart() throws Exception {
        TalroLixApplication app = TalroLixApplication.getApplication();
        Thread crashing = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("boom in game thread");
            }
        }, "game-thread");
        crashing.start();
        // join returns only after the dying thread has run its uncaught-exception handler, so the
        // log must be on disk by the next line.
        crashing.join();

        File dir = new File(app.getExternalCacheDir(), "crzy_exception_log");
        File[] logs = dir.listFiles();
        assertNotNull(logs);
        assertTrue(logs.length > 0);

        UploadExceptionLog.uploadLog(app);

        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull(request);
        assertEquals("/gameflaskapi/api/v1/AppLog/ReportLog", request.getPath());
        String body = request.getBody().readUtf8();
        JSONArray logList = new JSONObject(body).getJSONArray("LogList");
        // One LogList entry per file on disk, so every saved crash goes up in this single request.
        assertEquals(logs.length, logList.length());
        assertTrue(logList.toString().contains("boom in game thread"));
        // The body is signed in the header; nobody is signed in, so no token is sent.
        assertEquals(MD5Util.MD5Encode(body), request.getHeader(CrzyUtils.HEADER_SIGN));
        assertEquals(null, request.getHeader(CrzyUtils.HEADER_AUTHORIZATION));
        // Outside debug mode a sent log is not sent again.
        SdkTestSupport.waitUntil(() -> dir.listFiles().length == 0);
    }

    @Test
    public void logsPastTheTwentyOneOfAnUploadStayForTheNextOne() throws Exception {
        File dir = new File(TalroLixApplication.getApplication().getExternalCacheDir(), "crzy_exception_log");
        dir.mkdirs();
        // 23 files against an upload that takes 21: two must stay behind, which the wait below
        // checks.
        for (int i = 0; i < 23; i++) {
            Files.write(new File(dir, "crash_" + i + ".log").toPath(), ("{\"LogContent\":\"log " + i + "\"}").getBytes());
        }
        UploadExceptionLog.uploadLog(TalroLixApplication.getApplication());

        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals(21, new JSONObject(request.getBody().readUtf8()).getJSONArray("LogList").length());
        SdkTestSupport.waitUntil(() -> dir.listFiles().length == 2);
    }

    @Test
    public void withoutExternalStorageTheUploadEndsQuietly() throws Exception {
        final Thread[] worker = new Thread[1];
        final Throwable[] crash = new Throwable[1];
        // The cache folder may be read off the calling thread, where a crash would reach only the
        // default handler, so the test swaps in one that records it and restores the earlier one
        // in finally for the tests that follow.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            UploadExceptionLog.uploadLog(new ContextWrapper(TalroLixApplication.getApplication()) {
                @Override
                public File getExternalCacheDir() {
                    // Records the thread that asks for the cache folder, so the test can wait for
                    // that thread to end before checking for a crash.
                    worker[0] = Thread.currentThread();
                    return null;
                }
            });
            assertTrue(SdkTestSupport.await(() -> worker[0] != null));
            worker[0].join(5000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        // No crash and no request: a null cache folder stops the upload before anything is sent.
        assertNull(crash[0]);
        assertEquals(0, server.getRequestCount());
    }
}
