/*
 * Fetches one listing page with Jsoup on its own thread and adds one NewsItem per entry to
 * NewsReaderState.newsItems, using the title as both title and content. Each entry is parsed in
 * its own try block, so a bad entry is skipped and the rest still load. After the fetch, success
 * or not, the thread advances the shared progress under the NewsReaderState.class lock and reports
 * it to the loading page's receiver.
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

public class AnimeShinBunNewsService extends Service implements Runnable {

    public String tag = this.getClass().getName();

    public FragmentActivity host = null;

    public WeakReference hostRef;

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    /**
     * Returns the text between the first '(' and the first ')' of the style attribute with no host
     * prefix, so style "background:url(/a.jpg)" gives "/a.jpg".
     */
    public final String parseThumbnailUrl(Element element) {
        String rawUrl = element.attributes().get("style");

        int startIndex = rawUrl.indexOf('(');
        int endIndex = rawUrl.indexOf(')');

        rawUrl = rawUrl.substring(startIndex + 1, endIndex);
        return rawUrl;
    }

    /**
     * The first child node's HTML; for a heading that holds plain text, this is that text with
     * HTML entities kept escaped.
     */
    public final String parseTitle(Element element) {
        return element.childNodes().get(0).toString();
    }

    /**
     * Prefixes the raw href with the site root, so a root-relative href "/a" becomes the root plus
     * "/a".
     */
    public final String parseLink(Element element) {
        return "http://animeshinbun.com" + element.attr("href");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        hostRef = new WeakReference<>(NewsReaderState.getHost());

        // The fetch thread starts only when isServiceRunning reports false for tag.
        if (!NewsReaderState.isServiceRunning(tag)) {
            new Thread(this).start();

        }
        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    public void run() {

        try {

            Elements elements = Jsoup.connect("https://animeshinbun.com/channel/anime?tab=latest").get().getElementsByClass(" feed-wrap")
                    .get(0).getElementsByClass(" col-sm-4 f-item");

            for (Element element : elements) {

                // A missing part in one entry throws here and is swallowed, so only that entry is
                // dropped.
                try {
                    NewsItem newsItem = new NewsItem("AnimeShinbun");

                    String title = parseTitle(element.getElementsByTag("h2").get(0));

                    newsItem.setContent(title);
                    newsItem.setTitle(title);
                    newsItem.setImageUrl(parseThumbnailUrl(element.getElementsByClass(" si-img").get(0)));
                    newsItem.setLink(parseLink(element.getElementsByTag("a").get(0)));
                    NewsReaderState.newsItems.add(newsItem);
                } catch (Exception e) {
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The same locked increment and cap at 100 as in the other feed services.
        synchronized (NewsReaderState.class) {
            NewsReaderState.progress += NewsReaderState.progressStep;
            if (NewsReaderState.progress > 100)
                NewsReaderState.progress = 100;
        }

        try {

            Bundle result = new Bundle();
            result.putInt("progress", NewsReaderState.progress);
            // A null LoadingFragment.instance makes this throw; the report is lost, but the total
            // stays in NewsReaderState.
            LoadingFragment.instance.progressReceiver.send(NewsReaderState.progressResultCode, result);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
