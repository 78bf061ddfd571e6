/*
 * Shows two video lists behind a pair of tab buttons: every video with its rent and purchase coin
 * prices, and the user's purchased videos. Each list is loaded by DataLoader and cached in allList
 * or purchaseList. Tab clicks and pull-to-refresh go through sendRequest, whose reply reaches
 * handler tagged with the list it was for, and parseData then replaces that list and notifies its
 * adapter. On the purchased tab an Edit button swaps the pull list for a DragSortListView that
 * shares purListAdapter. Drops reorder purchaseList in place, and pressing Done after a reorder
 * posts the new order to the server.
 */
package jp.valnovel.android.hsb.fragment.videoplayer;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.Valnovel_Test_P2;
import jp.valnovel.android.hsb.activity.BaseActivity;
import jp.valnovel.android.hsb.dto.VideoPlayerPurchaseTrack;
import jp.valnovel.android.hsb.dto.VideoPlayerTrack;
import jp.valnovel.android.hsb.fragment.BaseFragment;
import jp.valnovel.android.hsb.net.ResponseListener;
import jp.valnovel.android.hsb.response.Response;
import jp.valnovel.android.hsb.response.VideoPlayerPurchaseResponse;
import jp.valnovel.android.hsb.response.VideoPlayerTopResponse;
import jp.valnovel.android.hsb.util.DataLoader;
import jp.valnovel.android.hsb.util.GsonUtils;
import jp.valnovel.android.hsb.util.HSBSoundPool;
import jp.valnovel.android.hsb.util.MATHelper;
import jp.valnovel.android.hsb.util.MATLog;
import jp.valnovel.android.hsb.util.ThemeHelper;
import jp.valnovel.android.hsb.view.DTextView;
import jp.valnovel.android.hsb.view.MyRemoteImageView;
import jp.valnovel.android.ia.R;

/**
 * isAllList, isCanEditMode and sortMyVideo together hold the screen state: which tab is shown,
 * whether the drag list is in front, and whether the purchased list has an unsent reorder.
 */
@SuppressLint("HandlerLeak")
public class VideoPlayerFragment extends BaseFragment
{
    private PullToRefreshListView pullView;

    BaseActivity mActivity = null;

    View mContextView = null;

    ListView mVideoList = null;

    List<VideoPlayerTrack> allList = new ArrayList<VideoPlayerTrack>();

    List<VideoPlayerPurchaseTrack> purchaseList = new ArrayList<VideoPlayerPurchaseTrack>();

    LayoutInflater mLayoutInflater = null;

    DTextView mTvAllEvent = null;

    DTextView mTvPurchase = null;

    DTextView mTvEdit = null;

    boolean isCanEditMode = false;

    VideoListAdapter mListAdapter = null;

    VideoPurListAdapter purListAdapter = null;

    /**
     * GradientDrawable.setCornerRadii reads four x,y pairs for top-left, top-right, bottom-right
     * and bottom-left, so this rounds only the right corners by 10 for the purchase tab, and
     * cornersLeft rounds only the left ones for the all-events tab, making the two buttons read as
     * one segmented control.
     */
    float[] cornersRight = new float[] { 0, 0, 10, 10, 10, 10, 0, 0 };

    float[] cornersLeft = new float[] { 10, 10, 0, 0, 0, 0, 10, 10 };

    /**
     * True while the all-events tab is shown; it picks the refresh URL and makes both tab handlers
     * ignore a click on the tab already shown.
     */
    private boolean isAllList = false;

    /**
     * When true, the next switch to the purchase tab fetches again even with a cached list; the
     * flag is cleared once the request is sent, not when it returns.
     */
    private boolean refreshMyVideo = false;

    /**
     * Set by a drop that actually moves a row; Done posts the new order only while it is set.
     */
    private boolean sortMyVideo = false;

    public int dragStartMode = DragSortController.ON_DOWN;

    public boolean removeEnabled = true;

    public int removeMode = DragSortController.CLICK_REMOVE;

    public boolean sortEnabled = false;

    public boolean dragEnabled = false;

    /**
     * Static, so the last chosen tab outlives this view and this fragment instance; onCreate
     * resets it so each new fragment opens on all events.
     */
    private static boolean allEventTabSelected = false;

    private DragSortListView mDslv;

    private DragSortController mController;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mActivity = (BaseActivity) getActivity();
        title_res_id = R.string.videoplayer_top_title;
        allEventTabSelected = true;
    }

    /**
     * Receives every DataLoader reply via sendRequest. The refresh indicator is stopped on any
     * reply, failed or not, while parseData runs only for a success with a non-empty body; arg1
     * carries the list the request was for.
     */
    private Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            pullView.onRefreshComplete();
            if (msg.what == MATConfig.MSG_SUCCESS && msg.obj != null && !MATHelper.isEmpty(msg.obj.toString()))
            {
                parseData(msg.obj.toString(), msg.arg1 == 1);
            }
        }

    };

    private View.OnClickListener clickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // Every button in the tab bar plays the push sound, even a tab that is already
            // selected and so does nothing else.
            HSBSoundPool.INSTANCE.play(HSBSoundPool.SOUND_OF_PUSH_NOMOAL);
            switch (v.getId())
            {
                case R.id.tv_btn_all_event:
                    onAllEventClicked();
                    // The static choice is saved after the tab handler runs, so init reselects
                    // this tab when the view is built again.
                    allEventTabSelected = true;
                    break;
                case R.id.tv_btn_purchase:
                    onPurchaseClicked();
                    allEventTabSelected = false;
                    break;
                case R.id.tv_btn_edit:
                    onEditClicked();
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mLayoutInflater = LayoutInflater.from(mActivity);
        // Both adapters inflate their rows through mLayoutInflater, so it has to be set before
        // either list draws.
        mContextView = mLayoutInflater.inflate(R.layout.videoplayer_fragment_layout, null, false);
        init();
        return mContextView;
    }

    private void init()
    {
        mContextView.findViewById(R.id.head_menu_2_layout).setBackgroundColor(ThemeHelper.getInstance().getMenuBgColor());
        mListAdapter = new VideoListAdapter();
        purListAdapter = new VideoPurListAdapter();

        mDslv = (DragSortListView) mContextView.findViewById(R.id.videoplayer_edit_list);
        // The drag list and the purchase tab of the pull list share purListAdapter, so a reorder
        // made by a drop shows in both.
        mDslv.setAdapter(purListAdapter);
        mDslv.setDropListener(onDrop);

        // Sorting starts disabled because sortEnabled is false; onEditClicked turns sorting and
        // dragging on only while edit mode is active.
        mController = buildController(mDslv);
        mDslv.setFloatViewManager(mController);
        mDslv.setOnTouchListener(mController);
        mDslv.setDragEnabled(dragEnabled);

        pullView = (PullToRefreshListView) mContextView.findViewById(R.id.videoplayer_list);
        pullView.setMode(PullToRefreshBase.Mode.BOTH);
        // A pull at either end reloads the shown tab's list; handler then ends the refresh.
        pullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                sendRequest(isAllList ? MATConfig.VIDEOPLAYER_TOP : MATConfig.VIDEOPLAYER_PURCHASE, getUserTokenInfo());
            }
        });
        mVideoList = pullView.getRefreshableView();
        mVideoList.setAdapter(mListAdapter);
        mVideoList.setOnItemClickListener(itemClickListener);

        mTvAllEvent = (DTextView) mContextView.findViewById(R.id.tv_btn_all_event);
        mTvPurchase = (DTextView) mContextView.findViewById(R.id.tv_btn_purchase);
        mTvEdit = (DTextView) mContextView.findViewById(R.id.tv_btn_edit);

        // border of edit btn
        GradientDrawable gdEdit = new GradientDrawable();
        // An alpha of 00 makes the fill transparent, so only the themed stroke and text mark the
        // Edit button.
        gdEdit.setColor(Color.parseColor("#00ffffff"));
        gdEdit.setCornerRadius(10);
        gdEdit.setStroke((int) mActivity.getResources().getDimension(R.dimen.button_border_stroke_width), ThemeHelper.getInstance().getThemeColor());
        mTvEdit.setBackgroundDrawable(gdEdit);
        mTvEdit.setTextColor(ThemeHelper.getInstance().getThemeColor());

        mTvAllEvent.setOnClickListener(clickListener);
        mTvPurchase.setOnClickListener(clickListener);
        mTvEdit.setOnClickListener(clickListener);

        // performClick goes through clickListener, so the selected tab gets its sound, styling and
        // data load as if tapped. isAllList is set to the other tab first, so a view recreated
        // from the back stack is set up for its tab too.
        isAllList = !allEventTabSelected;
        if (allEventTabSelected)
        {
            mTvAllEvent.performClick();
        } else
        {
            mTvPurchase.performClick();
        }

    }

    /**
     * params goes to DataLoader as its single argument, and the load runs on
     * BaseActivity.threadPool.
     */
    private void sendRequest(String url, String params)
    {
        // Each reply is marked with the list that it was asked for (arg1 1: all events).
        final int forAllList = url.equals(MATConfig.VIDEOPLAYER_TOP) ? 1 : 0;
        DataLoader dataLoader = new DataLoader(mActivity, url, new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // The wrapper calls handler.handleMessage directly instead of posting, so tagging
                // and parsing happen in one call. Example: a refresh on the purchase tab sends
                // VIDEOPLAYER_PURCHASE, so arg1 is 0 and parseData reads a
                // VideoPlayerPurchaseResponse.
                msg.arg1 = forAllList;
                handler.handleMessage(msg);
            }
        });
        dataLoader.executeOnExecutor(BaseActivity.threadPool, new String[] { params });
    }

    private void onAllEventClicked()
    {
        // Only acts when switching from the purchase tab; it also leaves edit mode and clears
        // sortMyVideo, so a reorder not yet confirmed with Done is not posted.
        if (!isAllList)
        {
            isCanEditMode = false;
            mTvEdit.setText("Edit");
            mTvEdit.setVisibility(View.INVISIBLE);
            mDslv.setVisibility(View.GONE);
            mVideoList.setVisibility(View.VISIBLE);
            sortMyVideo = false;

            // getDimension returns pixels as a float; the cast truncates to whole pixels for
            // setStroke.
            int strokeWidth = (int) mActivity.getResources().getDimension(R.dimen.button_border_stroke_width);

            GradientDrawable gdAllEvent = new GradientDrawable();
            // The selected tab is filled with the theme color and uses the menu text color, while
            // the other tab gets a transparent fill and theme-colored text, the reverse of
            // onPurchaseClicked.
            gdAllEvent.setColor(ThemeHelper.getInstance().getThemeColor());
            gdAllEvent.setCornerRadii(cornersLeft);
            gdAllEvent.setStroke(strokeWidth, ThemeHelper.getInstance().getThemeColor());

            mTvAllEvent.setBackgroundDrawable(gdAllEvent);
            mTvAllEvent.setTextColor(ThemeHelper.getInstance().getMenuTextColor());

            GradientDrawable gdPurchase = new GradientDrawable();
            gdPurchase.setColor(Color.parseColor("#00ffffff"));
            gdPurchase.setCornerRadii(cornersRight);
            gdPurchase.setStroke(strokeWidth, ThemeHelper.getInstance().getThemeColor());
            mTvPurchase.setBackgroundDrawable(gdPurchase);
            mTvPurchase.setTextColor(ThemeHelper.getInstance().getThemeColor());

            isAllList = true;
            // Swapping the adapter back makes the pull list show allList again instead of the
            // purchases.
            mVideoList.setAdapter(mListAdapter);

            // The list is fetched only the first time; afterwards the cached rows are redrawn, and
            // pull-to-refresh is the way to reload.
            if (allList.isEmpty())
            {
                sendRequest(MATConfig.VIDEOPLAYER_TOP, this.getUserTokenInfo());
            } else
            {
                mListAdapter.notifyDataSetChanged();
            }
        }
    }

    private void onPurchaseClicked()
    {
        // Only acts when switching from all events; edit mode is already off here because
        // onAllEventClicked turned it off, so only the Edit button needs showing.
        if (isAllList)
        {
            mTvEdit.setVisibility(View.VISIBLE);

            int strokeWidth = (int) mActivity.getResources().getDimension(R.dimen.button_border_stroke_width);

            GradientDrawable gdAllEvent = new GradientDrawable();
            gdAllEvent.setColor(Color.parseColor("#00ffffff"));
            gdAllEvent.setCornerRadii(cornersLeft);
            gdAllEvent.setStroke(strokeWidth, ThemeHelper.getInstance().getThemeColor());
            mTvAllEvent.setBackgroundDrawable(gdAllEvent);
            mTvAllEvent.setTextColor(ThemeHelper.getInstance().getThemeColor());

            GradientDrawable gdPurchase = new GradientDrawable();

            gdPurchase.setColor(ThemeHelper.getInstance().getThemeColor());
            gdPurchase.setCornerRadii(cornersRight);
            gdPurchase.setStroke(strokeWidth, ThemeHelper.getInstance().getThemeColor());
            mTvPurchase.setBackgroundDrawable(gdPurchase);
            mTvPurchase.setTextColor(ThemeHelper.getInstance().getMenuTextColor());

            isAllList = false;
            mVideoList.setAdapter(purListAdapter);
            // Fetches when nothing is cached or refreshMyVideo asks for it; otherwise only redraws
            // the cached purchases.
            if (purchaseList.isEmpty() || refreshMyVideo)
            {
                sendRequest(MATConfig.VIDEOPLAYER_PURCHASE, this.getUserTokenInfo());
                refreshMyVideo = false;
            } else
            {
                purListAdapter.notifyDataSetChanged();
            }
        }
    }

    private void onEditClicked()
    {

        // Pressing Done hides the drag list, shows the pull list again and, if a drop moved a row,
        // sends the current purchaseList order to the server.
        if (isCanEditMode)
        {
            isCanEditMode = false;
            mTvEdit.setText("Edit");
            mDslv.setDragEnabled(false);
            mController.setSortEnabled(false);
            mDslv.setVisibility(View.GONE);
            if (sortMyVideo)
            {
                fillOrderbyList();
                sortMyVideoList(getSortString());
            }
            mVideoList.setVisibility(View.VISIBLE);
        } else
        {
            // Entering edit mode clears sortMyVideo, so only drops made during this session lead
            // to a post on Done.
            isCanEditMode = true;
            mTvEdit.setText("Done");
            mDslv.setDragEnabled(true);
            mController.setSortEnabled(true);
            mDslv.setVisibility(View.VISIBLE);
            mVideoList.setVisibility(View.GONE);
            sortMyVideo = false;
        }

        // Invalidating rebinds every row, so getView swaps purchase buttons and drag handle for
        // the new isCanEditMode.
        purListAdapter.notifyDataSetInvalidated();
    }

    private void parseData(String serverData, boolean forAllList)
    {
        if (serverData != null)
        {
            MATLog.d("tag", serverData);
            // The list that the request was for decides which response type is parsed, whichever
            // tab is selected when the reply comes.
            if (forAllList)
            {
                VideoPlayerTopResponse res = GsonUtils.string2Obj(serverData, VideoPlayerTopResponse.class);
                // Only status 0200 replaces the list; a null result or any other status leaves the
                // cached rows as they were.
                if (res != null && res.getStatus() != null && res.getStatus().equals("0200"))
                {
                    // Clearing before addAll makes each reply replace the list instead of
                    // appending, so repeated refreshes don't duplicate rows.
                    allList.clear();
                    allList.addAll(res.getVideo_list());
                    mListAdapter.notifyDataSetChanged();
                }
            } else
            {
                VideoPlayerPurchaseResponse res = GsonUtils.string2Obj(serverData, VideoPlayerPurchaseResponse.class);
                if (res != null && res.getStatus() != null && res.getStatus().equals("0200"))
                {
                    purchaseList.clear();
                    purchaseList.addAll(res.getVideo_list());
                    purListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private class VideoListAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return allList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return allList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Row ids are just positions, so they change whenever the list is reordered or
            // reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            VideoPlayerTopHolder holder = null;
            // Rows are recycled: a view is inflated and its children cached in the tag only when
            // the ListView passes none; otherwise the cached holder is rebound to the new
            // position.
            if (convertView == null)
            {
                holder = new VideoPlayerTopHolder();
                convertView = mLayoutInflater.inflate(R.layout.video_player_item_layout, null, false);

                holder.videoItemImage = (MyRemoteImageView) convertView.findViewById(R.id.videoplayer_img);
                holder.title = (DTextView) convertView.findViewById(R.id.videoplayer_top_title);
                holder.rent_coin = (DTextView) convertView.findViewById(R.id.videoplayer_rent);
                holder.purchase_coin = (DTextView) convertView.findViewById(R.id.videoplayer_buy);

                convertView.setTag(holder);
            } else
            {
                holder = (VideoPlayerTopHolder) convertView.getTag();
            }

            VideoPlayerTrack track = allList.get(position);
            holder.videoItemImage.setImageUrl(track.getImage_url());
            holder.videoItemImage.start();
            holder.title.setText(track.getTitle());
            // String concatenation turns each coin value into its decimal text before it is handed
            // to setText.
            holder.rent_coin.setText(track.getRentCoin() + "");
            holder.purchase_coin.setText(track.getPurchaseCoin() + "");

            return convertView;
        }
    }

    class VideoPlayerTopHolder
    {
        MyRemoteImageView videoItemImage;

        DTextView title;

        DTextView rent_coin;

        DTextView purchase_coin;
    }

    class VideoPurHolder
    {
        MyRemoteImageView videoItemImage;

        DTextView title;

        LinearLayout purchaseBtns;

        ImageView dragBtn;
    }

    /**
     * Backs both the purchase tab of the pull list and the drag list; insert and remove change
     * purchaseList directly and leave notifying to the caller.
     */
    private class VideoPurListAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return purchaseList.size();
        }

        public void insert(VideoPlayerPurchaseTrack item, int to)
        {
            purchaseList.add(to, item);
        }

        public void remove(VideoPlayerPurchaseTrack item)
        {
            // List.remove(Object) drops the first element equal to item, not an element at a
            // position.
            purchaseList.remove(item);
        }

        @Override
        public VideoPlayerPurchaseTrack getItem(int position)
        {
            return purchaseList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            VideoPurHolder holder = null;
            if (convertView == null)
            {
                holder = new VideoPurHolder();
                // Uses the same row layout as the all-events list; rent and buy texts are not set
                // here, only the whole button group is shown or hidden.
                convertView = mLayoutInflater.inflate(R.layout.video_player_item_layout, null, false);
                holder.videoItemImage = (MyRemoteImageView) convertView.findViewById(R.id.videoplayer_img);
                holder.title = (DTextView) convertView.findViewById(R.id.videoplayer_top_title);
                holder.dragBtn = (ImageView) convertView.findViewById(R.id.item_drag_icon);
                holder.purchaseBtns = (LinearLayout) convertView.findViewById(R.id.videoplayer_btn);
                convertView.setTag(holder);
            } else
            {
                holder = (VideoPurHolder) convertView.getTag();
            }

            // The drag handle replaces the purchase buttons only in edit mode on the purchase tab;
            // every other state shows the buttons.
            if (isCanEditMode && !isAllList)
            {
                holder.purchaseBtns.setVisibility(View.INVISIBLE);
                holder.dragBtn.setVisibility(View.VISIBLE);

            } else
            {
                holder.purchaseBtns.setVisibility(View.VISIBLE);
                holder.dragBtn.setVisibility(View.GONE);

            }

            VideoPlayerPurchaseTrack track = purchaseList.get(position);
            holder.videoItemImage.setImageUrl(track.getImage_url());
            holder.videoItemImage.start();
            holder.title.setText(track.getTitle());

            return convertView;
        }
    }

    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener()
    {
        @Override
        public void drop(int from, int to)
        {
            // Moves a row by removing it and reinserting it at the drop index. Example: rows
            // A,B,C,D with from 0 and to 2 become B,C,D and then B,C,A,D; a drop where from equals
            // to changes nothing and leaves sortMyVideo alone.
            if (from != to)
            {
                sortMyVideo = true;
                VideoPlayerPurchaseTrack item = purListAdapter.getItem(from);
                purListAdapter.remove(item);
                purListAdapter.insert(item, to);
                purListAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Ties the drag handle and click-remove views to the row layout by id; sortEnabled,
     * removeEnabled, dragStartMode and removeMode are read once here, so later changes to those
     * fields don't reach this controller.
     */
    public DragSortController buildController(DragSortListView dslv)
    {
        // defaults are
        // dragStartMode = onDown
        // removeMode = clickRemove
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.item_drag_icon);
        controller.setClickRemoveId(R.id.item_delete_icon);
        controller.setRemoveEnabled(removeEnabled);
        controller.setSortEnabled(sortEnabled);
        controller.setDragInitMode(dragStartMode);
        controller.setRemoveMode(removeMode);
        return controller;
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Tapping a row in either tab only pauses the music player; nothing else is opened
            // from here.
            pauseMusicPlayer();
        }
    };

    /**
     * Holds the order_by values sent with the sort; after fillOrderbyList, index i simply holds i.
     */
    private ArrayList<Integer> orderbyList = new ArrayList<Integer>();

    private void fillOrderbyList()
    {
        // On an empty list the previous contents are kept; getSortString then loops zero times, so
        // it never reads them.
        if (!purchaseList.isEmpty())
        {
            orderbyList.clear();
            int size = purchaseList.size();
            for (int i = 0; i < size; i++)
            {
                orderbyList.add(i);
            }
        }
    }

    private ArrayList<SortItem> sortItems = new ArrayList<VideoPlayerFragment.SortItem>();

    /**
     * Pairs each row's current position in purchaseList with its video id, so fillOrderbyList must
     * run first to give every row an entry. Example: after moving A to the end of A,B,C, the
     * entries are B with order_by 0, C with 1 and A with 2.
     */
    private String getSortString()
    {
        // Cleared first so that repeated calls build a fresh payload rather than appending to the
        // last one.
        sortItems.clear();
        int size = purchaseList.size();
        for (int i = 0; i < size; i++)
        {
            SortItem item = new SortItem();
            VideoPlayerPurchaseTrack track = purchaseList.get(i);
            item.order_by = orderbyList.get(i);
            item.video_id = track.getVideo_id();
            sortItems.add(item);
        }
        MATLog.d(Valnovel_Test_P2.TAG, "+++" + GsonUtils.obj2String(sortItems));
        return GsonUtils.obj2String(sortItems);
    }

    private void sortMyVideoList(String sort)
    {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("sort", sort);
        // The JSON string goes under the key sort to video/sort_user_video_list, and the reply
        // reaches SortResponseHandler.
        activity.postData(new SortResponseHandler(), "video/sort_user_video_list", map, true);
    }

    /**
     * One entry of the sort payload: a row's position and that row's video id.
     */
    class SortItem
    {
        public int order_by;

        public int video_id;
    }

    private class SortResponseHandler implements ResponseListener
    {
        @Override
        public void onResponse(String result)
        {
            Response response = GsonUtils.string2Obj(result, Response.class);
            // Only status 0200 clears sortMyVideo; otherwise it stays set until edit mode is next
            // entered, which clears it, so a failed post is sent again only after a new drop.
            if (response != null && "0200".equals(response.getStatus()))
            {
                sortMyVideo = false;
                purListAdapter.notifyDataSetChanged();
            }
        }
    }

}
