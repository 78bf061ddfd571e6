/*
 * Shows the comment thread of one photobook and lets the user post, delete and page through
 * comments. The static open call fetches the first page of comments before the fragment exists,
 * and passes the raw answer in its arguments; onCreate parses that answer into mCommentDataList
 * before any view is built. The list view and CommentAdapter then read that shared list, and the
 * refresh, paging, send and delete paths change it and call notifyDataSetChanged. Each JSON
 * comment becomes a CommentObj tagged ARTIST, MINE or OTHER, and that type picks the row layout
 * and what a tap or the delete button does.
 */
package jp.valnovel.android.hsb.fragment.photobook;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.activity.BaseActivity;
import jp.valnovel.android.hsb.activity.MainActivity;
import jp.valnovel.android.hsb.fragment.BaseFragment;
import jp.valnovel.android.hsb.net.DownloadTask;
import jp.valnovel.android.hsb.net.HttpClient;
import jp.valnovel.android.hsb.net.ResponseListener;
import jp.valnovel.android.hsb.response.Response;
import jp.valnovel.android.hsb.util.DES;
import jp.valnovel.android.hsb.util.GsonUtils;
import jp.valnovel.android.hsb.util.HSBSoundPool;
import jp.valnovel.android.hsb.util.ImageLoadUtil;
import jp.valnovel.android.hsb.util.MATHelper;
import jp.valnovel.android.hsb.util.MATLog;
import jp.valnovel.android.hsb.view.DTextView;
import jp.valnovel.android.hsb.view.MATAlertDialog;
import jp.valnovel.android.ia.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoBookCommentFragment extends BaseFragment
{

	/**
	 * Fetches "photobook/comment_list" first, so the fragment only opens once data has arrived.
	 * The fragment is added over main_content_area rather than replacing it, and is put on the
	 * back stack so that back returns to the screen below.
	 */
	public static void open(final BaseActivity activity, final int photobook_id){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("photobook_id", photobook_id+"");
		activity.getData(new ResponseListener() {
			
			@Override
			public void onResponse(String result) {
				Bundle commentBundle = new Bundle();
				commentBundle.putInt("photobook_id", photobook_id);
				commentBundle.putString("first_content", result);
				FragmentTransaction transComment = activity.getSupportFragmentManager().beginTransaction();
				PhotoBookCommentFragment commentFragment = new PhotoBookCommentFragment();
				commentFragment.setArguments(commentBundle);
				transComment.setCustomAnimations(R.anim.popup_enter, R.anim.popup_exit);
				transComment.add(R.id.main_content_area,commentFragment,"");
				transComment.addToBackStack(null);
				transComment.commit();
			}
		}, "photobook/comment_list", map);
	}
	
	/**
	 * mActivity is cast from getActivity in onCreate and is used for the delete request, dialogs
	 * and the move to a friend's account.
	 */
	private BaseActivity mActivity = null;
	private View mContextView = null;
	private LayoutInflater mLayoutInflater = null;
	private EditText mCommentEdit = null;
	private PullToRefreshListView mCommentListView = null;
	/**
	 * Shared by the adapter and every load path. Items are kept in server order, and paged-in
	 * older results are placed at the front.
	 */
	private List<CommentObj> mCommentDataList = new ArrayList<CommentObj>();
	private CommentAdapter mCommentAdapter = null;
	
	/**
	 * Stays -1 unless the arguments carry "photobook_id". Every request sends it.
	 */
	private int photobookId = -1;
	/**
	 * Created with the fragment and used by sendComment to get its result back from the worker
	 * thread.
	 */
	private Handler handler = new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (BaseActivity) getActivity();
		
		// Arguments come from open. bindData runs here, before init creates the adapter, so the
		// adapter starts over a list that is already filled.
		Bundle bundle = getArguments();
		if (bundle.containsKey("photobook_id")) {
			photobookId = bundle.getInt("photobook_id");
		}
		if (bundle.containsKey("first_content")) {
			final String first_content = bundle.getString("first_content");
			bindData(first_content, false);
		}
		
		title_res_id = R.string.photo_book_title;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayoutInflater = LayoutInflater.from(mActivity);
		mContextView = mLayoutInflater.inflate(R.layout.photobook_comment_layout, null,
				false);
		preventEventThrough(mContextView);
		init();
		return mContextView;
	}
	
	private void init() {
		mCommentListView = (PullToRefreshListView) mContextView
				.findViewById(R.id.comment_list);
		// Pulling down asks for the next page through nextPageData. Pulling up reloads the whole
		// list through refreshData.
		mCommentListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				nextPageData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshData(false);
			}

		});

		mCommentEdit = (EditText) mContextView.findViewById(R.id.txt_comment);
		mContextView.findViewById(R.id.send_comment).setOnClickListener(btnListener);
		
		mContextView.findViewById(R.id.comment_list);
		mContextView.findViewById(R.id.back_from_comment).setOnClickListener(btnListener);
		mCommentListView.setAdapter(mCommentAdapter = new CommentAdapter());
		// Posted so that it runs after the list has been laid out. It moves to the last item of
		// the list, so the thread opens at its end.
		mCommentListView.getRefreshableView().post(new Runnable() {
			
			@Override
			public void run() {
				mCommentListView.getRefreshableView().smoothScrollToPosition(mCommentDataList.size()-1);
				mCommentListView.getRefreshableView().setSelection(mCommentDataList.size()-1);
			}
		});
		mCommentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HSBSoundPool.INSTANCE.play(HSBSoundPool.SOUND_OF_PUSH_NOMOAL);
				// The tag is the CommentObj set in getView. Only OTHER comments react:
				// back_from_comment is clicked first to pop this fragment, then the poster's
				// account replaces the content.
				CommentObj comment = (CommentObj) view.getTag();
				if(CommentType.OTHER == comment.commentType){
					mContextView.findViewById(R.id.back_from_comment).performClick();
					FriendAccountFragment fragment = new FriendAccountFragment(""+comment.userId);
					((MainActivity)mActivity).replace(fragment);
				}
			}
		});
	}
	
	/**
	 * The offset is the count already held. With 20 comments loaded it sends offset=20, and
	 * prependData puts the answer ahead of them.
	 */
	protected void nextPageData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("photobook_id", photobookId+"");
		map.put("offset", mCommentDataList.size()+"");
		// The final false is passed for the flag that refreshData names showLoading, so paging
		// runs without a loading indicator.
		activity.getData(new ResponseListener() {
			
			@Override
			public void onResponse(String result) {
				if (!MATHelper.isEmpty(result)) {
					prependData(result);
					mCommentAdapter.notifyDataSetChanged();
				}
				// Called whether or not the answer was empty, so the pull gesture always ends.
				mCommentListView.onRefreshComplete();
			}
		}, "photobook/comment_list", map, false);
	}
	
	/**
	 * Asks for the list without an offset and replaces the held comments through bindData with add
	 * false.
	 */
	private void refreshData(boolean showLoading){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("photobook_id", photobookId+"");
		activity.getData(new ResponseListener() {
			
			@Override
			public void onResponse(String result) {
				if (!MATHelper.isEmpty(result)) {
					bindData(result, false);
					mCommentAdapter.notifyDataSetChanged();
				}
				mCommentListView.onRefreshComplete();
			}
		}, "photobook/comment_list", map, showLoading);
	}
	
	/**
	 * The response is only logged. By this point btnListener has already removed the comment from
	 * the list.
	 */
	protected void delComment(CommentObj comment) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("comment_id", comment.id);
		map.put("photobook_id", photobookId+"");
		mActivity.getData(new ResponseListener() {
			
			@Override
			public void onResponse(String result) {
				MATLog.e(TAG, "Del comment success!");
			}
		}, "photobook/remove_comment", map, true);
	}
	
	/**
	 * Finds the type from the fields. If artist_id is set and user_id is empty, for example
	 * artist_id "5" and user_id "", the comment is ARTIST, and its name and picture come from the
	 * top-level "artist_name" and "artist_image" instead of the comment fields. If user_id equals
	 * MATConfig.USER_ID, ignoring case, it is MINE. Anything else is OTHER.
	 */
	private CommentObj createCommentObj (JSONObject parentJson, JSONObject commentJson) {
		CommentObj comment = new CommentObj();
		comment.id = commentJson.optString("comment_id");
		comment.userId = commentJson.optString("user_id");
		comment.artistId = commentJson.optString("artist_id");
		comment.commStr = commentJson.optString("comment");
		comment.date = commentJson.optString("posted_time");
		comment.imageUrl = commentJson.optString("user_photo");
		comment.name = commentJson.optString("username");
			
		String user_id = commentJson.optString("user_id");
		if(!MATHelper.isEmpty(comment.artistId) && MATHelper.isEmpty(user_id)){ // ARTIST
			comment.commentType = CommentType.ARTIST;
			comment.name = parentJson.optString("artist_name");
			comment.imageUrl = parentJson.optString("artist_image");
			
		}else if(MATConfig.USER_ID.equalsIgnoreCase(user_id)){ // MINE
			comment.commentType = CommentType.MINE;
			
		}else{ // OTHER
			comment.commentType = CommentType.OTHER;
		}
		return comment;
	}
	
	private void prependData(String resStr) {
		try {
			JSONObject resObj = new JSONObject(resStr);
	        JSONArray commentArray = resObj.optJSONArray("comment");
	        if(null == commentArray || commentArray.length()<1){
	        	return;
	        }

	        // Walks backward and inserts at index 0, which keeps the server's order. Take held
	        // [x,y] and answer [a,b,c]: the list becomes c,x,y, then b,c,x,y, then a,b,c,x,y.
	        for(int i=commentArray.length()-1; i>=0 ;i--){
	        	CommentObj comment = createCommentObj(resObj, commentArray.getJSONObject(i));
	        	mCommentDataList.add(0, comment);
	        }
		} catch (JSONException e) {
		} catch (Exception e) {
		}
	}
	
	private void bindData(String resStr, boolean add) {
		try {
			JSONObject resObj = new JSONObject(resStr);
	        JSONArray commentArray = resObj.optJSONArray("comment");
	        // A missing or empty "comment" array returns before the clear, so the comments already
	        // shown stay on screen.
	        if(null == commentArray || commentArray.length()<1){
	        	return;
	        }

	        if(!add){
	        	mCommentDataList.clear();
	        }
	        for(int i=0; i<commentArray.length() ;i++){
	        	CommentObj comment = createCommentObj(resObj, commentArray.getJSONObject(i));
	        	mCommentDataList.add(comment);
	        }
		} catch (JSONException e) {
		} catch (Exception e) {
		}
	}

	/**
	 * The request runs on a new thread so that no network call blocks the UI thread. The
	 * parameters go into the URL query while the client is set to POST. The answer is decrypted
	 * with DES before Gson reads it.
	 */
	private void sendComment(final String comment) {
		final HashMap<String, String> map = new HashMap<String, String>();
		map.put("comment", comment);
		map.put("photobook_id", photobookId+"");
		
		new Thread() {

			public void run() {

				String params = DownloadTask.mapParams2String(map);
				HttpClient client = new HttpClient();
				client.setPost(true);
				String data = client.doGet(MATConfig.URL.concat("photobook/add_comment")
						+ "?" + params, null);
				Response res = null;
				try {
					// Only an answer with status "0200" clears the text box and reloads the list; a
					// failed request or any other answer keeps the text and shows an error.
					res = GsonUtils.string2Obj(DES.decrypt(data), Response.class);
				} catch (Exception e) {

				}
				final boolean sent = res != null && Response.STATUS_OK.equals(res.getStatus());

				if (sent)
					MATLog.e(TAG, "Add comment success!");
				// The view is touched only inside this Runnable, which the handler runs on its own
				// thread. refreshData(true) reloads the thread with a loading indicator.
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (!sent) {
							MATAlertDialog.showAlertDialog(mActivity, R.string.fail, R.string.error);
							return;
						}
						mCommentEdit.setText("");
						refreshData(true);
					}
				});
			}
		}.start();
	}
	
	/**
	 * Each call inflates a fresh row from one of three layouts, picked by commentType. Only MINE
	 * rows get a del_comment view, and its tag carries the comment for btnListener. Every row is
	 * tagged with its CommentObj, which the item click listener reads back.
	 */
	private class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCommentDataList.size();
		}

		@Override
		public CommentObj getItem(int position) {
			return mCommentDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CommentObj comment = getItem(position);
			View view;
			if(CommentType.ARTIST == comment.commentType){
				view = mLayoutInflater.inflate(R.layout.comment_item_artist_layout, null);
				DTextView nameView = (DTextView)view.findViewById(R.id.name_str);
				nameView.setText(comment.name);
				
			}else if(CommentType.MINE == comment.commentType){
				view = mLayoutInflater.inflate(R.layout.comment_item_mine_layout, null);
				View delView = view.findViewById(R.id.del_comment);
				delView.setTag(comment);
				delView.setOnClickListener(btnListener); 
				
			}else{ // CommentType.OTHER == comment.commentType
				view = mLayoutInflater.inflate(R.layout.comment_item_other_layout, null);
				DTextView nameView = (DTextView)view.findViewById(R.id.name_str);
				nameView.setText(comment.name);
			}
			
			DTextView commentStr = (DTextView) view.findViewById(R.id.comment_str);
			commentStr.setText(comment.commStr);
			
			DTextView commentTime = (DTextView) view.findViewById(R.id.comment_time);
			commentTime.setText(comment.date);
			
			ImageView image = (ImageView) view.findViewById(R.id.comment_image);
			imageLoader.displayImage(comment.imageUrl, image, ImageLoadUtil.mDisplayOptions);
			
			view.setTag(comment);
			return view;
		}
	}
	public enum CommentType {
		MINE, ARTIST, OTHER
	}
	
	public class CommentObj 
	{
		/** set from the JSON fields when the comment is parsed */
		public CommentType commentType;
		public String commStr;
		public String date;
		public String imageUrl;
		public String name; // user名 or artist名
		public String id;
		public String userId;
		public String artistId;
	}
	
	/**
	 * Handles the delete, back and send buttons, playing the push sound first.
	 */
	private View.OnClickListener btnListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			HSBSoundPool.INSTANCE.play(HSBSoundPool.SOUND_OF_PUSH_NOMOAL);
			switch (v.getId()) {
			case R.id.del_comment:
				Object tag = v.getTag();
				// The comment is taken out of the list and the list redrawn before the server
				// request is sent, so the row disappears at once.
				CommentObj comment = (CommentObj)tag;
				mCommentDataList.remove(comment);
				mCommentAdapter.notifyDataSetChanged();
				delComment(comment);
				
				break;

			case R.id.back_from_comment:
				activity.getSupportFragmentManager().popBackStack();
				break;
			case R.id.send_comment:
				String cStr = mCommentEdit.getText().toString();
				// Empty input sends nothing. The text box is cleared only once the server has taken
				// the comment.
				if(!MATHelper.isEmpty(cStr)){
					sendComment(cStr);
				}
				break;

			default:
				break;
			}
		}
	};
}
