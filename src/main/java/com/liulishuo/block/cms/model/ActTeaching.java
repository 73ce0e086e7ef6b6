/*
 * Serializable holder for one teaching activity: its text, its avatar file name, video, audio and
 * picture strings, and the ids of its lesson and activity. Every field starts as the empty string,
 * so getters return "" rather than null unless a setter was given null.
 */
package com.liulishuo.block.cms.model;

import java.io.Serializable;

public class ActTeaching implements Serializable {

    /**
     * Explicit version id keeps Java serialization of stored instances stable across compatible
     * field changes.
     */
    private static final long serialVersionUID = 1L;

    private String text = "";

    private String avatarFileName = "";

    private String video = "";

    private String audio = "";

    private String picture = "";

    private String lessonId = "";

    private String actId = "";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAvatarFileName() {
        return avatarFileName;
    }

    public void setAvatarFileName(String avatarFileName) {
        this.avatarFileName = avatarFileName;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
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
}
