package com.liulishuo.block.cms.model;

import java.io.Serializable;
import java.util.List;

/**
 * A dialogue act of a lesson: its sentences, in order.
 */
public class ActDialog implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Sentence> sentenceList;

    public List<Sentence> getSentenceList() {
        return sentenceList;
    }

    public void setSentenceList(List<Sentence> sentenceList) {
        this.sentenceList = sentenceList;
    }
}
