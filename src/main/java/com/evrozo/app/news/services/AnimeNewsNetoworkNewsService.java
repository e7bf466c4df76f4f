/*
 * Fetches one news listing page with Jsoup on a separate thread. Each story box becomes a NewsItem
 * with HTML content, a title, a thumbnail URL and an absolute link, and is appended to the shared
 * NewsReaderState.newsItems. Whether or not the fetch succeeds, the thread then adds progressStep
 * to the shared progress under a lock on NewsReaderState.class and sends the total to the loading
 * page's receiver. Each parse helper reads one part of a story element by fixed position or
 * attribute.
 */
package com.evrozo.app.news.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import androidx.fragment.app.FragmentActivity;

import com.evrozo.app.news.fragments.LoadingFragment;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

import unnamed.NewsReaderState;
import unnamed.NewsItem;

/**
 * Scrapes the Anime News Network news page on its own thread and adds one NewsItem per story to
 * NewsReaderState.newsItems.
 */
public class AnimeNewsNetoworkNewsService extends Service implements Runnable {

    /**
     * The full class name, used as the key for NewsReaderState.isServiceRunning.
     */
    public String tag = this.getClass().getName();

    public FragmentActivity host = null;

    /**
     * Weak, so holding the host taken from NewsReaderState does not keep it from being collected.
     */
    public WeakReference hostRef;

    /**
     * Returning null means the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    /**
     * Takes the text between the first '(' and the first ')' of the style attribute and prefixes
     * the site root, so style "background-image: url(/img/a.jpg)" gives the root plus
     * "/img/a.jpg". With no ')', the substring call throws, which ends the run loop.
     */
    public final String parseThumbnailUrl(Element element) {
        String rawUrl = element.attributes().get("style");

        int startIndex = rawUrl.indexOf('(');
        int endIndex = rawUrl.indexOf(')');

        rawUrl = "https://www.animenewsnetwork.com" + rawUrl.substring(startIndex + 1, endIndex);
        return rawUrl;
    }

    /**
     * Joins the HTML of every child node, so the content keeps its markup; an element with no
     * children gives an empty string.
     */
    public final String parseHtmlContent(Element element) {

        String formatedContent = "";
        Iterator<Node> iterator = element.childNodes().iterator();

        while (iterator.hasNext()) {
            Node node = iterator.next();
            formatedContent += node.toString();
        }

        return formatedContent;
    }

    public final String parseLink(Element element) {
        return "https://www.animenewsnetwork.com" + element.attr("href");
    }

    /**
     * Reads the second child node, counting text nodes, and joins the HTML of its children.
     */
    public final String parseTitle(Element element) {

        String title = "";

        Iterator<Node> iterator = element.childNodes().get(1).childNodes().iterator();

        while (iterator.hasNext()) {
            Node node = iterator.next();
            title += node.toString();
        }
        return title;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        hostRef = new WeakReference<>(NewsReaderState.getHost());

        // The fetch thread starts only when NewsReaderState.isServiceRunning reports false for this
        // class name.
        if (!NewsReaderState.isServiceRunning(tag)) {
            new Thread(this).start();

        }
        // Returns the base Service's default start mode whether or not a thread was started.
        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    public void run() {

        try {

            // Jsoup blocks on network I/O here, which is why this runs off the main thread. A
            // missing container makes get(0) throw, and newsItems is left unchanged.
            Elements elements = Jsoup.connect("https://www.animenewsnetwork.com/news/").get().getElementsByClass("mainfeed-section herald-boxes")
                    .get(0).getElementsByClass("herald box news");

            // An exception in any story stops the loop, but items already added stay in newsItems,
            // and progress is still advanced below.
            for (Element element : elements) {

                NewsItem newsItem = new NewsItem("ANN");

                newsItem.setContent(parseHtmlContent(element.getElementsByClass("full").get(0)));
                newsItem.setTitle(parseTitle(element.getElementsByTag("h3").get(0)));
                newsItem.setImageUrl(parseThumbnailUrl(element.getElementsByClass("thumbnail").get(0)));
                // The link comes from the second anchor in the story.
                newsItem.setLink(parseLink(element.getElementsByTag("a").get(1)));
                NewsReaderState.newsItems.add(newsItem);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The lock keeps concurrent service threads from losing each other's increments, and the
        // cap holds the total at 100. For example, a step of 15 over seven services reaches 105
        // and is cut to 100.
        synchronized (NewsReaderState.class) {
            NewsReaderState.progress += NewsReaderState.progressStep;
            if (NewsReaderState.progress > 100)
                NewsReaderState.progress = 100;
        }

        try {

            Bundle result = new Bundle();
            result.putInt("progress", NewsReaderState.progress);
            // If LoadingFragment.instance is not yet set, this throws and is logged; the progress
            // stays in NewsReaderState for the next service's report.
            LoadingFragment.instance.progressReceiver.send(NewsReaderState.progressResultCode, result);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
