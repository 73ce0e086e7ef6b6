/*
 * Tests lesson package downloads through LessonManager and the resumable downloader
 * BreakPointApiImp. A package from the test server is unpacked into the lesson's audio folder and
 * the zip removed. Its acts are stored so fillActs can read them back in order with their
 * sentences. A zip without pb_lesson.dat must end in an error, and a URL with a query must still
 * download. A partial file must be replaced when the server answers a range request with the whole
 * body. The download helper, shared with the screen tests, waits on the main looper for the
 * listener.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.liulishuo.block.cms.model.Act;
import com.liulishuo.block.cms.model.ActDialog;
import com.liulishuo.block.cms.model.ActPractice;
import com.liulishuo.block.cms.model.ActSentenceSpeaking;
import com.liulishuo.block.cms.model.ActTeaching;
import com.liulishuo.block.cms.model.ActType;
import com.liulishuo.block.cms.model.Lesson;
import com.liulishuo.block.cms.model.Sentence;
import com.liulishuo.block.llsframe.vendor.BreakPointApi;
import com.liulishuo.block.llsframe.vendor.BreakPointApiImp;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LessonManagerTest {

    @Test
    public void downloadedLessonIsUnpackedAndItsActsAreStored() throws Exception {
        Lesson lesson = lesson("greetings-l1");
        // "[success]" is the list of listener calls, so exactly one success and no error arrived.
        assertEquals("[success]", download(lesson));
        File folder = new File(StoragePaths.getInstance().getAudioDir(), "greetings-l1");
        assertTrue(new File(folder, "pb_lesson.dat").exists());
        assertTrue(new File(folder, "g1-s1.mp3").exists());
        // The zip is deleted once unpacked, leaving only the folder.
        assertFalse(new File(StoragePaths.getInstance().getAudioDir(), "greetings-l1.zip").exists());
        assertTrue(LessonManager.getInstance().isDownloaded(Collections.singletonList(lesson)));

        // read back from the database, as the classroom does
        Lesson stored = lesson("greetings-l1");
        LessonManager.getInstance().fillActs(stored);
        List<Act> acts = stored.getActList();
        // Four acts in package order: teaching, sentence speaking, a dialog of two sentences and a
        // practice of two sentences; each getItem is cast to the type matching its act.
        assertEquals(4, acts.size());
        assertEquals(ActType.Teaching, acts.get(0).getActType());
        assertEquals("g1-teach.mp3", ((ActTeaching) acts.get(0).getItem()).getAudio());
        Sentence spoken = ((ActSentenceSpeaking) acts.get(1).getItem()).getSentence();
        assertEquals("g1-s1", spoken.getId());
        assertEquals("nǐ hǎo", spoken.getIpaText());
        List<Sentence> dialog = ((ActDialog) acts.get(2).getItem()).getSentenceList();
        assertEquals(Arrays.asList("g1-s2", "g1-s3"), Arrays.asList(dialog.get(0).getId(), dialog.get(1).getId()));
        assertEquals("B", dialog.get(1).getRole());
        assertEquals(2, ((ActPractice) acts.get(3).getItem()).getSentenceList().size());
    }

    // the package unpacks, but holds no lesson file: the lesson has no acts to store, and the download fails
    @Test
    public void packageWithoutItsLessonFileFails() throws Exception {
        // A zip holding a single empty audio entry and nothing else.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("g1-s1.mp3"));
        zip.close();
        // Port 0 lets the system pick a free port; the handler answers every path with the zip
        // bytes.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, bytes.size());
            exchange.getResponseBody().write(bytes.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            Lesson lesson = lesson("greetings-l1");
            lesson.setPackageUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/greetings-l1.zip");
            // Unpacking works but no lesson file is there, so onError must be the only listener
            // call.
            assertEquals("[error]", download(lesson));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aPackageUrlWithAQueryIsFetchedAsGiven() throws Exception {
        Lesson lesson = lesson("numbers-l1");
        // The URL now ends in a query instead of .zip; the download must still report success.
        lesson.setPackageUrl(lesson.getPackageUrl() + "?v=2&ts=1");
        assertEquals("[success]", download(lesson));
    }

    @Test
    public void aPartDownloadIsReplacedWhenTheServerSendsTheWholePackage() throws Exception {
        String url = lesson("numbers-l1").getPackageUrl();
        // The whole package is read directly; its first 100 bytes are written as the partial file
        // the downloader resumes from.
        byte[] whole = new URL(url).openStream().readAllBytes();
        File part = File.createTempFile("part", ".zip");
        Files.write(part.toPath(), Arrays.copyOf(whole, 100));
        // the stand-in server answers the range request with 200 and the whole package
        final List<Integer> states = new ArrayList<Integer>();
        // The handler records each message's downloadState, -1 when absent; the loop runs the main
        // looper until COMPLETED's int value arrives or 10 s pass.
        new BreakPointApiImp(0, url, part.getPath(), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                states.add(msg.getData().getInt("downloadState", -1));
            }
        }).start();
        long end = System.currentTimeMillis() + 10000;
        while (!states.contains(BreakPointApi.STATE.COMPLETED.toInt()) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The final file must be exactly as long as the whole package, so the 100 bytes already
        // present were not kept in front of it.
        assertEquals(whole.length, part.length());
    }

    /**
     * Builds a lesson whose package URL points at the test server's /lessons/<id>.zip.
     */
    private Lesson lesson(String id) {
        Lesson lesson = new Lesson();
        lesson.setId(id);
        lesson.setPackageUrl(TestApp.server().getBaseUrl() + "/lessons/" + id + ".zip");
        return lesson;
    }

    // the download reports through the main looper, which the test runs until the listener has heard;
    // also how the screen tests download a lesson
    public static String download(Lesson lesson) throws InterruptedException {
        // Collects listener calls; results.toString() gives "[success]" or "[error]", and "[]" if
        // nothing came within 10 s.
        final List<String> results = new ArrayList<String>();
        LessonManager.getInstance().downloadLesson(lesson, null, new LessonManager.DownloadListener() {
            @Override
            public void onSuccess(Lesson lesson) {
                results.add("success");
            }

            @Override
            public void onProgress(Lesson lesson, int progress) {
            }

            @Override
            public void onError(Lesson lesson) {
                results.add("error");
            }
        });
        // Runs the main looper every 10 ms, since the download reports through it, until a result
        // arrives or 10 s pass.
        long end = System.currentTimeMillis() + 10000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results.toString();
    }
}
