/*
 * Holds the feed list shared by the RecyclerView adapters and sends the matching change
 * notifications when rows are replaced, appended, inserted, edited or removed. Binding a row scans
 * the feed's comment for video links once. YouTube ids become thumbnail URLs built straight from a
 * configured pattern, while Vimeo thumbnails are fetched asynchronously through the application's
 * Volley queue, after which the row is refreshed. Binding the last row also asks the load-more
 * listener for the next page. FeedAdapter overrides view creation and the item count, and calls
 * this bind before filling its own views.
 */
package com.jalnovex.contact.client.component.list.RecyclerFeedList.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalnovex.contact.client.JalnovexApplication;
import com.jalnovex.contact.client.component.Util;
import com.jalnovex.contact.client.component.list.RecyclerFeedList.model.Feed;
import com.jalnovex.contact.client.component.list.RecyclerFeedList.model.FeedsResponse;
import com.jalnovex.contact.client.component.list.RecyclerFeedList.model.VimeoInfo;
import com.jalnovex.contact.client.component.list.common.model.OnClickMethods;

import java.util.List;

import org.fenmevex.moml.framework.pub.core.MOMLUIObject;

/**
 * Adapter for creating views of items shown in the list
 */
public class BaseFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public int rowCount;
    MOMLUIObject uiObj;
    Context context;
    OnClickMethods onClickMethods;

    /**
     * Each pattern is a prefix and a suffix joined by '|', with the video id placed between them;
     * a pattern without that separator stops the bind at the first video link.
     */
    private String youtubePattern = "";
    private String vimeoPattern = "";
    /**
     * When set, it is called each time the last row is bound, which lets scrolling to the end
     * request more feeds.
     */
    public OnLoadMoreListener loadMoreListener;
    public FeedsResponse mFeedData;
    public int mTopMargin;

    /**
     * mFeedData stays null until the first setData or addData call, which creates it lazily.
     */
    public BaseFeedAdapter(Context _context, MOMLUIObject _uiObj, OnClickMethods _onClickMethods){
        uiObj = _uiObj;
        onClickMethods = _onClickMethods;
        context = _context;
        mFeedData = null;
    }

    public void setVideoThumbnailPattern(String _youtubePattern, String _vimeoPattern){
        youtubePattern = _youtubePattern;
        vimeoPattern = _vimeoPattern;
    }

    public void setData(List<Feed> _feeds){
        if(mFeedData == null){
            mFeedData = new FeedsResponse();
        }
        mFeedData.setFeeds(_feeds);
        notifyDataSetChanged();
    }

    public void addData(List<Feed> _feeds){
        if(mFeedData == null){
            mFeedData = new FeedsResponse();
        }
        // The old size is read before appending so that the inserted range starts at the first new
        // row: with 10 feeds and 5 added, rows 10 to 14 are announced.
        int refreshStartIndex = mFeedData.getFeeds().size();
        mFeedData.addFeed(_feeds);
        notifyItemRangeInserted(refreshStartIndex, _feeds.size());
    }
    public void insertData(int idx, List<Feed> _feeds){
        // The feeds go in consecutively from idx, so idx 3 with two feeds puts them at 3 and 4.
        // This needs mFeedData to exist already, because insertData does not create it.
        for(int i=0, j=idx; i<_feeds.size(); i++, j++ ){
            mFeedData.getFeeds().add(j, _feeds.get(i));
        }
        notifyItemRangeInserted(0, _feeds.size());
        notifyDataSetChanged();
    }

    public void editData(int idx, Feed _feed){
        mFeedData.getFeeds().set(idx, _feed);
        notifyItemChanged(idx);
    }

    public void removeItemAt(int position){
        mFeedData.removeFeed(position);
        notifyItemRemoved(position);
        // Every row below moved up one, so all of them are rebound with their new positions.
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    /**
     * This requires at least one feed; on an empty list get(-1) throws IndexOutOfBoundsException.
     */
    public String getLastFeedCreatedStamp(){
        return mFeedData.getFeeds().get(mFeedData.getFeeds().size()-1).getCreatedStamp();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Feed feed = mFeedData.getFeeds().get(position);

        // The flag is set before scanning so that each feed is scanned only once, and later
        // rebinds add no duplicate photos or repeated Vimeo requests.
        if(!feed.videoPhotoAdded){
            feed.videoPhotoAdded = true;
            List<String> urls = Util.UrlHtml(feed.getComment());

            if(urls != null){
                for(String url : urls){
                    String vid = Util.getVideoId(url);

                    if(vid != null){
                        // The first character of the id marks the source, and substring(1) drops
                        // it. With pattern "P|S" and id "Yabc", the thumbnail URL is "PabcS".
                        if(vid.startsWith("Y")){
                            String urlSetting[] = youtubePattern.split("\\|");
                            // Returning here ends the whole bind: later URLs are not scanned, the
                            // load-more check is skipped, and because the flag is already set the
                            // scan is not retried.
                            if(urlSetting.length < 2)return;

                            String imgUrl = urlSetting[0]+vid.substring(1)+ urlSetting[1];

                            feed.addPhoto(imgUrl, url);
                        }else{
                            String urlSetting[] = vimeoPattern.split("\\|");
                            if(urlSetting.length < 2)return;

                            String vimeoUrl = urlSetting[0]+vid.substring(1)+ urlSetting[1];

                            StringRequest vimeoReq = new StringRequest(Request.Method.GET, vimeoUrl,
                                new Response.Listener<String>(){
                                    @Override
                                    public void onResponse(String res) {
                                        Log.i("MOML" , res);
                                        GsonBuilder gsonBuilder = new GsonBuilder();
                                        Gson gson = gsonBuilder.create();
                                        // The response is parsed as a JSON array, and only the
                                        // first entry's large thumbnail is used.
                                        VimeoInfo infos[] = gson.fromJson( res,VimeoInfo[].class);
                                        if(infos.length > 0){
                                            feed.addPhoto(infos[0].getThumbnail_large(), url);
                                            // This rebinds the row at the position captured when
                                            // the request was made, so the added photo appears;
                                            // the flag prevents another scan.
                                            notifyItemChanged(position);
                                        }
                                    }
                                },
                                new Response.ErrorListener(){
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        error.printStackTrace();
                                    }
                                }
                            );
                            // The request is tagged with the id plus "vimeo", so it can be
                            // cancelled through the queue by that tag.
                            JalnovexApplication.getRequestQueue().add(vimeoReq).setTag(vid+"vimeo");
                        }
                    }
                }
            }
        }

        if(position == mFeedData.getFeeds().size()-1 && loadMoreListener != null){
            loadMoreListener.onLoadMore();
        }
    }

    @Override
    public int getItemCount() {
        return 0;
    }

}
