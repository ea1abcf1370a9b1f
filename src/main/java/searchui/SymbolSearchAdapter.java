package searchui;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import app.market.HttpTextFetcher;

/**
 * Symbol suggestions for the search box, one "SYMBOL:EXCHANGE - shortname" line each. The callers
 * split a picked line on " - " and then ":", so the format must stay.
 */
public class SymbolSearchAdapter extends ArrayAdapter<String> implements Filterable {
    private static final String SEARCH_URL = "https://query1.finance.yahoo.com/v1/finance/search?q=";

    private Filter filter;

    /**
     * text is the search box's text at creation; callers pass it while the box is still empty, so
     * the list starts empty and fills as the user types.
     */
    public SymbolSearchAdapter(Context context, String text) {
        super(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>());
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new SymbolFilter();
        }
        return filter;
    }

    private class SymbolFilter extends Filter {
        // Runs on the filter's worker thread, so the blocking fetch is allowed here.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<String> suggestions = fetchSuggestions(constraint);
            FilterResults results = new FilterResults();
            results.values = suggestions;
            results.count = suggestions.size();
            return results;
        }

        // Runs on the main thread.
        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            setNotifyOnChange(false);
            clear();
            if (results != null && results.count > 0) {
                addAll((List<String>) results.values);
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Empty text makes no request. A failed fetch reads as empty text and a parse error ends the
     * list, so both give no suggestions.
     */
    private static List<String> fetchSuggestions(CharSequence constraint) {
        List<String> suggestions = new ArrayList<>();
        if (constraint == null || constraint.length() == 0) {
            return suggestions;
        }
        try {
            String url = SEARCH_URL + URLEncoder.encode(constraint.toString(), "UTF-8");
            String json = new HttpTextFetcher().fetchText(url).toString();
            JSONArray quotes = new JSONObject(json).getJSONArray("quotes");
            for (int i = 0; i < quotes.length(); i++) {
                JSONObject quote = quotes.getJSONObject(i);
                String symbol = text(quote, "symbol");
                if (symbol.isEmpty()) {
                    continue;
                }
                suggestions.add(symbol + ":" + text(quote, "exchange") + " - " + text(quote, "shortname"));
            }
        } catch (JSONException | UnsupportedEncodingException e) {
            suggestions.clear();
        }
        return suggestions;
    }

    // optString would turn a JSON null into the word "null"; read it as "" instead.
    private static String text(JSONObject quote, String name) {
        return quote.isNull(name) ? "" : quote.optString(name);
    }
}
