/*
 * Holds one shared ReferenceData map and a set of AssetObserver callbacks. loadAsset opens a
 * bundled asset on the calling thread, parses it with ErrorInfoParser on an AsyncTask background
 * thread, and then calls onLoaded on each observer from onPostExecute. refresh instead starts a
 * plain thread that runs a RateFetcher over an ErrorQueryRequest's XML, and notifyObservers sends
 * onChange to each observer.
 */
package app.api.response;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import app.observer.AssetObserver;
import app.trade.request.ErrorQueryRequest;
import app.market.feed.xml.ErrorInfoParser;
import app.margin.ReferenceData;
import app.feed.stream.RateFetcher;
import app.util.ClassInfoFormatter;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Set;

import org.xml.sax.InputSource;

public class AssetConfig {
    private final static AssetConfig instance = new AssetConfig();
    private HashMap<String, ReferenceData> map;
    private Set<AssetObserver> observers;

    private AssetConfig() {
        this.map = new HashMap<>();
        this.observers = ClassInfoFormatter.createSet();
    }

    public final static AssetConfig getInstance() {
        return instance;
    }


    public void addObserver(AssetObserver observer) {
        this.observers.add(observer);
    }

    public void removeObserver(AssetObserver observer) {
        this.observers.remove(observer);
    }

    public void refresh() {
        // Start request.
        Thread th = new Thread(new RateFetcher((new ErrorQueryRequest()).toXml()));
        th.start();
    }

    public void notifyObservers() {
        // Notify all the listeners.
        for (AssetObserver observer : this.observers) {
            observer.onChange();
        }
    }

    /**
     * Returns the live map; no code in this class puts entries into it.
     */
    public HashMap<String, ReferenceData> getMap() {
        return this.map;
    }

    public void loadAsset(Context context, String filename) throws IOException {
        AssetManager assetManager = context.getResources().getAssets();
        // The asset is opened before the task starts, so a missing file raises IOException to the
        // caller and no task runs.
        new AssetLoadTask().execute(new InputStream[]{assetManager.open(filename)});
    }

    private class AssetLoadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            InputStream[] sources = (InputStream[]) objects;
            InputSource is = new InputSource(sources[0]);
            ErrorInfoParser handler = new ErrorInfoParser(is);
            // Parsing runs off the main thread; doInBackground returns true whenever parse
            // returns, so the result passed on carries no failure signal.
            handler.parse();
            return true;
        }

        @Override
        protected void onPostExecute(Object o) {
            Boolean res = (Boolean) o;
            // Notify all the listeners.
            for (AssetObserver observer : AssetConfig.this.observers) {
                // onPostExecute runs on the main thread after doInBackground has finished, so
                // observers are told about the load only once parsing is done.
                observer.onLoaded();
            }
        }
    }
}
