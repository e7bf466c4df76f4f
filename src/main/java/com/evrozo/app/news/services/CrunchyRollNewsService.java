/*
 * Fetches one news listing with Jsoup on its own thread and builds a NewsItem for each news-item
 * element. The title and link come from the anchor inside the first h2, and the image and summary
 * from the first "body clearfix" block. Items go into the shared NewsReaderState.newsItems.
 * Afterwards, whether the fetch worked or not, the shared progress is advanced under a lock and
 * sent to the loading page.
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

public class CrunchyRollNewsService extends Service implements Runnable {

    public String tag = this.getClass().getName();

    public FragmentActivity host = null;

    /**
     * Weak reference to the host taken from NewsReaderState, refreshed on every start command.
     */
    public WeakReference hostRef;

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    /**
     * Returns src unchanged, with no host added.
     */
    public final String parseImageUrl(Element element) {
        return element.attr("src");
    }

    /**
     * Keeps only the first child node of the summary element, so any text after an inner tag is
     * dropped.
     */
    public final String parseSummary(Element element) {
        return element.childNodes().get(0).toString();
    }

    /**
     * Prefixes the raw href with the site root.
     */
    public final String parseLink(Element element) {
        return "http://www.crunchyroll.com" + element.attr("href");
    }

    /**
     * The anchor's first child node as HTML; text nodes come back with entities escaped.
     */
    public final String parseTitle(Element element) {
        return element.childNodes().get(0).toString();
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

            Elements elements = Jsoup.connect("https://www.crunchyroll.com/news/").get().getElementsByClass("news").get(0)
                    .getElementsByClass("news-item");

            // A story missing any part throws from get(0) and stops the loop; earlier stories stay
            // in newsItems.
            for (Element element : elements) {

                NewsItem newsItem = new NewsItem("Crunchyroll");

                // The same anchor supplies both the title and the link.
                Element anchor = element.getElementsByTag("h2").get(0).getElementsByTag("a").get(0);

                String title = parseTitle(anchor);
                String link = parseLink(anchor);

                newsItem.setTitle(title);
                newsItem.setLink(link);

                Elements divs = element.getElementsByClass("body clearfix");

                // The image and the summary both come from the first matching block only.
                Element image = divs.get(0).getElementsByTag("img").get(0);
                Element summary = divs.get(0).getElementsByClass("short").get(0);

                String imageUrl = parseImageUrl(image);
                String summaryString = parseSummary(summary);

                newsItem.setImageUrl(imageUrl);
                newsItem.setContent(summaryString);
                NewsReaderState.newsItems.add(newsItem);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Locked increment shared with the other feed services, capped at 100.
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
