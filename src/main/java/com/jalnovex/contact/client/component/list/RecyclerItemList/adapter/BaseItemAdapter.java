/*
 * Holds the data behind a sectioned item list whose adapter position 0 is a banner: a flat item
 * list, an optional category list and banner images. setData, addData, insertData, editData and
 * removeItemAt change the items and send the matching RecyclerView notifications, with item index
 * i drawn at position i+1. When categories are set, makeCategoryItems copies each item into its
 * categories, section 0 shows no rows and section s lists category s-1. Subclasses create and fill
 * the views; this class only fires load-more when the last item binds.
 */
package com.jalnovex.contact.client.component.list.RecyclerItemList.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.jalnovex.contact.client.R;
import com.jalnovex.contact.client.component.list.RecyclerItemList.model.CategoriesResponse;
import com.jalnovex.contact.client.component.list.RecyclerItemList.model.Category;
import com.jalnovex.contact.client.component.list.RecyclerItemList.model.Item;
import com.jalnovex.contact.client.component.list.RecyclerItemList.model.ItemsResponse;
import com.jalnovex.contact.client.component.list.common.model.Banner;
import com.jalnovex.contact.client.component.list.common.model.Image;
import com.jalnovex.contact.client.component.list.common.model.OnClickMethods;

import java.util.ArrayList;
import java.util.List;

import org.fenmevex.moml.framework.pub.core.MOMLUIObject;

public class BaseItemAdapter  extends SectionedRecyclerViewAdapter<RecyclerView.ViewHolder> {

    OnClickMethods onClickMethods;
    public ItemsResponse mItemData;
    public CategoriesResponse mCategoryData;
    public Banner bannerData;
    Context context;

    MOMLUIObject uiObj;

    /**
     * Largest cell size seen so far; ItemAdapter_v1 raises these after each item row is laid out,
     * and nothing here lowers them.
     */
    public int cellWidth = 0;
    public int cellHeight = 0;

    public String bgColor = "#ffffff";
    /**
     * ARGB string passed to Color.parseColor for the short touch highlight in ItemAdapter_v1.
     */
    public String selectedColor = "#aac0c0c0";
    /**
     * Inserted between each item's image address and the thumbnail query in ItemAdapter_v1; empty
     * adds nothing.
     */
    public String imageSize = "";

    public OnLoadMoreListener loadMoreListener;

    public int mTopMargin;
    public Animation mFadeInAnimation;

    public BaseItemAdapter(Context _context, MOMLUIObject uiObj, OnClickMethods onClickMethods) {
        this.uiObj = uiObj;
        this.onClickMethods = onClickMethods;
        this.context = _context;
        this.mItemData = null;
        this.bannerData = null;
        this.mCategoryData = null;
        mFadeInAnimation = AnimationUtils.loadAnimation(_context, R.anim.fadein);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int section, int relativePosition, int absolutePosition) {
        //More data. Call on load more interface call back.
        if (absolutePosition == mItemData.getItems().size() - 1 && loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int section, int position) {
    }

    @Override
    public int getSectionCount() {
        // Without categories everything is one section; with them there is one extra leading
        // section, so TOP, one named category and the none category give 4 sections.
        return mCategoryData == null ? 1 : mCategoryData.size()+1;
    }

    @Override
    public int getItemCount(int section) {
        if (mItemData == null) {
            return 0;
        }
        if (mCategoryData == null) {
            return mItemData.size();
        } else {
            // Section 0 carries only the header row when categories exist, and a category whose
            // visible flag is false shows no rows.
            if (section == 0) {
                return 0;
            } else {
                Category cat = mCategoryData.getCategory(section-1);
                return cat.visible ? cat.getItemSize() : 0;
            }
        }
    }


    public void setData(List<Item> _items) {
        if (mItemData == null) {
            mItemData = new ItemsResponse();
        }
        mItemData.setItems(_items);
        if (mCategoryData != null) {
            makeCategoryItems();
        }
        notifyDataSetChanged();
    }


    /**
     * Needs at least one loaded item; returns the last item's created stamp as a string.
     */
    public String getLastItemCreatedStamp() {
        return String.valueOf(mItemData.getItems().get(mItemData.getItems().size() -1).getCreatedStamp());
    }

    public void setBannerIndex(final int idx) {
    }

    public void setBannerData(List<Image> _images, String bannerDatasource, String bannerJson) {
        if (bannerData == null) {
            bannerData = new Banner();
        }
        bannerData.setImages(_images);
        bannerData.setBannerImagesString(bannerDatasource);
        bannerData.setJsonString(bannerJson);
        notifyItemChanged(0, 0);
    }


    public void setCategoryData(List<Category> _categories) {
        if (mCategoryData == null) {
            mCategoryData = new CategoriesResponse();
        }else{
            mCategoryData.removeAll();
        }
        // Rebuilt on each call as TOP, then the given categories in order, then the none category,
        // e.g. [A, B] becomes [TOP, A, B, none]; a null list leaves just TOP and none.
        ArrayList<Category> categories = new ArrayList<Category>();
        categories.add(new Category("TOP"));
        if(_categories!=null) {
            categories.addAll(_categories);
        }
        mCategoryData.setCategories(categories);
        mCategoryData.getCategories().add(new Category(context.getString(R.string.none_category)));
        if (mItemData != null) {
            makeCategoryItems();
        }
        notifyDataSetChanged();
    }

    /**
     * TOP at index 0 collects items whose priority equals "0" ignoring case; every other category
     * collects items whose category name matches exactly, and items with a null or empty category
     * go to the none category, so one item can appear in TOP and in one named category.
     */
    private void makeCategoryItems() {
        for (int i = 0; i < mCategoryData.size(); i++) {
            Category cat = mCategoryData.getCategory(i);
            cat.clearItems();
            for (int j = 0; j < mItemData.size(); j++) {
                if (i == 0) {
                    if (mItemData.getItem(j).getPriority().equalsIgnoreCase("0")) {
                        cat.addItem(mItemData.getItem(j));
                    }
                } else {
                    String itemCategory = mItemData.getItem(j).getCategory()==null ? "" : mItemData.getItem(j).getCategory();
                    if(itemCategory.isEmpty() && cat.getCategory().equals(context.getString(R.string.none_category))){
                        cat.addItem(mItemData.getItem(j));
                    }else if (cat.getCategory().equals(itemCategory)) {
                        cat.addItem(mItemData.getItem(j));
                    }
                }
            }
        }
        //Remove empty category
        for(int i=1; i<mCategoryData.size(); i++){
            if(mCategoryData.getCategory(i).getItemSize() == 0){
                mCategoryData.removeCategory(i);
                i--;
            }
        }

    }


    public void addData(List<Item> _items) {
        // Read before appending: with 10 items and 5 new ones, rows 11 to 15 are inserted.
        int refreshStartIndex = mItemData == null ? 0 : mItemData.getItems().size();
        if (mItemData == null) {
            mItemData = new ItemsResponse();
        }
        mItemData.addItem(_items);
        if (mCategoryData != null) {   // a page with categories is sorted into its sections again
            // An empty page with categories changes nothing and sends no notification.
            if (!_items.isEmpty()) setData(mItemData.getItems());
            return;
        }
        refreshStartIndex+=1;   //0 is banner
        notifyItemRangeInserted(refreshStartIndex, _items.size());
    }

    public void insertData(int idx, List<Item> _items) {
        // insertStartIndex advances with i so the new items keep their order: idx 2 with [a, b]
        // puts a at 2 and b at 3.
        for (int i = 0, insertStartIndex=idx; i < _items.size(); i++,insertStartIndex++) {
            mItemData.getItems().add(insertStartIndex, _items.get(i));
        }
        notifyItemRangeInserted(1, _items.size()); //0 is banner
        notifyDataSetChanged();
    }


    public void editData(int idx, Item _item) {
        mItemData.getItems().set(idx, _item);
        notifyItemChanged(idx+1); //0 is banner
    }


    public void removeItemAt(int position) {
        mItemData.removeItem(position);
        notifyItemRemoved(position+1); //+1 is banner
        // rebind every row below, so their captured positions follow the removal
        notifyItemRangeChanged(position+1, getItemCount() - position - 1);
    }

    /**
     * Empties the items but keeps the containers and categories; no notification is sent, so the
     * caller must refresh the view.
     */
    public void removeAll(){
        if (mItemData != null) {
            mItemData.removeAll();
        }
    }

    /**
     * Drops items and categories entirely, so getItemCount returns 0 and the next setData or
     * setCategoryData builds new containers; like removeAll it sends no notification.
     */
    public void removeAllItems() {
        if (mItemData != null) {
            mItemData.removeAll();
        }
        mItemData = null;

        if (mCategoryData != null) {
            mCategoryData.removeAll();
        }
        mCategoryData = null;

    }


}
