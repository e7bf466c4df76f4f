/*
 * Fetches one news list with Jsoup on a separate thread and builds a NewsItem for each news unit
 * from its text, title, first img and image-link elements. The items are appended to the shared
 * NewsReaderState.newsItems. After that, the shared progress is advanced under the
 * NewsReaderState.class lock, capped at 100 and reported to the loading page. The parse helpers
 * read fixed child positions, so a different layout makes them throw.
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

public class MyAnimeListNewsService extends Service implements Runnable {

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
     * Keeps only the first child node of the text element.
     */
    public final String parseSummary(Element element) {
        return element.childNodes().get(0).toString();
    }

    public final String parseLink(Element element) {
        return element.attr("href");
    }

    /**
     * The second child node, counting text nodes, then its first child: for a title element
     * holding a line break and then <a>Text</a>, index 0 is the line-break text and Text is
     * returned.
     */
    public final String parseTitle(Element element) {
        return element.childNodes().get(1).childNodes().get(0).toString();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        hostRef = new WeakReference<>(NewsReaderState.getHost());

        // The thread starts only when isServiceRunning reports false for tag.
        if (!NewsReaderState.isServiceRunning(tag)) {
            new Thread(this).start();

        }
        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    public void run() {

        try {

            Elements elements = Jsoup.connect("https://myanimelist.net/news").get().getElementsByClass("news-list mt16 mr8").get(0)
                    .getElementsByClass("news-unit clearfix rect");

            // A unit missing any part throws from get(0) and ends the loop; units added before it
            // stay.
            for (Element element : elements) {

                NewsItem newsItem = new NewsItem("MyAnimeList");

                newsItem.setContent(parseSummary(element.getElementsByClass("text").get(0)));
                newsItem.setTitle(parseTitle(element.getElementsByClass("title").get(0)));
                newsItem.setImageUrl(parseImageUrl(element.getElementsByTag("img").get(0)));
                // The link comes from the image-link element, not from the title.
                newsItem.setLink(parseLink(element.getElementsByClass("image-link").get(0)));
                NewsReaderState.newsItems.add(newsItem);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Locked so that concurrent increments from the feed threads are not lost; a sum above 100
        // is cut to 100.
        synchronized (NewsReaderState.class) {
            NewsReaderState.progress += NewsReaderState.progressStep;
            if (NewsReaderState.progress > 100)
                NewsReaderState.progress = 100;
        }

        try {
            Bundle result = new Bundle();
            result.putInt("progress", NewsReaderState.progress);
            // Throws and is logged while LoadingFragment.instance is null; the next report still
            // carries the full total.
            LoadingFragment.instance.progressReceiver.send(NewsReaderState.progressResultCode, result);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
