package unnamed;

/**
 * One story scraped by a news feed service. Title and content may hold HTML.
 */
public class NewsItem {

    public String source;
    public String title;
    public String content;
    public String imageUrl;
    public String link;

    public NewsItem(String source) {
        this.source = source;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
