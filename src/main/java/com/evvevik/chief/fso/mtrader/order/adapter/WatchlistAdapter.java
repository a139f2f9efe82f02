/*
 * Turns a list of product ids into watchlist rows. Prices, volume and change come from caches
 * filled by updateProduct and from DataCache ticks. updateProduct stores each incoming
 * SummaryHandler, works out a change pair into changeCache and calls notifyDataSetChanged, and
 * getView then reads both caches to fill the row. The updating flag makes updateProduct return
 * false at once while it is set. The row count comes from itemCount, so setProductIds must be
 * called before rows appear.
 */
package com.evvevik.chief.fso.mtrader.order.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import com.evvevik.chief.fso.mtrader.common.activity.BaseActivity;
import com.evvevik.chief.fso.mtrader.common.custom.view.TriangleView;
import com.evvevik.chief.fso.mtrader.listeners.NotificationListener;
import com.evvevik.chief.fso.mtrader.language.SymbolNameResolver;
import com.evvevik.chief.fso.mtrader.language.WatchlistManager;
import com.evvevik.chief.fso.mtrader.util.NumberFormatter;
import com.evvevik.top.chief.fso.mtrader.activity.R;

import app.market.cache.DataCache;
import app.margin.TradeRecord;
import app.feed.update.SummaryHandler;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Adapter for the watchlist rows
 */
public class WatchlistAdapter extends BaseAdapter {
    private BaseActivity activity = null;
    private DisplayMetrics displayMetrics = null;
    private LayoutInflater inflater = null;
    private ConcurrentHashMap<String, String> textCache = null;
    /**
     * Latest SummaryHandler per product id. A row shows prices only when it has an entry here and
     * ProductManager also knows the product.
     */
    private ConcurrentHashMap<String, SummaryHandler> productCache = null;
    /**
     * Keyed by product id, it holds the array from updateProduct. Index 0 is shown through the
     * price formatter and picks the arrow and colour by its sign, and index 1 is shown as a
     * percentage.
     */
    private ConcurrentHashMap<String, BigDecimal[]> changeCache = null;
    /**
     * Keyed by row position, not product id. Nothing here removes entries, so each position queues
     * the change animation at most once for the adapter's life.
     */
    private ConcurrentHashMap<Integer, Boolean> layerTypeSet = null;
    /**
     * Product id to whether its delete overlay is showing, where a missing entry means hidden. It
     * is cleared whenever a row is bound in edit mode.
     */
    public ConcurrentHashMap<String, Boolean> revealedMap = null;
    //The data is kept here
    public ArrayList<String> productIds = null;
    /**
     * Set only by setProductIds and zeroed by clearData. getCount returns it instead of
     * productIds.size(), so clearData empties the list while the ids stay.
     */
    private int itemCount;

    /**
     * Shared by every row bind and reset with setLength(0) before each percent label is built.
     */
    private StringBuffer pctBuffer = null;

    /**
     * Used as a try-lock. updateProduct only proceeds when it can flip this from false to true,
     * and it resets it at the end.
     */
    public final AtomicBoolean updating = new AtomicBoolean();

    /**
     * showDelete decides whether getView sets delete-overlay visibility from revealedMap.
     */
    public WatchlistAdapter(BaseActivity activity, boolean showDelete) {
        displayMetrics = activity.getResources().getDisplayMetrics();
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        pctBuffer = new StringBuffer();
        textCache = new ConcurrentHashMap<>();
        productCache = new ConcurrentHashMap<>();
        changeCache = new ConcurrentHashMap<>();
        layerTypeSet = new ConcurrentHashMap<>();
        revealedMap = new ConcurrentHashMap<>();
        productIds = new ArrayList<>();

        this.activity = activity;
        this.showDelete = showDelete;
    }

    @Override
    public int getCount() {
        return itemCount;
    }

    @Override
    public Object getItem(int position) {
        // Returns null only for an empty list. Otherwise position must be within productIds.
        return productIds.size() > 0 ? productIds.get(position) : null;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    /** A viewHolder that keeps reference to UI element in the row view */
    public class ViewHolder {
        TradeRecord quote;

        RelativeLayout rowLayout;
        RelativeLayout reorderLayout;
        RelativeLayout changeLayout;
        RelativeLayout deleteLayout;
        TextView changeText;
        TextView pctChangeText;
        TextView productIdText;
        TextView productNameText;
        TextView lastPriceText;
        TextView volumeText;
        Button deleteButton;

        TriangleView arrowView;

        public ViewHolder(View view) {
            rowLayout = (RelativeLayout) view.findViewById(R.id.layout_watchlist_row);
            reorderLayout = (RelativeLayout) view.findViewById(R.id.ll_reorder);
            changeLayout = (RelativeLayout) view.findViewById(R.id.layout_chg);
            changeText = (TextView) view.findViewById(R.id.tv_chg);
            pctChangeText = (TextView) view.findViewById(R.id.tv_pct_chg);
            productIdText = (TextView) view.findViewById(R.id.tv_product_id);
            productNameText = (TextView) view.findViewById(R.id.tv_product_name);
            lastPriceText = (TextView) view.findViewById(R.id.tv_last_price);
            volumeText = (TextView) view.findViewById(R.id.tv_volume);
            deleteLayout = (RelativeLayout) view.findViewById(R.id.layout_delete_watchlist_row);
            deleteButton = (Button) view.findViewById(R.id.btn_delete);
        }
    }

    public boolean showDelete = false;
    private NotificationListener deleteListener = null;

    public void setDeleteListener(NotificationListener listener) {
        deleteListener = listener;
    }

    /** Call this after finish update */
    public void releaseUpdateLock() {
        updating.set(false);
    }

    /** Toggles edit mode: shows the reorder icon and hides the delete overlays while enabled */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list by reference, but itemCount is taken from its size now. Later
     * additions to that list do not show until this is called again.
     */
    public synchronized void setProductIds(ArrayList<String> productIds){
        this.productIds = productIds;
        this.itemCount = productIds.size();
        this.notifyDataSetChanged();
    }

    private boolean editMode = false;

    /**
     * Clear data
     */
    public void clearData() {
        // productCache, layerTypeSet, revealedMap and productIds are left as they are, so prices
        // reappear as soon as the count is restored.
        textCache.clear();
        changeCache.clear();
        itemCount = 0;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = null;

        // Inflate a row layout and a viewHolder if there is no old view to recycle or in edit mode
        if (convertView == null || editMode) {
            view = inflater.inflate(R.layout.layout_row_watchlist, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            // We've just avoided calling findViewById() on resource everytime
            // Just use the viewHolder
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        final ViewHolder holderRef = holder;

        String productId = productIds.get(position);

        if (!editMode) {
            if (showDelete) {
                // The null check comes first because unboxing a missing Boolean would throw.
                if (revealedMap.get(productId) != null && revealedMap.get(productId)) {
                    holder.deleteLayout.setVisibility(View.VISIBLE);
                    holder.deleteLayout.setAlpha(0.9f);
                } else {
                    holder.deleteLayout.setVisibility(View.GONE);
                }
            }

            // Tapping the overlay hides it again by marking the id false and rebinding.
            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    revealedMap.put(productIds.get(position), false);
                    notifyDataSetChanged();
                }
            });

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Remove the product once the delete animation has had time to run
                    holderRef.rowLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String productId = view.getTag().toString();
                            try {
                                WatchlistManager.getInstance().removeSymbol(productId);
                                deleteListener.onMessage(productId);
                            } catch (Exception e) {
                            }
                            holderRef.deleteLayout.setVisibility(View.GONE);
                            revealedMap.put(productId, false);
                        }
                    }, 500);

                    //Proceed delete animation
                    AnimatorSet animatorSet = new AnimatorSet();
                    // The row flips to 180° in 200 ms, then slides left by the full screen width
                    // in 300 ms (for example to -1080 px on a 1080 px wide screen). Four
                    // zero-length steps then restore alpha 1, rotationX 0 and translationX 0, and
                    // set the overlay's alpha to 0.
                    ArrayList<Animator> list = new ArrayList<>();
                    ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(holderRef.rowLayout, "rotationX", 0f, 180f);
                    rotateAnimator.setDuration(200);

                    list.add(rotateAnimator);
                    ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(holderRef.rowLayout, "translationX",
                            0, -displayMetrics.widthPixels);
                    translateAnimator.setDuration(300);

                    list.add(translateAnimator);
                    ObjectAnimator fadeAnimatorShow = ObjectAnimator.ofFloat(holderRef.rowLayout, "alpha", 1f);
                    fadeAnimatorShow.setDuration(0);

                    list.add(fadeAnimatorShow);
                    ObjectAnimator fadeAnimatorHide = ObjectAnimator.ofFloat(holderRef.rowLayout, "rotationX", 180f, 0f);
                    fadeAnimatorHide.setDuration(0);

                    list.add(fadeAnimatorHide);
                    ObjectAnimator fadeAnimatorHideEnd = ObjectAnimator.ofFloat(holderRef.rowLayout, "translationX", -displayMetrics.widthPixels, 0);
                    fadeAnimatorHideEnd.setDuration(0);

                    list.add(fadeAnimatorHideEnd);
                    ObjectAnimator fadeAnimatorHideFinally = ObjectAnimator.ofFloat(holderRef.deleteLayout, "alpha", 0f);
                    fadeAnimatorHideFinally.setDuration(0);

                    list.add(fadeAnimatorHideFinally);
                    Animator[] s = new Animator[list.size()];
                    list.toArray(s);
                    animatorSet.playSequentially(s);
                    animatorSet.start();
                }
            });
        }

        TriangleView arrowView = (TriangleView) view.findViewById(R.id.v_arrow);
        // 10 dp converted to pixels. At a density of 2.0 this gives 20 px for each side of the
        // arrow.
        int width = (int) android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 10, displayMetrics);
        int height = (int) android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 10, displayMetrics);
        holder.arrowView = arrowView;
        arrowView.setSize(width, height);
        arrowView.setColor(Color.WHITE);

        // Tags the row with its product id so code outside getView can read which product it
        // shows.
        holder.rowLayout.setTag(R.string.tag_id_watchlist_item_key, productId);

        // The delete handler reads the id back from this tag rather than from the captured
        // position.
        holder.deleteButton.setTag(productId);

        // Entering edit mode drops every revealed delete overlay.
        if (editMode) {
            holder.reorderLayout.setVisibility(View.VISIBLE);
            revealedMap.clear();
        } else {
            holder.reorderLayout.setVisibility(View.GONE);
        }

        if (null != productId) {
            holder.quote = DataCache.getInstance().getTickById(productId);

            boolean priceExist = null != holder.quote;

            // Records whether DataCache has a tick for this product, as a row tag for code outside
            // getView.
            holder.rowLayout.setTag(R.string.tag_id_product_exist, priceExist);

            holder.productIdText.setText(productId);
            String productName = SymbolNameResolver.getInstance().getName(productId);
            // If setting the name throws, the name is blanked instead.
            try {
                holder.productNameText.setText(productName);
            } catch (Exception ignored) {
                holder.productNameText.setText("");
            }

            SummaryHandler product = productCache.get(productId);
            // Prices show only when both an update in productCache and a DataCache tick exist.
            // Otherwise the placeholder branch below runs.
            if (product != null && holder.quote != null) {

                // Set a value to make the animation happen only once per entry
                if (null == layerTypeSet.get(position)) {
                    layerTypeSet.put(position, true);
                    holder.changeLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                    // The hardware layer is set before posting. ChangeAnimRunnable's listener sets
                    // it back to none when the animation starts.
                    holder.changeLayout.post(new ChangeAnimRunnable((holder), position));
                }


                // A missing or empty volume string shows "-" instead of a parsed number.
                if (product.getVolume() != null && !product.getVolume().isEmpty()) {

                    BigDecimal volume = NumberFormatter.parseDecimal(product.getVolume());

                    holder.volumeText.setText(NumberFormatter.formatInteger(volume, true));
                } else {
                    holder.volumeText.setText("-");
                }

                // The quote is passed along with the raw last price. A null result shows "-".
                String currentPrice = NumberFormatter.formatPriceForDisplay(activity, holder.quote, product.getLastPrice(),
                        false, false, true);

                if (currentPrice != null) {
                    holder.lastPriceText.setText(currentPrice);
                } else {
                    holder.lastPriceText.setText("-");
                }

                if (changeCache.containsKey(productId)) {
                    BigDecimal[] change = changeCache.get(productId);

                    holder.changeText.setText(NumberFormatter.formatPriceForDisplay(activity, holder.quote,
                            change[0].toPlainString(), false, true, true));

                    //shallow clearance
                    pctBuffer.setLength(0);

                    // A plus sign is added only for a strictly positive value. For example, 1.5
                    // becomes "+" followed by the two-digit formatted value and "%".
                    if (change[1].floatValue() > 0) {
                        pctBuffer.append("+");
                    }

                    pctBuffer.append(NumberFormatter.formatWithDigits(change[1], 2, true));

                    holder.pctChangeText.setText(String.format("%s%%", pctBuffer.toString()));

                    //Set arrow accordinly
                    if (change[0].floatValue() > 0) {
                        arrowView.setDirection((byte) 0);
                        arrowView.setVisibility(View.VISIBLE);
                        holder.changeLayout.setBackgroundResource(R.drawable.bg_chg_green);
                    } else if (change[0].floatValue() < 0) {
                        arrowView.setDirection((byte) 1);
                        arrowView.setVisibility(View.VISIBLE);
                        holder.changeLayout.setBackgroundResource(R.drawable.bg_chg_red);
                    } else {
                        arrowView.setVisibility(View.INVISIBLE);
                        holder.changeLayout.setBackgroundResource(R.drawable.bg_chg_grey);
                    }
                } else {
                    // A product with no change entry yet shows zero change on grey.
                    holder.changeText.setText("0");
                    holder.pctChangeText.setText(String.format("%s%%", NumberFormatter.formatWithDigits(BigDecimal.ZERO, 2, true)));
                    arrowView.setVisibility(View.INVISIBLE);
                    holder.changeLayout.setBackgroundResource(R.drawable.bg_chg_grey);
                }

            } else {
                // A product with no cached update or no tick gets empty price and volume and zero
                // change on grey.
                holder.lastPriceText.setText("");
                holder.volumeText.setText("");
                holder.changeText.setText("0");
                holder.pctChangeText.setText(String.format("%s%%", NumberFormatter.formatWithDigits(BigDecimal.ZERO, 2, true)));
                arrowView.setVisibility(View.INVISIBLE);
                holder.changeLayout.setBackgroundResource(R.drawable.bg_chg_grey);
            }
        } else {
            // Same placeholder as above, for a null product id.
            holder.lastPriceText.setText("");
            holder.volumeText.setText("");
            holder.changeText.setText("0");
            holder.pctChangeText.setText(String.format("%s%%", NumberFormatter.formatWithDigits(BigDecimal.ZERO, 2, true)));
            arrowView.setVisibility(View.INVISIBLE);
            holder.changeLayout.setBackgroundResource(R.drawable.bg_chg_grey);
        }

        return view;
    }

    /**
     * The result is true when the product is new, or when its last price differs from the cached
     * one. When the last price is equal, the volume is compared instead. An exception during
     * comparison, such as a null price, gives false. If updating is already set, nothing is stored
     * and false is returned.
     */
    public synchronized boolean updateProduct(SummaryHandler product) {
        boolean changed = false;

        if (updating.compareAndSet(false, true)) {
            String productId = product.getSymbol();

            try {
                if (productCache.containsKey(productId)) {
                    if (productCache.containsKey(productId) &&
                            !productCache.get(productId).getLastPrice().equals(product.getLastPrice())) {
                        changed = true;
                    } else if (!productCache.get(productId).getVolume().equals(product.getVolume())) {
                        changed = true;
                    }
                } else {
                    changed = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                changed = false;
            }

            try {
                // Price and previous close go through formatValue and then parseDecimal before
                // being passed to c_2.a. A null result or any exception keeps the previous
                // changeCache entry.
                TradeRecord quote = DataCache.getInstance().getTickById(product.getSymbol());
                String lastPrice = NumberFormatter.formatValue(activity, quote, product.getLastPrice(), false);
                String previousClose = NumberFormatter.formatValue(activity, quote, product.getPrevClosePrice(), false);

                BigDecimal[] results = androidx.core.app.c_2.a(NumberFormatter.parseDecimal(lastPrice),
                        NumberFormatter.parseDecimal(previousClose));

                if (results != null) {
                    changeCache.put(productId, results);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The cache is replaced only after the comparison, so the comparison above sees the
            // previous update.
            productCache.put(productId, product);

            // Every update that gets past the lock notifies the list, even when changed is false.
            this.notifyDataSetChanged();
            this.updating.set(false);
        }

        return changed;
    }


}
