/*
 * Serializable sentence record holding its text variants, speaker details and the ids of the
 * lesson and act it belongs to. getAudioFile derives a local mp3 path from the shared audio
 * directory, the lesson id and the sentence id, so both ids must be set before the path is
 * meaningful.
 */
package com.liulishuo.block.cms.model;

import java.io.Serializable;

import app.core.StoragePaths;

public class Sentence implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id = "";

    private String text = "";

    private String spokenText = "";

    /**
     * Has no initializer, so unlike the other strings it stays null until set.
     */
    private String translatedText;

    private String avatarFilename = "";

    private String ipaText = "";

    private String role = "";

    private String lessonId = "";

    private String actId = "";

    /**
     * Starts as UnKnow rather than null.
     */
    private ActType actType = ActType.UnKnow;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSpokenText() {
        return spokenText;
    }

    public void setSpokenText(String spokenText) {
        this.spokenText = spokenText;
    }

    public String getTranslatedText() {
        return translatedText;
    }

    public void setTranslatedText(String translatedText) {
        this.translatedText = translatedText;
    }

    public String getAvatarFilename() {
        return avatarFilename;
    }

    public void setAvatarFilename(String avatarFilename) {
        this.avatarFilename = avatarFilename;
    }

    public String getIpaText() {
        return ipaText;
    }

    public void setIpaText(String ipaText) {
        this.ipaText = ipaText;
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public String getActId() {
        return actId;
    }

    public void setActId(String actId) {
        this.actId = actId;
    }

    /**
     * With an audio dir of /sdcard/audio, lessonId L1 and id S7, this returns
     * /sdcard/audio/L1/S7.mp3. An empty lessonId yields a double slash, as in
     * /sdcard/audio//S7.mp3.
     */
    public String getAudioFile(){
        return String.format("%s/%s/%s.mp3",StoragePaths.getInstance().getAudioDir(),lessonId,id);
    }

    public ActType getActType() {
        return actType;
    }

    public void setActType(ActType actType) {
        this.actType = actType;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
