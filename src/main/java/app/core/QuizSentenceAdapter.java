package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.liulishuo.babel.chinese.R;
import com.liulishuo.babel.chinese.widget.FuriganaView;
import com.liulishuo.block.cms.model.Sentence;

/**
 * The dialogue before a quiz: the first role's sentences on the left, the other role's on the right;
 * all on one side when a role speaks twice in a row (the one-role quiz).
 */
public class QuizSentenceAdapter extends BaseAdapter {

    private Context context;
    private Sentence[] sentences = new Sentence[0];
    private boolean singleRole = false;

    public QuizSentenceAdapter(Context context) {
        this.context = context;
    }

    public void setSingleRole(boolean singleRole) {
        this.singleRole = singleRole;
        notifyDataSetChanged();
    }

    public void setSentences(Sentence[] sentences) {
        this.sentences = sentences;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sentences.length;
    }

    @Override
    public Object getItem(int position) {
        return sentences[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // a row is inflated for its side each time, so a recycled row never shows on the wrong side
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Sentence sentence = sentences[position];
        boolean left = singleRole || sentence.getRole().equals(sentences[0].getRole());
        View view = LayoutInflater.from(context).inflate(left ? R.layout.quiz_item_left : R.layout.quiz_item_right,
                parent, false);
        ((FuriganaView) view.findViewById(R.id.quiz_sentence_text)).setTextAndIpa(sentence.getText(),
                sentence.getIpaText());
        return view;
    }
}
