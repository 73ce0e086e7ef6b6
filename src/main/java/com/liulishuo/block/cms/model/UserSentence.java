/*
 * Extends Sentence with a user's attempt at it: scores, a per-word score array, the recorded audio
 * file, a duration and a psversion string. setSentence copies identifying and text fields from a
 * plain Sentence into this object, so a result can be built from the sentence it answers.
 */
package com.liulishuo.block.cms.model;

import java.io.Serializable;

public class UserSentence extends Sentence implements Serializable {

    private static final long serialVersionUID = 1L;

    private int score = 0;

    private int fakeScore = 0;

    private String detailedScore = "";

    private String userAudioFile = "";

    /**
     * Null until set, and no length is checked against the sentence's words.
     */
    private int[] wordScores;

    private long duration = 0;

    private String psversion = "";

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getFakeScore() {
        return fakeScore;
    }

    public void setFakeScore(int fakeScore) {
        this.fakeScore = fakeScore;
    }

    public String getDetailedScore() {
        return detailedScore;
    }

    public void setDetailedScore(String detailedScore) {
        this.detailedScore = detailedScore;
    }

    public String getUserAudioFile() {
        return userAudioFile;
    }

    public void setUserAudioFile(String userAudioFile) {
        this.userAudioFile = userAudioFile;
    }

    public int[] getWordScores() {
        return wordScores;
    }

    public void setWordScores(int[] wordScores) {
        this.wordScores = wordScores;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getPsversion() {
        return psversion;
    }

    public void setPsversion(String psversion) {
        this.psversion = psversion;
    }

    /**
     * Copies seven fields; ipaText, role and actType keep their current values. A null s throws
     * NullPointerException on the first getter.
     */
    public void setSentence(Sentence s) {
        this.setLessonId(s.getLessonId());
        this.setActId(s.getActId());
        this.setId(s.getId());
        this.setAvatarFilename(s.getAvatarFilename());
        this.setSpokenText(s.getSpokenText());
        this.setText(s.getText());
        this.setTranslatedText(s.getTranslatedText());
    }

}
