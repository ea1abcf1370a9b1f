package model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of the news API's JSON file.
 */
public class NewsResponse {
    @SerializedName("articles")
    private List<Article> articles;

    public List<Article> getArticles() {
        return articles;
    }
}
