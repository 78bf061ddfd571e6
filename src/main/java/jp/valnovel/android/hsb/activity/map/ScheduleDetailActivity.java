/*
 * Shows one artist schedule entry and lets the user add it to their list, share it, or open its
 * ticket sellers. The activity parses the "scheduleId" extra and installs ScheduleDetailFragment,
 * which reads that id from its enclosing activity. The fragment starts one DataLoader for the
 * detail request and another for the add request. Both report to the same handler, and the is_add
 * flag, set just before the add request, decides whether a reply goes to bindData or parseData.
 * bindData fills the views, sets the add-button state and fills the params map that both share
 * channels later send.
 */
package jp.valnovel.android.hsb.activity.map;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.LinkedHashMap;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.Valnovel_Test_P2;
import jp.valnovel.android.hsb.Messageable;
import jp.valnovel.android.hsb.activity.BackBaseActivity;
import jp.valnovel.android.hsb.activity.BaseActivity;
import jp.valnovel.android.hsb.fragment.BaseFragment;
import jp.valnovel.android.hsb.util.DataLoader;
import jp.valnovel.android.hsb.util.DateFormatUtil;
import jp.valnovel.android.hsb.util.HSBSoundPool;
import jp.valnovel.android.hsb.util.MATHelper;
import jp.valnovel.android.hsb.util.MATLog;
import jp.valnovel.android.hsb.util.MyTwitter;
import jp.valnovel.android.hsb.view.DTextView;
import jp.valnovel.android.hsb.view.MyRemoteImageView;
import jp.valnovel.android.hsb.view.SharePopupWindow;
import jp.valnovel.android.hsb.view.ShareView;
import jp.valnovel.android.ia.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleDetailActivity extends BackBaseActivity {

    private Fragment mFragment;
    /**
     * Stays -1 when the intent has no "scheduleId" extra, and that value is still sent as the id
     * in every request.
     */
    private int mScheduleId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText(getString(R.string.schedule_detail_title));
        String id = getIntent().getStringExtra("scheduleId");
        if(id!=null){
            // The extra arrives as a string, so "42" becomes 42 here; TicketActivity later
            // receives it as an int extra.
            mScheduleId = Integer.parseInt(id);
        }
        if (mFragment==null){
            // The fragment is an inner class, so it reads mScheduleId from this activity rather
            // than from fragment arguments.
            mFragment = new ScheduleDetailFragment();
        }
        replaceContent(R.id.back_container, mFragment);
    }

    public class ScheduleDetailFragment extends BaseFragment {

        private BaseActivity mActivity = null;
        private View mContextView = null;
        private ImageView addFavIv = null;

        private MyRemoteImageView mScheduleCover = null;
        private DTextView mScheduleTitle = null;
        private DTextView mScheduleDetail = null;
        private DTextView mSchedulePlace = null;
        private DTextView mScheduleDate = null;

        /**
         * Mirrors the server's can_add_schedule value; 1 allows the add request, and 0 blocks it
         * even if the button is clicked.
         */
        private int addFavFlag = 0;
        /**
         * Routes replies on the shared handler: false means the next reply is schedule detail, and
         * true means it is the add result.
         */
        private boolean is_add = false;
        /**
         * Kept so that clicks can check whether an add request is still running.
         */
        private DataLoader addLoader;
        private ImageView iv_share;
        private ImageView iv_ticket;

        /**
         * Share payload with the keys name, caption, description and picture, filled by bindData
         * and passed whole to either share channel.
         */
        private LinkedHashMap<String, String> params;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mActivity = (BaseActivity) getActivity();
            params = new LinkedHashMap<String, String>();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Releases the cover's image loading when the view is torn down; onCreateView builds a
            // new one.
            mScheduleCover.clean();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            mContextView = LayoutInflater.from(mActivity).inflate(
                    R.layout.schedule_detail_fragment_layout, null, false);

            init();

            // Reset before each detail request so the reply is bound as detail even if an earlier
            // add set the flag.
            is_add = false;
            DataLoader detailLoader = new DataLoader(mActivity, MATConfig.SCHEDULE_DETAIL, handler);
            // With id 42 the query becomes the token string followed by "&artist_schedule_id=42".
            detailLoader.execute(new String[]{String.format("%s&artist_schedule_id=%d", getUserTokenInfo(), mScheduleId)});
            return mContextView;
        }

        /*
         * init component
         */
        private void init(){
            mScheduleCover = (MyRemoteImageView) mContextView.findViewById(R.id.iv_schedule_cover);
            mScheduleCover.setScaleType(ImageView.ScaleType.MATRIX);

            mScheduleTitle = (DTextView) mContextView.findViewById(R.id.tv_title);

            mScheduleDetail = (DTextView) mContextView.findViewById(R.id.tv_content);
            mScheduleDetail.setMovementMethod(LinkMovementMethod.getInstance());

            mSchedulePlace = (DTextView) mContextView.findViewById(R.id.tv_place);

            mScheduleDate = (DTextView) mContextView.findViewById(R.id.tv_date);

            iv_share = (ImageView) mContextView.findViewById(R.id.iv_schedule_share);

            addFavIv = (ImageView) mContextView.findViewById(R.id.iv_schedule_add_favorite);
            addFavIv.setOnClickListener(clickListener);
            // Starts disabled, so the button cannot be used until the detail reply sets
            // addFavFlag.
            unEnableAddFav();

            iv_ticket = (ImageView) mContextView.findViewById(R.id.iv_schedule_ticket_peatix);
            iv_ticket.setOnClickListener(clickListener);
        }

        private void unEnableAddFav(){
            // ImageView.setAlpha(int) takes 0 to 255, so 100 draws the icon at about 39 percent
            // opacity.
            addFavIv.setAlpha(100);
            addFavIv.setEnabled(false);
        }

        private void enableAddFav(){
            addFavIv.setAlpha(255);
            addFavIv.setEnabled(true);
        }

        private void bindData(String json){
            if(json!=null){
                try {
                    // Any missing key makes getString or getInt throw, which skips all binding
                    // after that point.
                    JSONObject result = new JSONObject(json);
                    String image = result.getString("image");

                    // An empty image hides the cover entirely rather than leaving a blank frame.
                    if(image==null || TextUtils.isEmpty(image)){
                        mScheduleCover.setVisibility(View.GONE);
                    }else{
                        mScheduleCover.setVisibility(View.VISIBLE);
                        mScheduleCover.setImageUrl(image);
                        mScheduleCover.start();
                    }

                    mScheduleTitle.setText(result.getString("title"));
                    mScheduleDetail.setText(Html.fromHtml(result.getString("detail")));

                    // Reformats the server timestamp from dashed year-month-day with seconds to a
                    // slash-separated date with hours and minutes only.
                    String showDate = DateFormatUtil.StringPattern(result.getString("show_at"), "yyyy-MM-dd HH:mm:ss",
                            "yyyy/MM/dd HH:mm");
                    mScheduleDate.setText(showDate);

                    // A place of "Hall" is shown as "@Hall".
                    mSchedulePlace.setText("@"+result.getString("place"));

                    addFavFlag = result.getInt("can_add_schedule");
                    if(addFavFlag==0){
                        unEnableAddFav();
                    }else{
                        enableAddFav();
                    }
                    // The share listener is attached only here, so only a schedule with share_flag
                    // 1 gets a responding share button, and params is filled later in this same
                    // call.
                    if(result.getInt("share_flag") == 1){
                    	iv_share.setVisibility(View.VISIBLE);
                    	iv_share.setOnClickListener(clickListener);
                    }
                    int ticket = result.getInt("ticket");
					if (ticket == 0) {
						iv_ticket.setVisibility(View.GONE);
					} else {
						iv_ticket.setVisibility(View.VISIBLE);
					}
					
                    // Logs the same values that the following lines store in params.
                    MATLog.d(Valnovel_Test_P2.TAG,"MyFacebook.FB_NAME = "+result.getString("title"));
                    MATLog.d(Valnovel_Test_P2.TAG,"MyFacebook.FB_CAPTION = "+result.getString("artist_name"));
                    MATLog.d(Valnovel_Test_P2.TAG,"MyFacebook.FB_DESCRIPTION = "+result.getString("place")+"\n"+showDate+"\n");
                    MATLog.d(Valnovel_Test_P2.TAG,"MyFacebook.FB_PICTURE = "+(image!=null&&image.trim().length()>0?image:result.getString("artist_image")));
                    
					params.put("name", result.getString("title"));
					params.put("caption", result.getString("artist_name"));
					params.put("description", result.getString("place")+"\n"+showDate);
					// Falls back to artist_image when image is null, empty or only whitespace.
					params.put("picture", image!=null&&image.trim().length()>0?image:result.getString("artist_image"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        /**
         * Created on the thread that builds the fragment, so replies and posted runnables run
         * there; it receives both detail and add replies.
         */
        private Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MATConfig.MSG_SUCCESS:
                    // Null or empty replies are dropped, which leaves the views and flags
                    // unchanged.
                    if(msg.obj!=null && !MATHelper.isEmpty(msg.obj.toString())){
                        if(!is_add){
                            bindData(msg.obj.toString());
                        }else{
                            parseData(msg.obj.toString());
                        }
                    }
                    break;
                default:
                    break;
                }
            }
        };

        private View.OnClickListener clickListener = new View.OnClickListener() {

            @SuppressWarnings("deprecation")
			@Override
            public void onClick(View v) {
                // Every click plays the press sound, including clicks on the share and ticket
                // buttons.
                HSBSoundPool.INSTANCE.play(HSBSoundPool.SOUND_OF_PUSH_NOMOAL);
                switch (v.getId()) {
                case R.id.iv_schedule_add_favorite:
                    // Checked in addition to the disabled state, so only a schedule the server
                    // marked addable (flag 1) sends the request, and not while one is still out.
                    if(addFavFlag == 1 && (addLoader == null || addLoader.getStatus() == AsyncTask.Status.FINISHED)){
                        addScheduleToFavorite();
                    }
                    break;
                case R.id.iv_schedule_share:
                    SharePopupWindow.showSharePopup(v, new ShareView(activity, new Messageable() {						
						@Override
						public void sendMessage(int message) {
							// History is recorded as a schedule share before either channel runs, whatever
							// the chosen message is.
							shareHistory(MATConfig.SHARE_SCHEDULE, mScheduleId);
							switch (message) {
							// Message 0 goes through the activity's share_msg and 1 goes through
							// MyTwitter; any other value only records the history.
							case 0:
								mActivity.share_msg(params);
								break;
							case 1:
								MyTwitter.getInstance().twitter_share(activity, params);
								break;
							}
						}
					}));
                    break;
                case R.id.iv_schedule_ticket_peatix:
                	Intent i = new Intent();
					i.setClass(activity, TicketActivity.class);
					// Sent as an int, matching the getIntExtra read in TicketActivity.
					i.putExtra("scheduleId", mScheduleId);
					activity.startActivity(i);
                default:
                    break;
                }
            }
        };

        private void addScheduleToFavorite(){
            // Must be set before execute so that the reply is routed to parseData, not bindData.
            is_add = true;
            addLoader = new DataLoader(activity, MATConfig.SCHEDULE_ADD_TO_MYLIST, handler);

            addLoader.execute(new String[]{String.format("%s&artist_schedule_id=%d", getUserTokenInfo(), mScheduleId)});
        }

        /**
         * Posting to the handler defers the button update to a later message on the handler's
         * thread. On status "0200" the button is disabled and addFavFlag is cleared, so no second
         * add is sent; any other status re-enables the button for a retry. A parse error leaves
         * both unchanged.
         */
        private void parseData(String result) {
            try {
                JSONObject json = new JSONObject(result);
                if ("0200".equals(json.getString("status"))) {
                    // request success
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            MATHelper.showDebugToastMsg(mActivity, "Add success");
                            unEnableAddFav();
                            addFavFlag = 0;
                        }
                    });
                } else {
                    // request failed
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            MATHelper.showDebugToastMsg(mActivity, "Add failed");
                            enableAddFav();
                            addFavFlag = 1;
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
