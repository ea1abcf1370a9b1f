// One quote of the stand-in market data server's data file, stubs/quotes.csv (see StubServer):
// symbol,name,exchange,category,price,previousClose,volume,avgVolume, with category one of index,
// commodity, crypto, etf or stock. Names hold no commas, so a line is split on ",". A blank
// previousClose marks a first trading day: the change is 0 and list pages show no percent.
package stubserver;

import java.util.Set;

record Quote(String symbol, String name, String exchange, String category,
             double price, double previousClose, long volume, long avgVolume, boolean firstDay) {

    static final Set<String> CATEGORIES = Set.of("index", "commodity", "crypto", "etf", "stock");

    static Quote parse(String line) {
        String[] f = line.split(",");
        if (f.length != 8 || !CATEGORIES.contains(f[3].trim())) {
            throw new IllegalArgumentException("bad quotes.csv line: " + line);
        }
        double price = Double.parseDouble(f[4].trim());
        boolean firstDay = f[5].isBlank();
        return new Quote(f[0].trim(), f[1].trim(), f[2].trim(), f[3].trim(),
                price, firstDay ? price : Double.parseDouble(f[5].trim()), Long.parseLong(f[6].trim()),
                Long.parseLong(f[7].trim()), firstDay);
    }

    double change() {
        return price - previousClose;
    }

    double percent() {
        return change() / previousClose * 100;
    }
}
