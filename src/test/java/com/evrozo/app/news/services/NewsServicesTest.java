/*
 * Checks each news service's scrape on its own. clear empties the shared NewsReaderState before
 * each test. scrape runs a service on the test thread, checks that progress grew by exactly one
 * progressStep, and prints each collected item as one line. A single string compare then covers
 * source, title, content, image and link.
 */
package com.evrozo.app.news.services;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.NewsReaderState;
import unnamed.NewsItem;

/** Each service scrapes its site's page from the stand-in server (needs it running, see ./start). */
@RunWith(RobolectricTestRunner.class)
public class NewsServicesTest {

    @Before
    public void clear() {
        NewsReaderState.newsItems.clear();
        NewsReaderState.progress = 0;
    }

    /** Runs the service's scrape and lists "title | content | image | link" per item it added (text trimmed, as shown). */
    private static String scrape(Runnable service) {
        // run is called directly on this thread, so the items are in place once it returns.
        service.run();
        // Progress starts at 0, so after one service it must equal exactly one step.
        assertEquals(NewsReaderState.progressStep, NewsReaderState.progress);
        StringBuilder out = new StringBuilder();
        for (NewsItem item : NewsReaderState.newsItems) {
            // Title and content are trimmed, so whitespace around the text does not count, while
            // inline tags stay.
            out.append(item.source).append(": ").append(item.title.trim()).append(" | ").append(item.content.trim()).append(" | ")
                    .append(item.imageUrl).append(" | ").append(item.link).append('\n');
        }
        return out.toString();
    }

    @Test
    public void animeNewsNetwork() {
        // This service keeps inline tags such as italics and bold in both its title and content.
        assertEquals("ANN: Spring festival <i>line-up</i> announced | Twelve studios bring <b>new films</b> to the spring festival. | https://www.animenewsnetwork.com/img/ann-1.png | https://www.animenewsnetwork.com/news/2024-05-01/spring-festival-line-up/.1\n"
                + "ANN: Robot series gets a sequel | The second season starts in October. | https://www.animenewsnetwork.com/img/ann-2.png | https://www.animenewsnetwork.com/news/2024-05-02/robot-series-sequel/.2\n",
                scrape(new AnimeNewsNetoworkNewsService()));
    }

    @Test
    public void animeShinBunSkipsTheStoryWithoutPicture() {
        // The page's second story has no picture and is left out, so the items with images 1 and 3
        // remain. Content repeats the title.
        assertEquals("AnimeShinbun: Harbour town film opens this week | Harbour town film opens this week | https://animeshinbun.com/img/shinbun-1.png | http://animeshinbun.com/posts/harbour-town-film\n"
                + "AnimeShinbun: Cooking club returns for season two | Cooking club returns for season two | https://animeshinbun.com/img/shinbun-3.png | http://animeshinbun.com/posts/cooking-club-season-two\n",
                scrape(new AnimeShinBunNewsService()));
    }

    @Test
    public void crunchyRoll() {
        // Links come out with http although the images use https.
        assertEquals("Crunchyroll: Winter simulcast list revealed | Thirty shows stream this winter. | https://www.crunchyroll.com/img/cr-1.png | http://www.crunchyroll.com/anime-news/2024/05/01/winter-simulcast-list\n"
                + "Crunchyroll: Voice cast update for the space opera | Two new roles were cast. | https://www.crunchyroll.com/img/cr-2.png | http://www.crunchyroll.com/anime-news/2024/05/02/voice-cast-update\n",
                scrape(new CrunchyRollNewsService()));
    }

    @Test
    public void heartOfManga() {
        assertEquals("HeartOfManga: Mountain manga ends after ten years | The final volume ships next month. | https://www.heartofmanga.com/img/hom-1.png | https://www.heartofmanga.com/mountain-manga-ends/\n"
                + "HeartOfManga: An interview with the artist | On drawing the sea. | https://www.heartofmanga.com/img/hom-2.png | https://www.heartofmanga.com/artist-interview/\n",
                scrape(new HeartOfMangaNewsService()));
    }

    @Test
    public void mangaTokyo() {
        // Here too, content repeats the title.
        assertEquals("MangaTokyo: Museum exhibition of original pages | Museum exhibition of original pages | https://manga.tokyo/img/mt-1.png | https://manga.tokyo/news/museum-exhibition/\n"
                + "MangaTokyo: Stage play adaptation announced | Stage play adaptation announced | https://manga.tokyo/img/mt-2.png | https://manga.tokyo/news/stage-play/\n",
                scrape(new MangaTokyoNewsService()));
    }

    @Test
    public void myAnimeList() {
        assertEquals("MyAnimeList: Detective film tops the box office | The film earned the most this weekend. | https://myanimelist.net/img/mal-1.png | https://myanimelist.net/news/1001\n"
                + "MyAnimeList: Fantasy novel gets an anime | Production is under way. | https://myanimelist.net/img/mal-2.png | https://myanimelist.net/news/1002\n",
                scrape(new MyAnimeListNewsService()));
    }

    @Test
    public void otakuModeFillsTheSameFieldsAsTheOthers() {
        // Content differs from the title, and the non-ASCII é in a title must come through
        // unchanged.
        assertEquals("Otakumode: Figure of the month revealed | Pre-orders open on Friday. | https://otakumode.com/img/om-1.png | https://otakumode.com/news/5001\n"
                + "Otakumode: Café collaboration in Akihabara | Themed menus for one month. | https://otakumode.com/img/om-2.png | https://otakumode.com/news/5002\n",
                scrape(new OtakuModeNewsService()));
    }
}
