/*
 * Manages lesson data: it stores and queries Lesson rows, downloads a lesson's zip package,
 * unpacks it into a per-lesson audio folder and parses its pb_lesson.dat protobuf into Act
 * objects. downloadLesson runs that sequence on an io thread. It starts a breakpoint download
 * whose Handler messages settle a Deferred, waits until the Deferred settles, unzips, then calls
 * parseLessonFile. parseLessonFile saves the acts to the database, and an empty result from it
 * marks the download as failed. isDownloaded later checks for the per-lesson folders this sequence
 * creates, and outcomes reach the caller through DownloadListener.
 */
package app.core;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.liulishuo.block.cms.model.Act;
import com.liulishuo.block.cms.model.ActDialog;
import com.liulishuo.block.cms.model.ActPractice;
import com.liulishuo.block.cms.model.ActSentenceSpeaking;
import com.liulishuo.block.cms.model.ActTeaching;
import com.liulishuo.block.cms.model.ActType;
import com.liulishuo.block.cms.model.Lesson;
import com.liulishuo.block.cms.model.Sentence;
import com.liulishuo.block.cms.protobuf.PBLessonV3;
import com.liulishuo.block.llsframe.vendor.BreakPointApi;
import com.liulishuo.block.llsframe.vendor.BreakPointApiImp;

import org.jdeferred.Deferred;
import org.jdeferred.impl.DeferredObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/*
    课程管理类，包括课程下载，课程解压包和解析课程文件
 */
public class LessonManager {

    private static LessonManager instance = null;

    private LessonManager() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards; the
     * constructor is private, so this is the only way to get one.
     */
    public static LessonManager getInstance() {
        if (instance == null) {
            instance = new LessonManager();
        }
        return instance;
    }

    /**
     * Stores the lesson through the lesson table, keyed by its id; a null lesson is skipped.
     */
    public void saveLesson(Lesson lesson) {
        if (lesson == null) {
            return;
        }
        DatabaseHelper.getInstance().saveById(LessonTable.getInstance(), lesson, lesson.getId());
    }

    /**
     * Null or empty input does nothing; each item goes through saveLesson, so null entries inside
     * the list are skipped as well.
     */
    public void saveLessons(List<Lesson> lessonList) {
        if (lessonList == null || lessonList.size() <= 0) {
            return;
        }
        for (Lesson item : lessonList) {
            saveLesson(item);
        }
    }

    public List<Lesson> loadLessons(String unitId) {
        // Builds the selection "unitId =?" so the unit id is passed as a where argument instead of
        // being written into the selection text.
        String where = String.format("%s =?", "unitId");
        String[] whereArgs = {unitId};
        return DatabaseHelper.getInstance().query(LessonTable.getInstance(), where, whereArgs);
    }

    /**
     * Loads acts from the repository only while the list is still null; a list that is already
     * set, even an empty one, is kept. The lesson itself must not be null.
     */
    public void fillActs(Lesson lesson) {
        if (lesson.getActList() == null) {
            LessonActRepository lessonActRepository = LessonActRepository.getInstance();
            lesson.setActList(lessonActRepository.loadActs(lesson.getId()));
        }
    }

    /**
     * Reads pb_lesson.dat from the given folder and turns each supported activity into an Act,
     * then stores them; on any failure it returns an empty list, so callers treat empty as an
     * error.
     */
    public List<Act> parseLessonFile(final String lessonAudioPath, final String lessonId) {
        List<Act> list = new ArrayList<Act>();
        try {
            //1.get lesson file
            String lessonFile = lessonAudioPath + File.separator + "pb_lesson.dat";
            FileInputStream in = new FileInputStream(lessonFile);
            PBLessonV3.PBLesson pbLesson;
            try {
                pbLesson = PBLessonV3.PBLesson.parseFrom(in);
            } finally {
                // Closing in finally releases the file even when the protobuf data cannot be
                // parsed.
                StreamUtils.closeQuietly(in);
            }

            //2.parse acts, and save acts into the database
            int cnt = pbLesson.getActivitiesCount();
            for (int i = 0; i < cnt; i++) {
                PBLessonV3.PBLesson.PBActivity pbActivity = pbLesson.getActivities(i);
                Act act = new Act();
                act.setId(pbActivity.getResourceId());
                act.setLessonId(lessonId);
                // Order is the activity's index in the file, counted before any skipping, so
                // skipped activities leave gaps: activities [teaching, unsupported, practice] give
                // acts with orders 0 and 2.
                act.setOrder(i);
                //actType
                if (pbActivity.hasTeaching()) {
                    PBLessonV3.PBLesson.PBTeaching pbTeaching = pbActivity.getTeaching();
                    ActTeaching actTeaching = new ActTeaching();
                    actTeaching.setText(pbTeaching.getText());
                    actTeaching.setAvatarFileName(pbTeaching.getAvatarFilename());
                    actTeaching.setAudio(pbTeaching.getAudio());
                    actTeaching.setPicture(pbTeaching.getPicture());
                    actTeaching.setActId(act.getId());
                    actTeaching.setLessonId(lessonId);
                    act.setActType(ActType.Teaching);
                    act.setItem(actTeaching);
                    list.add(act);
                } else if (pbActivity.hasSentenceSpeaking()) {
                    PBLessonV3.PBLesson.PBSentence pbSentence = pbActivity.getSentenceSpeaking().getSentence();
                    if (pbSentence == null) {
                        continue;
                    }
                    ActSentenceSpeaking actSentenceSpeaking = new ActSentenceSpeaking();
                    // The Sentence fields are filled the same way in all three sentence branches;
                    // only the ActType differs, and it tags which kind of act the sentence belongs
                    // to.
                    Sentence sentence = new Sentence();
                    sentence.setId(pbSentence.getResourceId());
                    sentence.setText(pbSentence.getText());
                    sentence.setSpokenText(pbSentence.getSpokenText());
                    sentence.setTranslatedText(pbSentence.getTranslatedText());
                    sentence.setAvatarFilename(pbSentence.getAvatarFilename());
                    sentence.setLessonId(lessonId);
                    sentence.setActId(act.getId());
                    sentence.setActType(ActType.SentenceSpeaking);
                    sentence.setIpaText(pbSentence.getTextIpas());
                    sentence.setRole(pbSentence.getRole());

                    actSentenceSpeaking.setSentence(sentence);
                    act.setActType(ActType.SentenceSpeaking);
                    act.setItem(actSentenceSpeaking);
                    list.add(act);
                } else if (pbActivity.hasDialogue()) {
                    PBLessonV3.PBLesson.PBDialogue pbDialogue = pbActivity.getDialogue();
                    // Dialogues without sentences are skipped, so every Dialog act carries at
                    // least one sentence.
                    if (pbDialogue == null || pbDialogue.getSentencesCount() <= 0) {
                        continue;
                    }

                    ActDialog actDialog = new ActDialog();
                    List<PBLessonV3.PBLesson.PBSentence> pbSentences = pbDialogue.getSentencesList();
                    List<Sentence> sentenceList = new ArrayList<Sentence>();
                    for (PBLessonV3.PBLesson.PBSentence pbSentence : pbSentences) {
                        Sentence sentence = new Sentence();
                        sentence.setId(pbSentence.getResourceId());
                        sentence.setText(pbSentence.getText());
                        sentence.setSpokenText(pbSentence.getSpokenText());
                        sentence.setTranslatedText(pbSentence.getTranslatedText());
                        sentence.setAvatarFilename(pbSentence.getAvatarFilename());
                        sentence.setLessonId(lessonId);
                        sentence.setActId(act.getId());
                        sentence.setActType(ActType.Dialog);
                        sentence.setIpaText(pbSentence.getTextIpas());
                        sentence.setRole(pbSentence.getRole());

                        sentenceList.add(sentence);
                    }
                    actDialog.setSentenceList(sentenceList);
                    act.setActType(ActType.Dialog);
                    act.setItem(actDialog);
                    list.add(act);
                } else if (pbActivity.hasPracticeDialogue()) {
                    PBLessonV3.PBLesson.PBDialogue pbDialogue = pbActivity.getPracticeDialogue();
                    // Same rule as for dialogues: a practice act is only built when it has at
                    // least one sentence.
                    if (pbDialogue == null || pbDialogue.getSentencesCount() <= 0) {
                        continue;
                    }

                    ActPractice actPractice = new ActPractice();
                    List<PBLessonV3.PBLesson.PBSentence> pbSentences = pbDialogue.getSentencesList();
                    List<Sentence> sentenceList = new ArrayList<Sentence>();
                    for (PBLessonV3.PBLesson.PBSentence pbSentence : pbSentences) {
                        Sentence sentence = new Sentence();
                        sentence.setId(pbSentence.getResourceId());
                        sentence.setText(pbSentence.getText());
                        sentence.setSpokenText(pbSentence.getSpokenText());
                        sentence.setTranslatedText(pbSentence.getTranslatedText());
                        sentence.setAvatarFilename(pbSentence.getAvatarFilename());
                        sentence.setLessonId(lessonId);
                        sentence.setActId(act.getId());
                        sentence.setActType(ActType.Practice);
                        sentence.setIpaText(pbSentence.getTextIpas());
                        sentence.setRole(pbSentence.getRole());

                        sentenceList.add(sentence);
                    }
                    actPractice.setSentenceList(sentenceList);
                    act.setActType(ActType.Practice);
                    act.setItem(actPractice);
                    list.add(act);
                }
            }
            // Replaces the lesson's stored acts in one transaction, deleting the old rows before
            // saving the new ones; if anything throws, the transaction ends without being marked
            // successful and the list is cleared so the caller sees a failure. When nothing was
            // parsed, the stored acts are left untouched.
            if (list != null && list.size() > 0) {
                try {
                    LessonActRepository lessonActRepository = LessonActRepository.getInstance();
                    DatabaseHelper.getInstance().beginTransaction();
                    lessonActRepository.deleteLessonActs(lessonId);
                    for (Act act : list) {
                        lessonActRepository.saveAct(act);
                    }
                    DatabaseHelper.getInstance().setTransactionSuccessful();
                } catch (Exception ex) {
                    list.clear();
                } finally {
                    // Runs on every path, so each beginTransaction is paired with an end.
                    DatabaseHelper.getInstance().endTransaction();
                }
            }
        } catch (Exception ex) {
            // A missing file or unreadable data lands here and yields the empty list.
            ex.printStackTrace();
            list.clear();
        }
        return list;
    }

    /**
     * Downloads, unpacks and parses the lesson without blocking the caller. The Handler is built
     * with the calling thread's Looper, so the caller must have one, and that thread receives the
     * state and progress messages.
     */
    public void downloadLesson(final Lesson lesson, CompositeSubscription compositeSubscription,
                               final DownloadListener listener) {
        // Links the callback-style download to the waiting io thread: the Handler settles it and
        // the Observable body waits on it.
        final Deferred promise = new DeferredObject();
        @SuppressLint("HandlerLeak") final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                if (bundle.containsKey("downloadState")) {
                    int currState = bundle.getInt("downloadState");
                    BreakPointApi.STATE state = BreakPointApi.STATE.valueOf(currState);
                    // an error can be reported twice: the first one ends the wait
                    if (state != BreakPointApi.STATE.IN_PROGRESS && promise.isPending()) {
                        // Only ERROR and COMPLETED settle the promise; any other final state
                        // leaves it pending.
                        if (state == BreakPointApi.STATE.ERROR) {
                            promise.reject(null);
                        } else if (state == BreakPointApi.STATE.COMPLETED) {
                            promise.resolve(null);
                        }
                    }
                } else if (bundle.containsKey("downloadProgress")) {
                    // Progress goes straight to the listener on the Handler's thread, not through
                    // the Observable.
                    int progress = bundle.getInt("downloadProgress");
                    if (listener != null) {
                        listener.onProgress(lesson, progress);
                    }
                }
            }
        };
        Observable<Lesson> obs = Observable.create(new Observable.OnSubscribe<Lesson>() {
            @Override
            public void call(Subscriber<? super Lesson> subscriber) {
                // Declared outside the try so the catch can delete whatever partial files were
                // created.
                String audioFile = "";
                String destFolder = "";
                try {
                    String lessonId = lesson.getId();
                    String audioUrl = lesson.getPackageUrl();
                    // Keeps only the last path segment of the URL: a package URL ending in
                    // /files/l1.zip becomes <audioDir>/l1.zip, and a URL with no slash is used
                    // whole because lastIndexOf gives -1, plus 1 is 0.
                    audioFile = StoragePaths.getInstance().getAudioDir() +
                            File.separator + audioUrl.substring(audioUrl.lastIndexOf('/') + 1);
                    // Removes a leftover package from an earlier attempt before the new download
                    // writes to the same path.
                    FileUtils.delete(audioFile);
                    //download
                    new BreakPointApiImp(0, audioUrl, audioFile, handler).start();
                    // Blocks this io thread until the Handler resolves or rejects the promise; a
                    // rejection becomes an IOException so it follows the same cleanup path as
                    // unzip or parse failures.
                    promise.promise().waitSafely();
                    if (promise.isRejected()) {
                        throw new IOException("download failed: " + audioUrl);
                    }
                    destFolder = StoragePaths.getInstance().getAudioDir() + File.separator + lessonId;
                    // Clears the old extracted folder so files from an earlier extraction are not
                    // mixed with the new ones.
                    FileUtils.delete(destFolder);
                    //unzip
                    ZipUtils.unzip(audioFile, destFolder);
                    //delete audiofile
                    FileUtils.delete(audioFile);
                    // Parsing also writes the acts to the database; an empty result, whether from
                    // a bad file or a failed save, counts as a failed download.
                    if (LessonManager.getInstance().parseLessonFile(destFolder, lessonId).isEmpty()) {
                        throw new IOException("no acts in the lesson file: " + lessonId);
                    }
                    subscriber.onNext(lesson);
                    subscriber.onCompleted();
                } catch (Exception ex) {
                    // Reports the error, then removes the package and the extracted folder so
                    // isDownloaded does not find a half-built lesson folder.
                    subscriber.onError(ex);
                    FileUtils.delete(destFolder);
                    FileUtils.delete(audioFile);
                }
            }
        });
        // The download, unzip and parse run on the io scheduler; the subscriber's callbacks run on
        // the main thread.
        Subscription subscription = obs.subscribeOn(Schedulers.io()) //指定订阅运行的线程
                .observeOn(AndroidSchedulers.mainThread()) //指定事件观察者操作的线程
                .subscribe(new Subscriber<Lesson>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            listener.onError(lesson);
                        }
                    }

                    @Override
                    public void onNext(Lesson lesson) {
                        notifySuccess(lesson);
                    }

                    public void notifySuccess(Lesson lesson) {
                        if (listener != null) {
                            listener.onSuccess(lesson);
                        }
                    }
                });
        // Adding to the caller's composite lets the caller unsubscribe it along with its other
        // subscriptions; with null the subscription is not tracked here.
        if (compositeSubscription != null) {
            compositeSubscription.add(subscription);
        }
    }

    /**
     * True only when the list is non-empty and every lesson has its extracted folder
     * <audioDir>/<lessonId>. For example, ids [a, b] with only a present give false and stop at b.
     * Any exception also gives false.
     */
    public boolean isDownloaded(final List<Lesson> lessonList) {
        if (lessonList == null || lessonList.size() <= 0) {
            return false;
        }
        int cnt = lessonList.size();
        boolean isDownloaded = true;
        try {
            for (int i = 0; i < cnt; i++) {
                String audio = StoragePaths.getInstance().getAudioDir() +
                        File.separator + lessonList.get(i).getId();
                if (!new File(audio).exists()) {
                    isDownloaded = false;
                    break;
                }
            }
        } catch (Exception ex) {
            isDownloaded = false;
        }
        return isDownloaded;
    }

    /**
     * Success and error arrive on the main thread; progress arrives on the thread that called
     * downloadLesson.
     */
    public interface DownloadListener {
        void onSuccess(final Lesson lesson);

        void onProgress(final Lesson lesson, int progress);

        void onError(final Lesson lesson);
    }
}
