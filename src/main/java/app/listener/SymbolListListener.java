package app.listener;

import java.util.ArrayList;

/**
 * Symbols arrive through onSymbolsReceived; onComplete2 is a separate end signal.
 */
public interface SymbolListListener {
    void onSymbolsReceived(ArrayList<String> symbols);

    void onComplete2();
}
