/*
 * Lazily builds the app's storage paths in a singleton and caches each string after its first
 * computation. Act-record, temp and retain derive from the lls directory, and the flac and mp3
 * paths from temp and retain, so one call can resolve the whole chain. The lls, temp and retain
 * getters create their directories; the audio and act_record getters do not.
 */
package app.core;

import android.text.TextUtils;

import java.io.File;

public class StoragePaths {

    private static StoragePaths instance;
    // 数据目录
    private String llsDir = "";
    // 一般音频文件目录
    private String audioDir = "";
    // 采音文件存储目录
    private String actRecordDir = "";
    private String unusedPath = "";
    private String unusedDir = "";
    // flac文件存储目录
    private String tempDir = "";
    // 最终输出文件存储目录
    private String retainDir = "";

    private StoragePaths() { }

    public static StoragePaths getInstance() {
        if (instance == null) {
            instance = new StoragePaths();
        }
        return instance;
    }

    public String getLlsDir() {
        if (TextUtils.isEmpty(llsDir)) {
            try {
                String path = FileUtils.getDirPath(AppInitializer.getContext(), "lls");
                // Stored before mkdirs, so if a later step throws, the path stays cached and is
                // not retried. If getDirPath throws, the field stays empty and the next call tries
                // again.
                llsDir = path;
                File file = new File(path);
                if (!file.exists()) {
                    file.mkdirs();
                }

                // The .nomedia marker keeps Android's media scanner from indexing this tree.
                File nomedia = new File(path + File.separator + ".nomedia");
                if(!nomedia.exists()) {
                    nomedia.createNewFile();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return llsDir;
    }

    public String getAudioDir() {
        if (TextUtils.isEmpty(audioDir)) {
            audioDir = AppInitializer.getContext().getFilesDir().getPath() + File.separator + "audio";
        }
        return audioDir;
    }

    // 课程包目录: each lesson is unzipped into <lessonDir>/<lessonId>
    public String getLessonDir() {
        // Lessons share the audio directory rather than having their own.
        return getAudioDir();
    }

    public String getActRecordDir() {
        if (TextUtils.isEmpty(actRecordDir)) {
            actRecordDir = getLlsDir() + File.separator + "act_record";
        }
        return actRecordDir;
    }

    public String getTempDir() {
        if (TextUtils.isEmpty(tempDir)) {
            tempDir = String.format("%s/temp", StoragePaths.getInstance().getActRecordDir());
            File dir = new File(tempDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return tempDir;
    }

    public String getRetainDir() {
        if (TextUtils.isEmpty(retainDir)) {
            retainDir = String.format("%s/retain", StoragePaths.getInstance().getActRecordDir());
            File dir = new File(retainDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return retainDir;
    }

    /**
     * For example, key abc gives lls/act_record/temp/abc.flac.
     */
    public String getFlacPath(String key) {
        return String.format("%s/%s.flac", getTempDir(), key);
    }

    /**
     * Only the retain directory is created; the courseId subfolder is not, so callers must create
     * it before writing.
     */
    public String getMp3Path(String courseId, String key) {
        return String.format("%s/%s/%s.mp3", getRetainDir(), courseId, key);
    }
}
