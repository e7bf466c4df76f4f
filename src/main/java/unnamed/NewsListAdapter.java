package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.iridiumgames.animeapp.R;

/**
 * Lists NewsReaderState.newsItems: title, source, image and content. Tapping a row opens its link.
 */
public class NewsListAdapter extends BaseAdapter {

    @Override
    public int getCount() {
        return NewsReaderState.newsItems.size();
    }

    @Override
    public Object getItem(int position) {
        return NewsReaderState.newsItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_list_item, parent, false);
        }
        final NewsItem item = NewsReaderState.newsItems.get(position);
        ((TextView) view.findViewById(R.id.news_title)).setText(Html.fromHtml(item.title));
        ((TextView) view.findViewById(R.id.news_source)).setText(item.source);
        ((TextView) view.findViewById(R.id.news_content)).setText(Html.fromHtml(item.content));
        Glide.with(view).load(item.imageUrl).into((ImageView) view.findViewById(R.id.news_image));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.link)));
            }
        });
        return view;
    }
}
