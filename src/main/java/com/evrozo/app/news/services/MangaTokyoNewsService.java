/*
 * Fetches one category page with Jsoup on its own thread and turns each article element into a
 * NewsItem. Its h3 title serves as both title and content, and the first img and the first anchor
 * give the image and the link. After adding the items to NewsReaderState.newsItems, the thread
 * advances the shared progress under the NewsReaderState.class lock and sends it to the loading
 * page's receiver.
 */
package com.evrozo.app.news.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import androidx.fragment.app.FragmentActivity;

import com.evrozo.app.news.fragments.LoadingFragment;

import java.lang.ref.WeakReference;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import unnamed.NewsReaderState;
import unnamed.NewsItem;

public class MangaTokyoNewsService extends Service implements Runnable {

    public String tag = this.getClass().getName();

    public FragmentActivity host = null;

    public WeakReference hostRef;

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    public final String parseImageUrl(Element element) {
        return element.attr("src");
    }

    /**
     * The first child of the h3's first child node, so <h3><a>Text</a></h3> gives Text; a leading
     * text node would throw, as it has no children.
     */
    public final String parseTitle(Element element) {
        return element.childNodes().get(0).childNodes().get(0).toString();
    }

    /**
     * The href is kept as found, so links are absolute only when the page gives them that way.
     */
    public final String parseLink(Element element) {
        return element.attr("href");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        hostRef = new WeakReference<>(NewsReaderState.getHost());

        // The fetch thread starts only when isServiceRunning reports false for this class name.
        if (!NewsReaderState.isServiceRunning(tag)) {
            new Thread(this).start();

        }
        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    public void run() {

        try {

            Elements elements = Jsoup.connect("https://manga.tokyo/category/news/").get().getElementsByClass("post-list-container").get(0)
                    .getElementsByTag("article");

            // One article missing a part ends the loop; items already added stay.
            for (Element element : elements) {

                NewsItem newsItem = new NewsItem("MangaTokyo");
                String title = parseTitle(element.getElementsByTag("h3").get(0));
                newsItem.setContent(title);
                newsItem.setTitle(title);
                newsItem.setImageUrl(parseImageUrl(element.getElementsByTag("img").get(0)));
                newsItem.setLink(parseLink(element.getElementsByTag("a").get(0)));
                NewsReaderState.newsItems.add(newsItem);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Locked increment, capped at 100, shared with every feed service.
        synchronized (NewsReaderState.class) {
            NewsReaderState.progress += NewsReaderState.progressStep;
            if (NewsReaderState.progress > 100)
                NewsReaderState.progress = 100;
        }

        try {

            Bundle result = new Bundle();
            result.putInt("progress", NewsReaderState.progress);
            // Throws and is logged while LoadingFragment.instance is null; the total stays in
            // NewsReaderState.
            LoadingFragment.instance.progressReceiver.send(NewsReaderState.progressResultCode, result);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
