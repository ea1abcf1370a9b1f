package model;

import com.google.gson.annotations.SerializedName;

/**
 * One news entry of the API's "articles" array. date reads like "Mon, 3 Jun 2024 14:05:00 +0000"
 * ("EEE, d MMM yyyy HH:mm:ss Z"); ArticleAdapter parses it in that form.
 */
public class Article {
    // "Article" entries open in ShowWebView when tapped; other types ignore taps.
    @SerializedName("type")
    private String type;
    @SerializedName("url")
    private String url;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    // "Positive", "Negative" or anything else (shown neutral).
    @SerializedName("sentiment")
    private String sentiment;
    @SerializedName("source")
    private String source;
    @SerializedName("date")
    private String date;
    @SerializedName("imageUrl")
    private String imageUrl;

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSentiment() {
        return sentiment;
    }

    public String getSource() {
        return source;
    }

    public String getDate() {
        return date;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
