/*
 * Adapts a list of comments to two-line list rows. addComment appends a comment and redraws the
 * rows.
 */
package unnamed;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** The comments of a post, one row each: the author and time, then the text. */
public class CommentAdapter extends BaseAdapter {
    public final ArrayList<Comment> comments;

    /**
     * The caller's list is kept as it is, so any changes the caller makes to it show up here.
     */
    public CommentAdapter(ArrayList<Comment> comments) {
        this.comments = comments;
    }

    public void addComment(Comment comment) {
        comments.add(comment);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() { return comments.size(); }

    @Override
    public Object getItem(int position) { return comments.get(position); }

    /**
     * The position serves as the id, so ids are not stable across inserts.
     */
    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row view is reused and only its texts are reset.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        Comment comment = comments.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(Html.fromHtml(comment.name + " · " + TimeFormatter.format(comment.timestamp)));
        ((TextView) view.findViewById(android.R.id.text2)).setText(comment.text);
        return view;
    }
}
