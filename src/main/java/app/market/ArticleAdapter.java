/*
 * Binds a list of articles to inflated card rows of a RecyclerView. Each row shows a title and
 * description, a sentiment label colored by its value, the source, a relative age such as "5m ago"
 * and an image loaded with Picasso, and items of type "Article" open ShowWebView when clicked.
 * onCreateViewHolder inflates a card, NewsViewHolder looks up its child views once, and
 * onBindViewHolder fills them for a position. For the age, the article's date string is parsed,
 * written out in UTC into ApiDate, parsed back and compared with the current time by timeAgo.
 * ApiDate and lastAnimatedPosition are shared by all binds.
 */
package app.market;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Build;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dornetia.live.R;
import com.dornetia.live.ShowWebView;

import kotlin.jvm.internal.Intrinsics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import com.squareup.picasso.Picasso;

import model.Article;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the list it was given rather than a copy, so getItemCount follows that list's current
 * size.
 */
public final class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.NewsViewHolder> {

    /**
     * Highest position that has played the fall-down animation. It only grows, so rows animate the
     * first time they appear while scrolling down and not when scrolled back to.
     */
    private int lastAnimatedPosition;
    @NotNull
    public String ApiDate;
    @NotNull
    public final Context mContext;
    @NotNull
    public final List<Article> articles;

    /**
     * Looks up the article at the position captured when the row was bound. Only a type equal to
     * "Article", ignoring case, opens ShowWebView with the URL under "NEWS_URL"; any other type
     * ignores the click.
     */
    private void onArticleClick(int position,@NotNull View v) {

        if (articles.get(position).getType().equalsIgnoreCase("Article")) {

            Intent i = new Intent(mContext, ShowWebView.class);

            i.putExtra("NEWS_URL", articles.get(position).getUrl());
            mContext.startActivity(i);
        }
    }
    @SuppressLint({"SimpleDateFormat", "StringFormatInvalid"})
    @NotNull
    public final String timeAgo(@NotNull Date date, @NotNull Date date2) {
        Intrinsics.checkNotNullParameter(date, "date");
        Intrinsics.checkNotNullParameter(date2, "date2");
        long diff = date2.getTime() - date.getTime();

        // Each unit divides out the smaller units, and the modulo drops the larger ones. Days has
        // no modulo, so it holds the whole count; its divisor, 86,400,000, still fits in an int.
        long seconds = (diff / 1000) % 60;
        long minutes = (diff / (1000 * 60)) % 60;
        long hours = (diff / (1000 * 60 * 60)) % 24;
        long days = (diff / (1000 * 60 * 60 * 24));

        String elapsedTime;

        if (days != 0) {
            elapsedTime = String.valueOf(days) + "d ago";
        } else if (hours == 0) {
            elapsedTime = String.valueOf(minutes) + "m ago";
        } else {
            elapsedTime = String.valueOf(hours) + "h ago";
        }
        System.out.printf("%d days, %d hours, %d minutes, %d seconds%n",
                days,hours,minutes,seconds);
        String exactTime = (elapsedTime.equals("0m ago")) ? " just now" : elapsedTime;
        return exactTime;
    }

    @Override
    public void onBindViewHolder(@NotNull NewsViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");


            String title = articles.get(position).getTitle();
            String desc = articles.get(position).getDescription();
            holder.getTitleView().setText(title);
            holder.getDescView().setText(desc);
            // setJustificationMode exists from API level 26; older devices keep the layout's
            // default alignment.
            if(Build.VERSION.SDK_INT >= 26)
            {

                holder.getTitleView().setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
                holder.getDescView().setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
            }
        int sentiment_color;
        // Matching is exact and case-sensitive: "Positive" is green, "Negative" red, and any other
        // value black. The color is set in every branch because a recycled holder would otherwise
        // keep the previous row's color.
        String sentiment = this.articles.get(position).getSentiment();
            if(sentiment.equals("Positive")){
                sentiment_color = (Color.GREEN);
                holder.getSentimentView().setTextColor(sentiment_color);

            }
            else if(sentiment.equals("Negative")){
                sentiment_color = (Color.RED);
                holder.getSentimentView().setTextColor(sentiment_color);

            }
            else
                {
                    sentiment_color = (Color.BLACK);
                    holder.getSentimentView().setTextColor(sentiment_color);

            }
            holder.getSentimentView().setText("Sentiment: " +  this.articles.get(position).getSentiment());
            holder.getSourceView().setText(this.articles.get(position).getSource());
            // Article dates must match this pattern: weekday, day, month name, year, time, zone
            // offset. Weekday and month names are English whatever the device's locale.
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
            // Has no zone in its pattern. Once set to UTC below, it writes the parsed instant as
            // UTC wall time, so a stamp of 10:00:00 +0200 becomes 08:00:00.
            SimpleDateFormat output = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

            try {
                // A string that does not match the pattern throws ParseException, which the catch
                // below handles.
                Date timeStamp =  sdf.parse(this.articles.get(position).getDate());
                Intrinsics.checkNotNullExpressionValue(timeStamp, "sdf.parse(time)");
                output.setTimeZone(TimeZone.getTimeZone("UTC"));
                String apiDate = output.format(timeStamp);
                Intrinsics.checkNotNullExpressionValue(apiDate, "output.format(apidate)");
                this.ApiDate = apiDate;
                // The current time goes through a format and a parse in the device's zone. This
                // keeps the same instant but drops the milliseconds, so both sides of the
                // comparison are whole seconds.
                @SuppressLint("SimpleDateFormat") SimpleDateFormat output1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                SimpleDateFormat output2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                output2.setTimeZone(TimeZone.getTimeZone("UTC"));
                Calendar calander = Calendar.getInstance();
                Intrinsics.checkNotNullExpressionValue(calander, "Calendar.getInstance()");
                String cdate = output1.format(calander.getTime());
                Date date = output1.parse(cdate);
                String storedApiDate = this.ApiDate;
                if (storedApiDate == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("ApiDate");
                }

                // Parsing the UTC text with a UTC formatter recovers the article's instant to the
                // second, the same as timeStamp without its milliseconds.
                Date parse2 = output2.parse(storedApiDate);
                TextView dateView = holder.getDateView();
                Intrinsics.checkNotNullExpressionValue(parse2, "parse2");
                Intrinsics.checkNotNullExpressionValue(date, "parse");
                // The article time goes first and now second, so an article from the past gives a
                // positive gap.
                dateView.setText(this.timeAgo(parse2, date));
            } catch (ParseException e) {
                e.printStackTrace();
                // A recycled card must not keep another article's age.
                holder.getDateView().setText("");
            }


            // The placeholder shows until the image arrives, so a recycled card does not show the
            // previous article's picture in the meantime.
            Picasso.with(mContext)
                    .load(this.articles.get(position).getImageUrl())
                    .placeholder(R.drawable.placeholder)
                    .into(holder.getImageView());
            // Compares against the highest position animated so far. The first bind at position 0
            // animates because the field starts at -1.
            if(position > lastAnimatedPosition){
                holder.getCardView().startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.item_animation_fall_down));
                lastAnimatedPosition = position;
            }
        // The listener is replaced on each bind and keeps the position that this bind received.
        holder.getCardRowView().setOnClickListener(v -> {
            ArticleAdapter.this.onArticleClick(position,v);
        });

    }

    @Override
    @NotNull
    public NewsViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // Inflates against parent to get its layout params but does not attach, since RecyclerView
        // adds the item view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_card_row, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        return new NewsViewHolder(this, view);
    }

    @Override
    public int getItemCount() {
        return this.articles.size();
    }

    public ArticleAdapter(@NotNull Context mContext, @NotNull List<Article> articles) {
        super();
        lastAnimatedPosition = -1;
        Intrinsics.checkNotNullParameter(mContext, "mContext");
        Intrinsics.checkNotNullParameter(articles, "articles");
        this.mContext = mContext;
        this.articles = articles;
    }

    /**
     * Finds each child view once when the card is inflated, so binds only call the getters.
     * cardView and cardRowView are both looked up by R.id.card_row, so the animation and the click
     * listener act on the same card.
     */
    public final class NewsViewHolder extends RecyclerView.ViewHolder {
        @NotNull
        private final TextView descView;
        @NotNull
        private final TextView sourceView;
        @NotNull
        private final TextView sentimentView;
        @NotNull
        private final TextView titleView;
        @NotNull
        private final TextView dateView;
        @NotNull
        private final CardView cardView;
        @NotNull
        private final CardView cardRowView;
        @NotNull
        private final ImageView imageView;
        private AssetManager assets;
        final ArticleAdapter adapter;

        public NewsViewHolder(@NotNull ArticleAdapter adapter, View view) {

            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            this.adapter = adapter;
            Context appContext = adapter.mContext.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(appContext, "mContext.applicationContext");

            this.assets = appContext.getAssets();
            View found = view.findViewById(R.id.tv_card_main_title);
            Intrinsics.checkNotNullExpressionValue(found, "view.findViewById(R.id.tv_card_main_title)");
            this.titleView = (TextView)found;
            found = view.findViewById(R.id.news_source);
            Intrinsics.checkNotNullExpressionValue(found, "view.findViewById(R.id.news_source)");
            this.sourceView = (TextView)found;
            found = view.findViewById(R.id.news_date);
            Intrinsics.checkNotNullExpressionValue(found, "view.findViewById(R.id.news_date)");
            this.dateView = (TextView)found;

            found = view.findViewById(R.id.news_sentiment);
            Intrinsics.checkNotNullExpressionValue(found, "view.findViewById(R.id.news_sentiment)");
            this.sentimentView = (TextView)found;
            found = view.findViewById(R.id.img_card_main);
            Intrinsics.checkNotNullExpressionValue(found, "view.findViewById(R.id.img_card_main)");
            this.imageView = (ImageView)found;
            found = view.findViewById(R.id.card_row);
            Intrinsics.checkNotNullExpressionValue(found, "view.findViewById(R.id.card_row)");
            this.cardView = (CardView)found;
            found = view.findViewById(R.id.tv_card_main_desc);
            Intrinsics.checkNotNullExpressionValue(found, "view.findViewById(R.id.tv_card_main_desc)");
            this.descView = (TextView)found;
            found = view.findViewById(R.id.card_row);
            Intrinsics.checkNotNullExpressionValue(found, "view.findViewById(R.id.card_row)");
            this.cardRowView = (CardView)found;
        }

        @NotNull
        public final CardView getCardView() {
            return this.cardView;
        }

        @NotNull
        public final CardView getCardRowView() {
            return this.cardRowView;
        }

        @NotNull
        public final ImageView getImageView() {
            return this.imageView;
        }

        @NotNull
        public final TextView getDateView() {
            return this.dateView;
        }

        @NotNull
        public final TextView getSentimentView() {
            return this.sentimentView;
        }

        @NotNull
        public final TextView getSourceView() {
            return this.sourceView;
        }

        @NotNull
        public final TextView getDescView() {
            return this.descView;
        }

        @NotNull
        public final TextView getTitleView() {
            return this.titleView;
        }
    }
}
