/*
 * Dialog act result that extends UserAct with free-form details, a score, and an audio URL, audio
 * score and local path, all defaulting to empty or zero.
 */
package com.liulishuo.block.cms.model;

import java.io.Serializable;

public class UserActDialog extends UserAct implements Serializable {

    private static final long serialVersionUID = 1L;

    private String details = "";
    private int score = 0;

    private String audioUrl = "";
    private int audioScore = 0;
    private String auidoPath = "";

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public int getAudioScore() {
        return audioScore;
    }

    public void setAudioScore(int audioScore) {
        this.audioScore = audioScore;
    }

    public String getAuidoPath() {
        return auidoPath;
    }

    public void setAuidoPath(String auidoPath) {
        this.auidoPath = auidoPath;
    }

    /**
     * Returns Dialog whatever state the object holds, so UserActDialogAudio, which inherits this
     * method, reports Dialog too.
     */
    @Override
    public ActType getActType() {
        return ActType.Dialog;
    }
}
