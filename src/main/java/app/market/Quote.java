/*
 * Plain holder for a symbol and label pair plus a settable position with no getter. The
 * no-argument constructor leaves them null, null and 0.
 */
package app.market;

public class Quote {
    int position;
    String symbol, label;

    public Quote() {
    }
    public Quote(String symbol, String label) {
        this.symbol = symbol;
        this.label = label;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getLabel() {
        return label;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
