/*
 * Binds scraped quote rows to list cells and sends a tapped row to GraphPage. Each row is a map
 * keyed by names such as Company, LastPrice, Chg and PerChange. getView fills a recycled cell
 * through its ViewHolder and colours it green or red from the sign of Chg. A tap goes through
 * onItemClick, which either opens GraphPage at once or shows the interstitial that began loading
 * in the constructor; in the ad case the listener's dismiss callback opens GraphPage for the row
 * saved in clickedPosition. The tap count carries over between adapter instances through the
 * activity's private preferences under count_item_list.
 */
package app.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.dornetia.live.GraphPage;
import com.dornetia.live.MainActivity;
import com.dornetia.live.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

public class QuoteAdapter extends BaseAdapter {
    LayoutInflater inflater = null;
    /**
     * The caller's list is kept by reference and read by position on every bind and every tap.
     */
    List<Map<String, String>> rows;
    Activity activity;
    /**
     * Passed unchanged to GraphPage as the isLessData extra.
     */
    boolean lessData;
    /**
     * Row index of the last tap, kept so the ad dismiss callback can open the graph for that row
     * after the ad closes.
     */
    private int clickedPosition = 0;

    /**
     * Taps since the last shown ad; starts from the saved count_item_list value, or 0 when nothing
     * is saved.
     */
    int clickCount = 0;

    private InterstitialAd interstitialAd = null;
    /**
     * Only 0 lets the interstitial show; any other value, including the default 1, makes every tap
     * open the graph directly.
     */
    private long interstitialMode = 1;

    public QuoteAdapter(List<Map<String, String>> data, Activity act, boolean lessData, long interstitialMode) {

        this.activity = act;
        this.rows = data;
        this.lessData = lessData;
        inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The default passed is the field's initial 0, so a first run starts counting from zero.
        clickCount = act.getPreferences(Context.MODE_PRIVATE).getInt("count_item_list", clickCount) ;
        this.interstitialMode = interstitialMode;
        // Loading starts at construction so the ad may be ready by the time the tap count reaches
        // the interval.
        loadInterstitialAd();
    }


    @Override
    public int getCount() {
        // A null list and an empty list both give 0 rows.
        if (rows != null && rows.size() > 0)
            return rows.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row map; callers that want data must index rows.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A price or change that is not a number, such as "N/A" or a whole "47.50 +0.00" cell, is
        // shown as it came, in the red down style.
        try {
            ViewHolder holder;

            if (convertView == null) {
                // A cell is inflated only when the list has no view to recycle; a recycled view
                // brings its holder back through the tag.
                convertView = inflater.inflate(R.layout.test, null);
                holder = new ViewHolder();
                holder.priceDiff = (TextView) convertView.findViewById(R.id.price_diff);
                holder.symbol = (TextView) convertView.findViewById(R.id.symbol);
                holder.price = (TextView) convertView.findViewById(R.id.currentprice);
                holder.name = (TextView) convertView.findViewById(R.id.lowhigh);
                holder.colorBg = (LinearLayout) convertView.findViewById(R.id.colorbg);
                holder.card = (LinearLayout) convertView.findViewById(R.id.mycaerd);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Set on every bind, because a recycled card would otherwise still open the row it
            // showed before.
            holder.card.setOnClickListener(v -> onItemClick(position, v));

            holder.symbol.setText(rows.get(position).get("Company"));
            holder.price.setText(rows.get(position).get("LastPrice"));
            holder.name.setText(rows.get(position).get("Name"));

            String chg = rows.get(position).get("Chg");
            // Joins the raw change and percent texts, then drops plus signs and commas:
            // "+1,234.50" and "(+2.10%)" give "1234.50(2.10%)", while "-1.25" and "(-2.56%)" give
            // "-1.25(-2.56%)".
            String diffText = rows.get(position).get("Chg") + rows.get(position).get("PerChange");
            diffText = diffText.replace("+", "").replace(",", "");
            holder.priceDiff.setText(diffText);

            try {
                // The price is parsed with commas removed and reformatted with grouping and two
                // decimals: "1,234.5" becomes "1,234.50", and "0.5" becomes ".50" because the
                // pattern has no required integer digit.
                double lastPrice = Double.parseDouble(rows.get(position).get("LastPrice").replace(",", ""));

                // Chg is parsed with its signs removed; text that is not a number throws here and
                // falls to the red branch.
                Double change = Double.parseDouble(rows.get(position).get("Chg").replace("-", "").replace("+", ""));

                NumberFormat formatter = new DecimalFormat("##,###.00");
                holder.price.setText(formatter.format(lastPrice));
                // The sign is taken from the raw Chg text: "+0.00" parses to 0 and gets the green
                // up style, while "-0.10" gets the red down style.
                if (Float.parseFloat(chg) >= 0) {
                    holder.priceDiff.setTextColor(Color.parseColor("#8ECF61"));
                    holder.colorBg.setBackgroundColor(Color.parseColor("#8ECF61"));
                    holder.priceDiff.setCompoundDrawablesWithIntrinsicBounds(R.drawable.up_pix, 0, 0, 0);
                } else {
                    holder.priceDiff.setTextColor(Color.parseColor("#ED3B3B"));
                    holder.colorBg.setBackgroundColor(Color.parseColor("#ED3B3B"));
                    holder.priceDiff.setCompoundDrawablesWithIntrinsicBounds(R.drawable.down_pix, 0, 0, 0);
                }
            } catch (Exception x) {
                holder.priceDiff.setTextColor(Color.parseColor("#ED3B3B"));
                holder.colorBg.setBackgroundColor(Color.parseColor("#ED3B3B"));
                holder.priceDiff.setCompoundDrawablesWithIntrinsicBounds(R.drawable.down_pix, 0, 0, 0);
            }
        } catch (Exception e){e.printStackTrace();}

        // A failure in the outer block is printed and the view is still returned, possibly with
        // only some of its fields filled.
        return convertView;
    }

    /**
     * Caches the cell's child views in the view tag so a recycled cell skips the findViewById
     * lookups.
     */
    public static class ViewHolder {
        LinearLayout colorBg, card;
        public TextView symbol;
        public TextView price;
        public TextView priceDiff;
        public TextView name;
    }

    private void onItemClick(int index, View v) {
        // Saved before any ad is shown, because the dismiss callback reads this field rather than
        // the tapped index.
        clickedPosition = index;
        clickCount++;
        // The ad is shown only when it is loaded, the click count has reached
        // MainActivity.defaultBackInterval and interstitialMode is zero. Otherwise the graph opens
        // directly.
        boolean showInterstitialAd = interstitialAd != null && interstitialAd.isAdLoaded() && (clickCount >= MainActivity.defaultBackInterval);

        if(showInterstitialAd && interstitialMode == 0){
            // Reset only when an ad is shown, so taps keep counting past the interval while no ad
            // is loaded; with an interval of 3 and mode 0, for instance, the first ad can appear
            // on tap 3 or on any later tap once loading has finished.
            clickCount = 0;
            interstitialAd.show();
        }else {
            Intent intent = new Intent(activity, GraphPage.class);
            intent.putExtra("LastPrice", rows.get(index).get("LastPrice"));
            // The percent is sent without parentheses, so "(-2.56%)" becomes "-2.56%"; the Company
            // value goes under the USLiveWeb key.
            intent.putExtra("PerChange", rows.get(index).get("PerChange").replace("(", "").replace(")", ""));
            intent.putExtra("USLiveWeb", rows.get(index).get("Company"));
            intent.putExtra("Compare", rows.get(index).get("Compare"));
            intent.putExtra("isLessData", lessData);
            activity.startActivity(intent);
        }
        // Written on every tap with commit, which saves synchronously, so the count is still there
        // for the next adapter built from this activity's preferences.
        activity.getPreferences(Context.MODE_PRIVATE)
                .edit()
                .putInt("count_item_list", clickCount)
                .commit();

    }
    private void loadInterstitialAd() {
        // Releases any earlier ad before a new one replaces it.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }

        interstitialAd = new InterstitialAd(activity, "YOUR_PLACEMENT_ID");

        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            } //-> Ad was displayed on screen and user can see it

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Sends the same extras as a direct tap, built from clickedPosition as it stands
                // when the ad closes.
                Intent intent = new Intent(activity, GraphPage.class);
                intent.putExtra("LastPrice", rows.get(clickedPosition).get("LastPrice"));
                intent.putExtra("PerChange", rows.get(clickedPosition).get("PerChange").replace("(", "").replace(")", ""));
                intent.putExtra("USLiveWeb", rows.get(clickedPosition).get("Company"));
                intent.putExtra("Compare", rows.get(clickedPosition).get("Compare"));
                intent.putExtra("isLessData", lessData);
                activity.startActivity(intent);
            }//-> Ad is dismissed. User can get back to app

            @Override
            public void onError(Ad ad, AdError adError) {
                // With the field cleared, later taps fail the ad test and open the graph directly.
                interstitialAd = null;
            }//-> When ad returns error

            @Override
            public void onAdLoaded(Ad ad) {

            } //-> Ad was loaded

            @Override
            public void onAdClicked(Ad ad) {

            } //-> When user clicks on Ad

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };

        // Results arrive only through the listener; onItemClick checks isAdLoaded to learn whether
        // the ad is ready.
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
    }
}
