/*
 * Scrapes the anime news page of otakumode.com on a background thread and appends one NewsItem per
 * article to the shared NewsReaderState list. onStartCommand stores the host in a weak reference
 * and starts run on a new thread unless isServiceRunning is true for className. run parses the
 * article list with Jsoup and builds each item through the getter helpers. It then raises the
 * shared progress under a lock and sends it to the LoadingFragment receiver, even when scraping
 * failed.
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
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import unnamed.NewsItem;
import unnamed.NewsReaderState;

public class OtakuModeNewsService extends Service implements
        Runnable {

    public String className = getClass().getName();
    public FragmentActivity host = null;
    public WeakReference hostRef;


    //----------------------------------------------------------------------------------------------
    // CSS GETTER

    public final String getImageSrc(Element el) {
        return el.attr("src");
    }

    public final String getSummary(Element e) {
        // Uses the first child node's string form, so an element with no children throws, and
        // run's outer catch then ends the whole loop.
        return e.childNodes().get(0).toString();
    }

    public final String getArticleLink(Element e) {
        return "https://otakumode.com" + e.attr("href");
    }

    public final String getMetaText(Element e) {
        return e.childNodes().get(0).toString();
    }

    //**************************************************************************************************
    // SERVICE
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Refreshed on every start command, even when no new thread is started.
        hostRef = new WeakReference<>(NewsReaderState.getHost());

        // Skips starting a second scraping thread while isServiceRunning reports this class as
        // running.
        if (!NewsReaderState.isServiceRunning(className)){
            Thread t = new Thread(this);
            t.start();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void run() {

        try {
            String articleTag = "article";
            Document doc = Jsoup.connect("https://otakumode.com/news/anime/").get();
            // get(0) throws if the container is missing, so no items are added but progress still
            // advances.
            Elements news = doc.getElementsByClass("p-article-list p-article-list--hasside u-mtm").get(0).getElementsByTag(articleTag);
            for (Element el: news)
            {
                NewsItem src = new NewsItem("Otakumode");

                String summary = null, metaText = null, imageUrl = null, articleLink = null;

                String summaryId = "p-article__summary";
                summary = getSummary(el.getElementsByClass(summaryId).get(0));

                String metaTextId = "inherit";
                metaText = getMetaText(el.getElementsByClass(metaTextId).get(0));

                String imgExt = ".webp";
                String imgTag = "img";
                // Removes every ".webp" in the src, so "a.jpg.webp" becomes "a.jpg".
                imageUrl = getImageSrc(el.getElementsByTag(imgTag).get(0)).replace(imgExt, "");

                String linkId = "c-hit__link";
                articleLink = getArticleLink(el.getElementsByClass(linkId).get(0));

                src.setContent(summary);
                src.setTitle(metaText);
                src.setImageUrl(imageUrl);
                src.setLink(articleLink);

                // Items are added one at a time, so an exception on a later article keeps the
                // earlier ones.
                NewsReaderState.newsItems.add(src);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Locked because other threads may update progress too; it is capped at 100, so 90 plus a
        // step of 20 gives 100.
        synchronized (NewsReaderState.class) {
            NewsReaderState.progress += NewsReaderState.progressStep;

            if (NewsReaderState.progress > 100) {
                NewsReaderState.progress = 100;
            }
        }

        // Any failure while sending is printed, so the thread still ends without crashing.
        try {
            Bundle progressBundle = new Bundle();
            progressBundle.putInt("progress", NewsReaderState.progress);
            LoadingFragment.instance.progressReceiver.send(NewsReaderState.progressResultCode, progressBundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
