/*
 * Models the per-word part of a sentence score as a tree. Each WordInfo holds word-level scores
 * and stats plus an array of Syllable, and each Syllable holds its own scores and stats plus an
 * array of Phone. Every level nests its own Scores and Stats classes under the same simple names,
 * so the type a field gets depends on the class it is declared in. All classes are getter and
 * setter holders that implement Serializable, with underscored names that match their fields.
 */
package com.liulishuo.block.scorer.model;

import java.io.Serializable;

public class WordInfo implements Serializable {

    /**
     * Each nested class declares its own serialVersionUID, because the ID belongs to a single
     * class and is not inherited from the enclosing one.
     */
    private static final long serialVersionUID = 1L;

    private String word;
    /**
     * These resolve to WordInfo.Scores and WordInfo.Stats. The reference values sit in
     * reference_stats here, while Syllable and Phone use the field name ref_stats.
     */
    private Scores scores;
    private Stats stats;
    private Stats reference_stats;

    /**
     * Arrays are stored and returned as the same object, not copied, and stay null until set.
     */
    private Syllable[] syllables;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public Scores getScores() {
        return scores;
    }

    public void setScores(Scores scores) {
        this.scores = scores;
    }

    public Stats getStats() {
        return stats;
    }

    public void setStats(Stats stats) {
        this.stats = stats;
    }

    public Stats getReference_stats() {
        return reference_stats;
    }

    public void setReference_stats(Stats reference_stats) {
        this.reference_stats = reference_stats;
    }

    public Syllable[] getSyllables() {
        return syllables;
    }

    public void setSyllables(Syllable[] syllables) {
        this.syllables = syllables;
    }

    /**
     * Word-level scores: overall plus four aspects that also appear on SentenceInfo; accuracy,
     * integrity, confidence and fluency exist only at sentence level.
     */
    public static class Scores implements Serializable {

        private static final long serialVersionUID = 1L;

        private double overall;
        private double pronunciation;
        private double tempo;
        private double stress;
        private double intonation;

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

    }

    /**
     * Word-level measurements: duration, energy and conf are doubles, while start, end, post and
     * stress_pattern are ints. Syllable.Stats drops duration, post and conf and adds pitch_level
     * and pitch_pattern, and Phone.Stats keeps only start, end and post.
     */
    public static class Stats implements Serializable {

        private static final long serialVersionUID = 1L;

        private double duration;
        private int start;
        private int end;
        private int post;
        private double energy;
        private int stress_pattern;
        private double conf;

        public double getDuration() {
            return duration;
        }

        public void setDuration(double duration) {
            this.duration = duration;
        }

        public int getStart() {
            return start;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public int getEnd() {
            return end;
        }

        public void setEnd(int end) {
            this.end = end;
        }

        public int getPost() {
            return post;
        }

        public void setPost(int post) {
            this.post = post;
        }

        public double getEnergy() {
            return energy;
        }

        public void setEnergy(double energy) {
            this.energy = energy;
        }

        public int getStress_pattern() {
            return stress_pattern;
        }

        public void setStress_pattern(int stress_pattern) {
            this.stress_pattern = stress_pattern;
        }

        public double getConf() {
            return conf;
        }

        public void setConf(double conf) {
            this.conf = conf;
        }

    }

    /**
     * Inside this class the simple names Scores and Stats mean Syllable.Scores and Syllable.Stats,
     * which shadow WordInfo's, so these fields cannot hold word-level objects.
     */
    public static class Syllable implements Serializable {

        private static final long serialVersionUID = 1L;

        private Scores scores;
        private Stats stats;
        private Stats ref_stats;
        /**
         * Phones sit under their syllable, not directly under the word.
         */
        private Phone[] phones;

        public Scores getScores() {
            return scores;
        }

        public void setScores(Scores scores) {
            this.scores = scores;
        }

        public Stats getStats() {
            return stats;
        }

        public void setStats(Stats stats) {
            this.stats = stats;
        }

        public Stats getRef_stats() {
            return ref_stats;
        }

        public void setRef_stats(Stats ref_stats) {
            this.ref_stats = ref_stats;
        }

        public Phone[] getPhones() {
            return phones;
        }

        public void setPhones(Phone[] phones) {
            this.phones = phones;
        }

        /**
         * Unlike WordInfo.Stats, this has the int fields pitch_level and pitch_pattern, and it has
         * no duration, post or conf.
         */
        public static class Stats implements Serializable {

            private static final long serialVersionUID = 1L;

            private int start;
            private int end;
            private double energy;
            private int stress_pattern;
            private int pitch_level;
            private int pitch_pattern;

            public int getStart() {
                return start;
            }

            public void setStart(int start) {
                this.start = start;
            }

            public int getEnd() {
                return end;
            }

            public void setEnd(int end) {
                this.end = end;
            }

            public double getEnergy() {
                return energy;
            }

            public void setEnergy(double energy) {
                this.energy = energy;
            }

            public int getStress_pattern() {
                return stress_pattern;
            }

            public void setStress_pattern(int stress_pattern) {
                this.stress_pattern = stress_pattern;
            }

            public int getPitch_level() {
                return pitch_level;
            }

            public void setPitch_level(int pitch_level) {
                this.pitch_level = pitch_level;
            }

            public int getPitch_pattern() {
                return pitch_pattern;
            }

            public void setPitch_pattern(int pitch_pattern) {
                this.pitch_pattern = pitch_pattern;
            }

        }

        /**
         * Syllable scores carry only intonation and stress; pronunciation is scored on phones,
         * words and sentences.
         */
        public static class Scores implements Serializable {

            private static final long serialVersionUID = 1L;

            private double intonation;
            private double stress;

            public double getIntonation() {
                return intonation;
            }

            public void setIntonation(double intonation) {
                this.intonation = intonation;
            }

            public double getStress() {
                return stress;
            }

            public void setStress(double stress) {
                this.stress = stress;
            }

        }

        /**
         * Pairs letters with phone as two separate strings. Here Scores and Stats resolve to the
         * innermost Phone.Scores and Phone.Stats, which shadow both Syllable's and WordInfo's.
         */
        public static class Phone implements Serializable {

            private static final long serialVersionUID = 1L;

            private String letters;
            private String phone;
            private Scores scores;
            private Stats ref_stats;
            private Stats stats;

            public Scores getScores() {
                return scores;
            }

            public void setScores(Scores scores) {
                this.scores = scores;
            }

            public Stats getRef_stats() {
                return ref_stats;
            }

            public void setRef_stats(Stats ref_stats) {
                this.ref_stats = ref_stats;
            }

            public Stats getStats() {
                return stats;
            }

            public void setStats(Stats stats) {
                this.stats = stats;
            }

            public String getLetters() {
                return letters;
            }

            public void setLetters(String letters) {
                this.letters = letters;
            }

            public String getPhone() {
                return phone;
            }

            public void setPhone(String phone) {
                this.phone = phone;
            }

            /**
             * Phone scores hold a single pronunciation value.
             */
            public static class Scores implements Serializable {

                private static final long serialVersionUID = 1L;

                private double pronunciation;

                public double getPronunciation() {
                    return pronunciation;
                }

                public void setPronunciation(double pronunciation) {
                    this.pronunciation = pronunciation;
                }

            }

            /**
             * Phone-level stats hold only the int fields start, end and post, with no energy or
             * stress fields.
             */
            public static class Stats implements Serializable {

                private static final long serialVersionUID = 1L;

                private int start;
                private int end;
                private int post;

                public int getStart() {
                    return start;
                }

                public void setStart(int start) {
                    this.start = start;
                }

                public int getEnd() {
                    return end;
                }

                public void setEnd(int end) {
                    this.end = end;
                }

                public int getPost() {
                    return post;
                }

                public void setPost(int post) {
                    this.post = post;
                }

            }

        }

    }

}
