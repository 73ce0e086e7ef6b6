/*
 * Holds one sentence's scoring result: an overall score and eight aspect scores as doubles, two
 * intonation curves, a version string and a WordInfo array with per-word detail. Field names keep
 * their underscores, and the accessors copy them, as in getRef_intonation_curve. Unset numbers
 * read as 0.0 and unset objects as null.
 */
package com.liulishuo.block.scorer.model;

import java.io.Serializable;

public class SentenceInfo implements Serializable {

    /**
     * A fixed ID keeps serialized instances readable after compatible class changes; otherwise
     * Java derives one from the class shape.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Both curves share the IntonationCurve type; the ref_ prefix matches the ref_stats naming
     * used in WordInfo's Syllable and Phone.
     */
    private IntonationCurve intonation_curve;
    private IntonationCurve ref_intonation_curve;
    private String version;
    /**
     * The scores are primitives, so a score that was never set cannot be told apart from a real
     * 0.0.
     */
    private double overall;
    private double pronunciation;
    private double tempo;
    private double stress;
    private double intonation;
    private double accuracy;
    private double integrity;
    private double confidence;
    private double fluency;


    private WordInfo[] words;

    public IntonationCurve getIntonation_curve() {
        return intonation_curve;
    }

    public void setIntonation_curve(IntonationCurve intonation_curve) {
        this.intonation_curve = intonation_curve;
    }

    public IntonationCurve getRef_intonation_curve() {
        return ref_intonation_curve;
    }

    public void setRef_intonation_curve(IntonationCurve ref_intonation_curve) {
        this.ref_intonation_curve = ref_intonation_curve;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public double getOverall() {
        return overall;
    }

    public void setOverall(double overall) {
        this.overall = overall;
    }

    public double getPronunciation() {
        return pronunciation;
    }

    public void setPronunciation(double pronunciation) {
        this.pronunciation = pronunciation;
    }

    public double getTempo() {
        return tempo;
    }

    public void setTempo(double tempo) {
        this.tempo = tempo;
    }

    public double getStress() {
        return stress;
    }

    public void setStress(double stress) {
        this.stress = stress;
    }

    public double getIntonation() {
        return intonation;
    }

    public void setIntonation(double intonation) {
        this.intonation = intonation;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public double getIntegrity() {
        return integrity;
    }

    public void setIntegrity(double integrity) {
        this.integrity = integrity;
    }

    public double getConfidence() {
        return confidence;
    }

    public void setConfidence(double confidence) {
        this.confidence = confidence;
    }

    public double getFluency() {
        return fluency;
    }

    public void setFluency(double fluency) {
        this.fluency = fluency;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to it show in this object; it may
     * be null.
     */
    public WordInfo[] getWords() {
        return words;
    }

    public void setWords(WordInfo[] words) {
        this.words = words;
    }

}
