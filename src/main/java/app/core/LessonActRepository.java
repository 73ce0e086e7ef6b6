/*
 * Rebuilds and persists a lesson's activities. Loading reads the lesson's Act rows, its sentences
 * per activity type and its teachings, and attaches each piece to the matching act as its item;
 * saving writes the Act row and hands the item to the manager for its type; deleting clears acts,
 * sentences and teachings of a lesson. Acts link to their content only by act id.
 */
package app.core;

import com.liulishuo.block.cms.model.Act;
import com.liulishuo.block.cms.model.ActDialog;
import com.liulishuo.block.cms.model.ActPractice;
import com.liulishuo.block.cms.model.ActSentenceSpeaking;
import com.liulishuo.block.cms.model.ActTeaching;
import com.liulishuo.block.cms.model.ActType;
import com.liulishuo.block.cms.model.Sentence;
import com.liulishuo.block.cms.modelhelper.SentenceHelper;

import java.util.ArrayList;
import java.util.List;

public class LessonActRepository {

    private static LessonActRepository instance;

    private LessonActRepository() {
    }

    public static LessonActRepository getInstance() {
        if (instance == null) {
            instance = new LessonActRepository();
        }
        return instance;
    }

    public List<Act> loadActs(String lessonId) {
        List<Act> acts = DatabaseHelper.getInstance().query(ActTable.getInstance(), "lessonId=?", new String[]{lessonId}, "lessonorder", null);
        // Each sentence list is fetched once per lesson and shared by all acts of that type, so
        // matching costs one scan per act rather than one query.
        List<Sentence> senSentences = SentenceHelper.getInstance().getSentences(lessonId,
                ActType.SentenceSpeaking);
        List<Sentence> dialSentences = SentenceHelper.getInstance().getSentences(lessonId,
                ActType
                        .Dialog);
        List<Sentence> practices = SentenceHelper.getInstance().getSentences(lessonId, ActType
                .Practice);
        List<ActTeaching> teachings = ActTeachingManager.getInstance().loadTeachings(lessonId);
        for (Act act : acts) {
            if (act.getActType() == ActType.SentenceSpeaking) {
                for (Sentence sentence : senSentences) {
                    if (sentence.getActId().compareTo(act.getId()) == 0) {
                        ActSentenceSpeaking speaking = new ActSentenceSpeaking();
                        speaking.setSentence(sentence);
                        act.setItem(speaking);
                        // The break right after the removal keeps the for-each iterator from
                        // advancing over the changed list; removing the used sentence shortens
                        // later scans.
                        senSentences.remove(sentence);
                        break;
                    }
                }
            } else if (act.getActType() == ActType.Teaching) {
                // Teachings are not removed after a match, so each act rescans the whole list; an
                // act with no matching teaching gets no item.
                for (ActTeaching teaching : teachings) {
                    if (teaching.getActId().compareTo(act.getId()) == 0) {
                        act.setItem(teaching);
                        break;
                    }
                }
            } else if (act.getActType() == ActType.Dialog) {
                // An act with no sentences still gets an ActDialog with an empty list. Example:
                // sentences with actIds A, A, B give act A two, and after removeAll act B scans
                // only one.
                List<Sentence> sentences = new ArrayList<>();
                for (Sentence sentence : dialSentences) {
                    if (sentence.getActId().compareTo(act.getId()) == 0) {
                        sentences.add(sentence);
                    }
                }
                dialSentences.removeAll(sentences);
                ActDialog activeDialog = new ActDialog();
                activeDialog.setSentenceList(sentences);
                act.setItem(activeDialog);

            } else if (act.getActType() == ActType.Practice) {
                List<Sentence> sentences = new ArrayList<>();
                for (Sentence sentence : practices) {
                    if (sentence.getActId().compareTo(act.getId()) == 0) {
                        sentences.add(sentence);
                    }
                }
                // Same collect-then-remove pattern as dialogs, so later practice acts scan a
                // shorter list.
                practices.removeAll(sentences);
                ActPractice activePractice = new ActPractice();
                activePractice.setSentenceList(sentences);
                act.setItem(activePractice);
            }
        }
        return acts;
    }

    // the activity's row of the Act table, without its item
    public Act find(String actId) {
        List<Act> acts = DatabaseHelper.getInstance().query(ActTable.getInstance(), "id=?", new String[]{actId});
        // An unknown id returns null rather than throwing; with several matches the first row is
        // used.
        return acts.isEmpty() ? null : acts.get(0);
    }

    public void deleteLessonActs(String lessonId) {
        // The Act rows go first, then the lesson's sentences and teachings, as three separate
        // calls with no transaction around them in this method.
        String sql = String.format("DELETE FROM %s where %s=? ", "Act", "lessonId");
        DatabaseHelper.getInstance().getDatabase(true).execSQL(sql, new Object[]{lessonId});
        SentenceHelper.getInstance().deleteByLessonId(lessonId);
        ActTeachingManager.getInstance().deleteByLessonId(lessonId);
    }

    public void saveAct(Act act) {
        if (act == null) {
            return;
        }
        DatabaseHelper.getInstance().saveById(ActTable.getInstance(),act,act.getId());

        // The item is cast to the class for the act's type, so an item of another class throws
        // ClassCastException; a null item passes the cast and is ignored by the practice, speaking
        // and teaching managers. Other types save only the Act row.
        ActType type = act.getActType();
        if (type == ActType.Dialog) {
            ActDialogManager.getInstance().saveDialog((ActDialog) act.getItem());
        } else if (type == ActType.Practice) {
            ActPracticeManager.getInstance().savePractice((ActPractice) act.getItem());
        } else if (type == ActType.SentenceSpeaking) {
            ActSentenceSpeakingManager.getInstance().saveSentenceSpeaking((ActSentenceSpeaking) act
                    .getItem());
        } else if (type == ActType.Teaching) {
            ActTeachingManager.getInstance().saveTeaching( (ActTeaching) act.getItem());
        }
    }
}
