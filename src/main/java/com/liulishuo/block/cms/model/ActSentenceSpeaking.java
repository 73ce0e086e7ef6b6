/*
 * Serializable wrapper that holds one Sentence, with a plain getter and setter.
 */
package com.liulishuo.block.cms.model;

import java.io.Serializable;

public class ActSentenceSpeaking implements Serializable {

    private Sentence sentence;

    public Sentence getSentence() {
        return sentence;
    }

    public void setSentence(Sentence sentence) {
        this.sentence = sentence;
    }

}
