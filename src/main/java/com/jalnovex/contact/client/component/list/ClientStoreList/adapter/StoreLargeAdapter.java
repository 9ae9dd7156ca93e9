/*
 * Binds store rows into the large card layout and sends taps back to the script side through
 * MOMLHelper.runFunction. It reuses the base adapter's store list, load-more trigger and display
 * settings, and adds row highlighting, icon loading, text fields, a star or description line, and
 * run and detail buttons. Each listener is rebuilt on every bind and captures that bind's store
 * and position. The mode fields showCategoryOrAddress and showStarOrDescription must be set before
 * the first bind, since they are read without a null check.
 */
package com.jalnovex.contact.client.component.list.ClientStoreList.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.jalnovex.contact.client.R;
import com.jalnovex.contact.client.component.Util;
import com.jalnovex.contact.client.component.list.common.RoundedTransformation;
import com.jalnovex.contact.client.component.list.common.model.OnClickMethods;
import com.jalnovex.contact.client.component.list.common.model.Store;

import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;

/**
 * Large size store adapter class
 */
public class StoreLargeAdapter extends BaseStoreAdapter {

    /**
     * Constructor large adapter
     *
     * @param _context Context object
     * @param uiObj    MOMLUIObject instance
     */
    public StoreLargeAdapter(Context _context, MOMLUIObject uiObj, OnClickMethods onClickMethods) {
        // The base constructor starts the adapter with an empty store list, so getItemCount is 0
        // until setData or addData is called.
        super(_context, uiObj, onClickMethods);
    }

    /**
     * Called when RecyclerView needs a new ViewHolder of the given type to represent an item.
     *
     * @param parent   The ViewGroup into which the new View will be added after it is bound to
     *                 an adapter position.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder that holds a View of the given view type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder vh = null;
        // The base getItemViewType always returns 1, so this branch is the one taken; any other
        // type would return a null holder.
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.client_large_stores, parent, false);
            vh = new StoreViewHolder(v);
        }
        return vh;
    }

    /**
     * Called by RecyclerView to display the data at the specified position.
     *
     * @param holder   The ViewHolder which should be updated to represent the contents of the
     *                 item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The base bind calls loadMoreListener.onLoadMore when this is the last store, so the next
        // page is requested as the final row appears.
        super.onBindViewHolder(holder, position);
        // Read before the holder check so the listeners below can capture this exact store.
        final Store item = mData.getStores().get(position);
        if (holder instanceof StoreViewHolder) {
            View.OnTouchListener itemTouch = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the press-down event tints the row; a Handler made on the touch thread
                    // clears the tint 200 ms later, whether or not the finger has lifted.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ((StoreViewHolder) holder).mLayout.setBackgroundColor(Color.parseColor("#80f4c7cd"));
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Clear the highlight after 200 ms
                                ((StoreViewHolder) holder).mLayout.setBackgroundColor(Color.parseColor("#00000000"));
                            }
                        }, 200);
                    }
                    // Returning false leaves the event unconsumed, so the click and long-click
                    // listeners on the same layout still fire.
                    return false;
                }
            };
            View.OnClickListener itemClick = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    String storeId;
                    // The id sent to the script prefers storeId, then externalStoreId, then an
                    // empty string; for example, a store with no storeId but external id "E7"
                    // sends "E7".
                    if (item.getStoreId() == null) {
                        if (item.getExternalStoreId() == null) {
                            storeId = "";
                        } else {
                            storeId = item.getExternalStoreId();
                        }
                    } else {
                        storeId = item.getStoreId();
                    }
                    // The script receives the bound position, the chosen id and the store as JSON,
                    // and the function name comes from onClickMethods.
                    MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onListItemClick, position, storeId, item.toJson());
                }
            };
            View.OnLongClickListener itemLongClick = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    String storeId;
                    if (item.getStoreId() == null) {
                        if (item.getExternalStoreId() == null) {
                            storeId = "";
                        } else {
                            storeId = item.getExternalStoreId();
                        }
                    } else {
                        storeId = item.getStoreId();
                    }
                    MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onListItemLongClick, position, storeId, item.toJson());
                    // Returning true consumes the long press, so a normal click is not also
                    // delivered when the finger lifts.
                    return true;
                }
            };
            ((StoreViewHolder) holder).mLayout.setOnTouchListener(itemTouch);
            ((StoreViewHolder) holder).mLayout.setOnClickListener(itemClick);
            ((StoreViewHolder) holder).mLayout.setOnLongClickListener(itemLongClick);

            // The icon loads only when a non-empty URL is present; the thumbnail suffix is
            // appended to it, and the image is scaled to 150 by 150 and rounded with the adapter's
            // border fields.
            if (item.getStoreIconImage() != null && !item.getStoreIconImage().isEmpty()) {
                Picasso.with(context)
                        .load(item.getStoreIconImage() + "&tnail=y")
                        .resize(150, 150)
                        .placeholder(R.drawable.clear_bg)
                        .transform(new RoundedTransformation(borderRadius, borderWidth, borderColor))
                        .centerInside()
                        .into(((StoreViewHolder) holder).mDefaultimage);
                // Logs the list id, the row position and the border radius for each icon load.
                Log.d("D/MOML", uiObj.getIdName() + "  [" + position + "]  " + borderRadius);
            } else {
                // A recycled row drops the previous store's icon and its pending load.
                Picasso.with(context).cancelRequest(((StoreViewHolder) holder).mDefaultimage);
                ((StoreViewHolder) holder).mDefaultimage.setImageDrawable(null);
            }

            ((StoreViewHolder) holder).mStoreName.setText(Util.decodeUrlQuery(item.getStoreName()));
            // Any value other than "address", in any case, shows the category name instead.
            if (showCategoryOrAddress.equalsIgnoreCase("address")) {
                ((StoreViewHolder) holder).mCategory.setText(Util.decodeUrlQuery(item.getAddress()).trim());
            } else {
                // The category is stringified, escaped for a single-quoted script literal and
                // looked up by the root script; the script URL-encodes the name, and it is decoded
                // here for display.
                String category = uiObj.runScript(
                        "string.encode(function.root.getCategoryName('" + Util.encodeFunctionScriptString(String.valueOf(item.getCategory())) + "'), 'urlQuery')"
                );
                ((StoreViewHolder) holder).mCategory.setText(Util.decodeUrlQuery(category));
            }
            // Both branches set visibility explicitly, so a recycled row does not keep the star or
            // description state of the store it showed before.
            if (showStarOrDescription.equalsIgnoreCase("description")) {
                ((StoreViewHolder) holder).mStarImage.setVisibility(View.GONE);
                ((StoreViewHolder) holder).mStar.setVisibility(View.GONE);
                ((StoreViewHolder) holder).mDescription.setVisibility(View.VISIBLE);
                ((StoreViewHolder) holder).mDescription.setText(Util.decodeUrlQuery(item.getDescription()).trim());
            } else {
                ((StoreViewHolder) holder).mDescription.setVisibility(View.GONE);
                ((StoreViewHolder) holder).mStarImage.setVisibility(View.VISIBLE);
                ((StoreViewHolder) holder).mStar.setVisibility(View.VISIBLE);
                // A missing estimate shows the empty rating image.
                if (item.getEstimate() == null) {
                    ((StoreViewHolder) holder).mStarImage.setImageResource(R.drawable.star_0);
                } else {
                    // Each image covers half a point: below 0.5 gives star_0, exactly 0.5 gives
                    // star_1, and each later step takes values up to its bound, so "3.2" passes
                    // 3.0, stops at 3.5 and shows star_7. A value above 5.0 matches no branch and
                    // leaves the image unchanged. A non-numeric estimate makes Float.parseFloat
                    // throw.
                    if (Float.parseFloat(item.getEstimate()) < 0.5) {
                        ((StoreViewHolder) holder).mStarImage.setImageResource(R.drawable.star_0);
                    } else if (Float.parseFloat(item.getEstimate()) <= 0.5) {
                        ((StoreViewHolder) holder).mStarImage.setImageResource(R.drawable.star_1);
                    } else if (Float.parseFloat(item.getEstimate()) <= 1.0) {
                        ((StoreViewHolder) holder).mStarImage.setImageResource(R.drawable.star_2);
                    } else if (Float.parseFloat(item.getEstimate()) <= 1.5) {
                        ((StoreViewHolder) holder).mStarImage.setImageResource(R.drawable.star_3);
                    } else if (Float.parseFloat(item.getEstimate()) <= 2.0) {
                        ((StoreViewHolder) holder).mStarImage.setImageResource(R.drawable.star_4);
                    } else if (Float.parseFloat(item.getEstimate()) <= 2.5) {
                        ((StoreViewHolder) holder).mStarImage.setImageResource(R.drawable.star_5);
                    } else if (Float.parseFloat(item.getEstimate()) <= 3.0) {
                        ((StoreViewHolder) holder).mStarImage.setImageResource(R.drawable.star_6);
                    } else if (Float.parseFloat(item.getEstimate()) <= 3.5) {
                        ((StoreViewHolder) holder).mStarImage.setImageResource(R.drawable.star_7);
                    } else if (Float.parseFloat(item.getEstimate()) <= 4.0) {
                        ((StoreViewHolder) holder).mStarImage.setImageResource(R.drawable.star_8);
                    } else if (Float.parseFloat(item.getEstimate()) <= 4.5) {
                        ((StoreViewHolder) holder).mStarImage.setImageResource(R.drawable.star_9);
                    } else if (Float.parseFloat(item.getEstimate()) <= 5.0) {
                        ((StoreViewHolder) holder).mStarImage.setImageResource(R.drawable.star_10);
                    }
                }
            }

            View.OnClickListener runClick = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Unlike the row click, only storeId is used here, with no external-id
                    // fallback.
                    String storeId = "";
                    if (item.getStoreId() != null) {
                        storeId = item.getStoreId();
                    }
                    MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onRun, position, storeId, item.toJson());
                }
            };
            // The run button is shown only for stores with a storeId, and its label is fetched
            // from the script resource lookup on every bind.
            if (item.getStoreId() != null) {
                ((StoreViewHolder) holder).runBtn.setVisibility(View.VISIBLE);
                ((StoreViewHolder) holder).runBtn.setText(uiObj.runScript("res.str('app_move')"));
                ((StoreViewHolder) holder).runBtn.setOnClickListener(runClick);
            } else {
                ((StoreViewHolder) holder).runBtn.setVisibility(View.GONE);
            }

            View.OnClickListener detailClick = new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The detail callback gets only the position and the store JSON, with no id
                    // argument.
                    MOMLHelper.runFunction(uiObj, "function." + onClickMethods.onDetail, position, item.toJson());
                }
            };
            ((StoreViewHolder) holder).btnDetail.setText(uiObj.runScript("res.str('app_detail')"));
            ((StoreViewHolder) holder).btnDetail.setOnClickListener(detailClick);
        }
    }
}
