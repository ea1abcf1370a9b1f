/*
 * Binds watchlist rows, each a string map, into swipeable cards in a RecyclerView. Swiping reveals
 * a delete button that drops the symbol from watchlistStore and from the list. Tapping a card
 * opens GraphPage with the row's fields as extras. Taps are counted in clickCount, which is read
 * from and written back to the activity's preferences under "count_watch_item" so the count
 * outlives the adapter. Once the count reaches MainActivity.defaultLiveInterval and an
 * interstitial is loaded, the tap shows the ad instead, and the ad listener later opens the graph
 * for selectedPosition and loads the next ad.
 */
package app.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.dornetia.live.GraphPage;
import com.dornetia.live.MainActivity;
import com.dornetia.live.R;

import java.util.List;
import java.util.Map;

public class WatchlistAdapter extends swipeadapter.RecyclerAdapterBase<WatchlistAdapter.WatchlistViewHolder> {

    List<Map<String, String>> items;
    Activity activity;
    com.dornetia.live.WatchlistDatabase watchlistStore;
    LayoutInflater inflater = null;
    /**
     * Taps since the last interstitial was shown, seeded from preferences in the constructor so it
     * carries across adapter instances.
     */
    int clickCount = 0;
    private InterstitialAd interstitialAd = null;
    /**
     * Row whose graph opens when the interstitial is dismissed; openGraph sets it before showing
     * the ad.
     */
    private int selectedPosition = 0;
    boolean compactMode;

    public WatchlistAdapter(List<Map<String, String>> items, Activity activity, boolean compactMode) {
        this.activity = activity;
        this.items = items;
        this.compactMode = compactMode;

        SharedPreferences sharedPreferences = activity.getPreferences(Context.MODE_PRIVATE);
        // Starts from the stored count, or keeps 0 when nothing has been stored yet.
        clickCount = sharedPreferences.getInt("count_watch_item", clickCount);

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        watchlistStore = new com.dornetia.live.WatchlistDatabase(activity);
        // Starts loading the first interstitial at construction, before any tap reaches the
        // interval.
        loadInterstitial();
    }

    private void removeItem(WatchlistViewHolder holder, String indexSymbol, int position, View view){
        // Read before the row is removed; symbolText and indexText look up the same view, so this
        // is the IndexSymbol text set in onBindViewHolder.
        final String symbolText = holder.symbolText.getText().toString();
        itemManager.removeShownLayouts(holder.swipeLayout);
        watchlistStore.removeSymbol(indexSymbol);
        // After the list shrinks, notifyItemRangeChanged rebinds the rows after position, because
        // their click listeners captured old positions; deleting row 1 of 4 rebinds the rows now
        // at 1 and 2.
        items.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size());
        itemManager.closeAllItems();
        Toast.makeText(view.getContext(),
                "Removed " + symbolText +
                        " from Your Watchlist!!", Toast.LENGTH_SHORT).show();
    }

    private void openGraph(int position, View view){
        selectedPosition = position;
        // With an interval of 3 and a stored count of 2, this tap makes 3, so a loaded ad is shown
        // and the count resets to 0; with no ad loaded the graph opens and the count keeps
        // growing, so the first tap after an ad loads shows it.
        clickCount++;
        if (interstitialAd != null
                && interstitialAd.isAdLoaded()
                && clickCount >= MainActivity.defaultLiveInterval) {
            clickCount = 0;
            interstitialAd.show();
        } else {
            Intent intent = new Intent(activity, GraphPage.class);
            // Symbol and ValueDetail both carry GoogleIndex; these extras must stay in step with
            // the ones sent from onInterstitialDismissed.
            intent.putExtra("Symbol", items.get(position).get("GoogleIndex"));
            intent.putExtra("USLiveWeb", items.get(position).get("IndexSymbol"));
            intent.putExtra("ValueDetail", items.get(position).get("GoogleIndex"));
            intent.putExtra("LastPrice", items.get(position).get("CurrentPrice"));
            intent.putExtra("PerChange", items.get(position).get("PerChange"));
            intent.putExtra("Compare", items.get(position).get("Compare"));
            activity.startActivity(intent);
        }


        SharedPreferences sharedPreferences = activity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Saved after both branches; commit writes synchronously before the method returns.
        editor.putInt("count_watch_item", clickCount).commit();
    }

    private void loadInterstitial() {
        // Destroys any previous ad before creating the next, since this runs again after each
        // dismissal.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        this.interstitialAd = new InterstitialAd(activity, "YOUR_INTERSTITIAL_PLACEMENT_ID");
        InterstitialAdListener adListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                loadInterstitial();
                // The next ad is already loading; this opens the graph for the row tapped before
                // the ad, with the same extras openGraph sends.
                Intent intent = new Intent(activity, GraphPage.class);
                intent.putExtra("Symbol", items.get(selectedPosition).get("GoogleIndex"));
                intent.putExtra("USLiveWeb", items.get(selectedPosition).get("IndexSymbol"));
                intent.putExtra("ValueDetail", items.get(selectedPosition).get("GoogleIndex"));
                intent.putExtra("LastPrice", items.get(selectedPosition).get("CurrentPrice"));
                intent.putExtra("PerChange", items.get(selectedPosition).get("PerChange"));
                intent.putExtra("Compare", items.get(selectedPosition).get("Compare"));
                activity.startActivity(intent);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // With the ad dropped, openGraph's null check sends every later tap straight to
                // the graph, since this adapter only calls loadInterstitial again after a
                // dismissal.
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };
        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(adListener)
                        .build());
    }

    public static class WatchlistViewHolder extends RecyclerView.ViewHolder {
        SwipeLayout swipeLayout;
        /**
         * lowHighText and rangeText look up the same id and so the same view, as do symbolText and
         * indexText.
         */
        TextView lowHighText, symbolText, deleteButton, priceDiffText, rangeText, currentPriceText, indexText;
        LinearLayout colorBar;
        CardView cardView;


        public WatchlistViewHolder(View itemView) {
            super(itemView);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
            lowHighText = (TextView) itemView.findViewById(R.id.lowhigh);
            symbolText = (TextView) itemView.findViewById(R.id.symbol);
            deleteButton = (TextView) itemView.findViewById(R.id.delete);
            priceDiffText = (TextView) itemView.findViewById(R.id.price_diff);
            rangeText = (TextView) itemView.findViewById(R.id.lowhigh);
            currentPriceText = (TextView) itemView.findViewById(R.id.currentprice);
            indexText = (TextView) itemView.findViewById(R.id.symbol);
            colorBar = (LinearLayout) itemView.findViewById(R.id.colorbg);
            cardView = (CardView) itemView.findViewById(R.id.card_view);

        }
    }

    @Override
    public int getSwipeId(int position) {
        // Every row returns the same swipe id, matching the SwipeLayout looked up in
        // WatchlistViewHolder.
        return R.id.swipe;
    }

    @Override
    public int getItemCount() {
        return items.size();

    }

    @Override
    public void onBindViewHolder(WatchlistViewHolder holder, int position) {
        // Commas are stripped so Float.parseFloat can read grouped numbers, e.g. "1,234.5" becomes
        // 1234.5. Each row needs non-null Compare and PerChange, or binding throws.
        String compareText = items.get(position).get("Compare").replaceAll(",", "");

        //set show mode.
        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        holder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout swipeLayout) {
                YoYo.with(Techniques.Tada).duration(500).delay(100)
                        .playOn(swipeLayout.findViewById(R.id.trash));
            }
        });

        final String indexSymbol = items.get(position).get("IndexSymbol");

        // The listener captures this bind's position; removeItem's notifyItemRangeChanged rebinds
        // later rows so their captured positions stay current.
        holder.deleteButton.setOnClickListener(view -> removeItem(holder, indexSymbol, position, view));

        try {
            // Above zero paints the text and bar green with an up arrow. Zero or below, such as
            // "-0.75", goes red with a down arrow. Unparseable text such as "N/A" lands in the
            // catch and is shown green.
            if (Float.parseFloat(compareText) > 0) {
                holder.priceDiffText.setTextColor(Color.parseColor("#8ECF61"));
                holder.colorBar.setBackgroundColor(Color.parseColor("#8ECF61"));
                holder.priceDiffText.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.up_pix,
                        0,
                        0,
                        0);
            } else {
                holder.priceDiffText.setTextColor(Color.parseColor("#ED3B3B"));
                holder.colorBar.setBackgroundColor(Color.parseColor("#ED3B3B"));
                holder.priceDiffText.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.down_pix,
                        0,
                        0,
                        0);
            }
        } catch (Exception ex) {
            holder.priceDiffText.setTextColor(Color.parseColor("#8ECF61"));
            holder.colorBar.setBackgroundColor(Color.parseColor("#8ECF61"));
            holder.priceDiffText.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.up_pix,
                    0,
                    0,
                    0);
        }

        holder.rangeText.setText(items.get(position).get("Symbol"));
        holder.indexText.setText(items.get(position).get("IndexSymbol"));
        // Minus signs are removed because colour and arrow carry the direction: Compare "-1.25"
        // and PerChange "-0.8%" show as "1.25(0.8%)".
        holder.priceDiffText.setText(items.get(position).get("Compare").replace("-", "") + "(" + items.get(position).get("PerChange").replace("-", "") + ")");
        holder.currentPriceText.setText(items.get(position).get("CurrentPrice"));

        // Registers this row's view with itemManager at its position, the same manager whose shown
        // layouts removeItem clears.
        itemManager.bindView(holder.itemView, position);

        holder.cardView.setOnClickListener(view -> openGraph(position, view));

    }

    @Override
    public WatchlistAdapter.WatchlistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType is not read, so every row uses the one recyclerview_item layout.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item, parent, false);
        return new WatchlistViewHolder(v);

    }


}
