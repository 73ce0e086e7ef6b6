/*
 * Turns speech-scoring JSON into integer scores, maps each score to one of three levels and wraps
 * each word of a sentence in an HTML font tag chosen by that level. getOverallScore and
 * getWordScores read the scoring result, getScoreLevel buckets a number, and highlightWords
 * applies that bucketing word by word. A lazily created single instance saves Sentence rows
 * through DatabaseHelper, keyed on id and act type, and reads or deletes them by lesson id.
 */
package com.liulishuo.block.cms.modelhelper;

import android.database.sqlite.SQLiteDatabase;

import com.liulishuo.block.cms.model.ActType;
import com.liulishuo.block.cms.model.Sentence;

import java.util.List;

import app.core.SentenceTable;
import app.core.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sentence的存取与评分辅助
 */
public class SentenceHelper {

    public static SentenceHelper getInstance() {
        if (instance == null) {
            instance = new SentenceHelper();
        }
        return instance;
    }

    private static SentenceHelper instance = null;

    /**
     * 单词分数等级
     */
    public static enum ScoreLevel {
        Bad, Normal, Good,
    }

    /**
     * get score level, >80 good, 0-40 bad, others normal
     */
    public static ScoreLevel getScoreLevel(int score) {
        // Boundaries: 81 is Good, 80 and 41 are Normal, and 40 and 0 are Bad. A negative score
        // fails the second test and falls through to Normal.
        if (score > 80) {
            return ScoreLevel.Good;
        } else if (score >= 0 && score <= 40) {
            return ScoreLevel.Bad;
        } else {
            return ScoreLevel.Normal;
        }
    }

    /**
     * 使用html标签，给单词涂色
     */
    public static String highlightWords(int[] words, String originText) {
        String result = originText;
        // Null or empty scores leave the text unchanged.
        if (words == null || words.length <= 0) {
            return result;
        }

        // Any exception falls back to the plain text, for example a null originText with non-empty
        // scores.
        try {
            String[] items = originText.split("\\s+");// 使用空格进行单词分割
            StringBuilder sb = new StringBuilder();

            int lenth = Math.min(words.length, items.length);
            for (int index = 0; index < lenth; index++) {
                ScoreLevel level = SentenceHelper.getScoreLevel(words[index]);
                if (level == SentenceHelper.ScoreLevel.Good) {
                    sb.append(String.format("<font color=\"%s\">%s </font>",
                            "\u300a#{good}#\u300b", items[index]));
                } else if (level == SentenceHelper.ScoreLevel.Bad) {
                    sb.append(String.format("<font color=\"%s\">%s </font>",
                            "\u300a#{bad}#\u300b", items[index]));
                } else {
                    sb.append(String.format("<font color=\"%s\">%s </font>",
                            "\u300a#{normal}#\u300b", items[index]));
                }
                // Assigned inside the loop, so the return value is the markup built so far. If the
                // loop never runs, the original text is returned.
                result = sb.toString();
            }
        } catch (Exception e) {
            // return normal text
            result = originText;
        }
        return result;
    }

    /**
     * 取得句子的总分
     */
    public static int getOverallScore(JSONObject json) {
        double score = 0;
        // The overall score is read only when the error field is missing or JSON null. Otherwise,
        // or when overall is absent or not numeric, the result is 0. The double is truncated, so
        // 85.7 becomes 85.
        if (json.isNull("error")) {
            try {
                score = json.getDouble("overall");
            } catch (JSONException e) {
            }
        }
        return (int) score;
    }

    /**
     * 取得单词的分数
     */
    public static int[] getWordScores(JSONObject json, int size) {
        // The array always has the requested length, so callers can index it in step with the
        // sentence's words.
        int[] scores = new int[size];// initialize to 0
        for (int index = 0; index < size; index++) {
            scores[index] = 0;
        }

        if (json.isNull("error")) {
            try {
                JSONArray jsonArray = json.getJSONArray("words");
                // Entries beyond the shorter of size and the words array stay 0. If an entry lacks
                // scores or overall, parsing stops there and earlier entries keep their values.
                int lenth = Math.min(size, jsonArray.length());
                for (int index = 0; index < lenth; index++) {
                    JSONObject jsonScores = jsonArray.getJSONObject(index)
                            .getJSONObject("scores");
                    scores[index] = (int) jsonScores.getDouble("overall");
                }
            } catch (JSONException e) {
            }
        }
        return scores;
    }

    private SentenceHelper() {
    }

    /**
     * 根据lessonId，删除Sentence
     */
    public void deleteByLessonId(String lessonId) {
        SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase(true);
        // Table and column names are fixed literals, and the lesson id is bound as an argument.
        String sql = String.format("DELETE FROM %s where %s=? ",
                "Sentence", "lessonId");

        database.execSQL(sql, new Object[]{lessonId});
    }

    public void saveSentence(Sentence sentence) {
        if (sentence == null) {
            return;
        }
        // Passes id and the act type's integer code to saveByKeys as the key columns and their
        // values.
        DatabaseHelper.getInstance().saveByKeys(SentenceTable.getInstance(), sentence,
                new String[]{"id", "acttype"},
                new String[]{sentence.getId(),
                        String.valueOf(sentence.getActType().toInt())});
    }

    public void saveSentences(List<Sentence> sentences) {
        // Null or empty lists are ignored. Otherwise each sentence is saved with its own call, and
        // saveSentence skips null elements.
        if (sentences == null || sentences.size() <= 0) {
            return;
        }

        for (Sentence sentence : sentences) {
            saveSentence(sentence);
        }
    }

    /**
     * 根据lessonId和类型查询Sentence
     */
    public List<Sentence> getSentences(String lessonId, ActType type) {
        // Both conditions must match. The act type is compared through its integer code, the same
        // form saveSentence writes.
        String selection = String.format("%s=? and %s=?", "lessonId",
                "acttype");
        String[] selectionArgs = new String[]{lessonId,
                String.valueOf(type.toInt())};

        return DatabaseHelper.getInstance().query(
                SentenceTable.getInstance(), selection, selectionArgs, null, null);
    }
}
