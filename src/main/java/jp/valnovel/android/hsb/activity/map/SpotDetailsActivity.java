/*
 * Shows a map spot's image, name and HTML description, with sharing and a web search for the spot
 * name. The activity reads the "spot_id" extra, adds a search icon to the title bar and installs
 * PlaceDetailsFragment. The fragment requests "map/spot_detail" through the activity's getData.
 * Its ResponseHandler parses the reply with Gson and, on status "0200", calls setDetails.
 * setDetails fills the views and the share params, and sets the activity's spotTitle, which the
 * search icon uses.
 */
package jp.valnovel.android.hsb.activity.map;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.LinkedHashMap;

import jp.valnovel.android.hsb.Messageable;
import jp.valnovel.android.hsb.activity.BackBaseActivity;
import jp.valnovel.android.hsb.activity.BaseActivity;
import jp.valnovel.android.hsb.dto.SpotDetail;
import jp.valnovel.android.hsb.fragment.BaseFragment;
import jp.valnovel.android.hsb.net.ResponseListener;
import jp.valnovel.android.hsb.response.SpotDetailResponse;
import jp.valnovel.android.hsb.util.GsonUtils;
import jp.valnovel.android.hsb.util.MyTwitter;
import jp.valnovel.android.hsb.util.WebUtils;
import jp.valnovel.android.hsb.view.DTextView;
import jp.valnovel.android.hsb.view.MyRemoteImageView;
import jp.valnovel.android.hsb.view.SharePopupWindow;
import jp.valnovel.android.hsb.view.ShareView;
import jp.valnovel.android.ia.R;

public class SpotDetailsActivity extends BackBaseActivity {

	private ImageView rightIv;
	/**
	 * Sent unchanged as the spot_id request parameter.
	 */
	private String spotId;
	/**
	 * Null until setDetails runs, so the search icon does nothing before the detail reply arrives.
	 */
	private String spotTitle = null;
	private Fragment mFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		title.setText(getString(R.string.place_details_title));
		spotId = getIntent().getStringExtra("spot_id");
		
		rightIv = (ImageView) findViewById(R.id.right_iv);
		rightIv.setVisibility(View.VISIBLE);
		rightIv.setImageResource(R.drawable.google_search_icon);
		rightIv.setOnClickListener(new RightClick());
		
		if (mFragment==null){
			mFragment = new PlaceDetailsFragment();
		}
		replaceContent(R.id.back_container, mFragment);
	}

	class PlaceDetailsFragment extends BaseFragment {

		private BaseActivity mActivity = null;
		private View mContextView = null;

		/**
		 * Set from the reply and used as the id in the share history; stays -1 before that.
		 */
		private int mPlaceId = -1;

		private MyRemoteImageView mPlaceCover = null;
		private DTextView mPlaceTitle = null;
		private DTextView mPlaceDetail = null;
		private ImageView iv_share;

		/**
		 * Only name, description and picture are filled, so no caption is sent here.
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
			mPlaceCover.clean();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			mContextView = LayoutInflater.from(mActivity).inflate(
					R.layout.place_detail_fragment_layout, null, false);

			init();

			getPlaceDetails();

			return mContextView;
		}

		/*
		 * init component
		 */
		private void init() {
			mPlaceCover = (MyRemoteImageView) mContextView
					.findViewById(R.id.iv_place_cover);
			mPlaceCover.setScaleType(ImageView.ScaleType.MATRIX);

			mPlaceTitle = (DTextView) mContextView.findViewById(R.id.tv_title);

			mPlaceDetail = (DTextView) mContextView
					.findViewById(R.id.tv_content);
			mPlaceDetail.setMovementMethod(LinkMovementMethod.getInstance());

			iv_share = (ImageView) mContextView
					.findViewById(R.id.iv_place_share);
			// The listener is always attached, but setDetails keeps the button hidden unless
			// share_flag is "1".
			iv_share.setOnClickListener(clickListener);
		}

		/*
		 * Get place details
		 */
		private void getPlaceDetails() {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("spot_id", spotId);

			SpotDetailsActivity.this.getData(new ResponseHandler(), "map/spot_detail", map);
		}

		/*
		 * set details of place
		 */
		private void setDetails(SpotDetail res) {
			mPlaceCover.setImageUrl(res.getImage_url());
			mPlaceCover.start();
			spotTitle = res.getSpot_name();
			mPlaceId = res.getSpot_id();
			params.put("name", res.getSpot_name());
			params.put("description", res.getDescription());
			params.put("picture", res.getImage_url());
			mPlaceTitle.setText(res.getSpot_name());
			mPlaceDetail.setText(Html.fromHtml(res.getDescription()));
			// The flag is compared as a string, so null or anything other than "1" hides the
			// button.
			if (res.getShare_flag()!=null && res.getShare_flag().equals("1")) {
				iv_share.setVisibility(View.VISIBLE);
			} else {
				iv_share.setVisibility(View.GONE);
			}
		}

		private View.OnClickListener clickListener = new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_place_share:
					SharePopupWindow.showSharePopup(v, new ShareView(activity,
							new Messageable() {
								

								@Override
								public void sendMessage(int message) {
									// Recorded with type 2 before either channel runs; message 0
									// uses share_msg, and 1 uses MyTwitter.
									shareHistory(2, mPlaceId);
									switch (message) {
									case 0:
										mActivity.share_msg(params);
										break;
									case 1:
										MyTwitter.getInstance().twitter_share(
												activity, params);
										break;
									}
								}
							}));
					break;
				default:
					break;
				}
			}
		};

		class ResponseHandler implements ResponseListener {

			@Override
			public void onResponse(String result) {
				SpotDetailResponse res = GsonUtils
						.string2Obj(result, SpotDetailResponse.class);
				// A reply that Gson cannot parse, or any status other than "0200", leaves the view
				// as it was inflated.
				if (res != null) {
					if ("0200".equals(res.getStatus())) {
						setDetails(res.getSpot_detail());
					}
				}
			}
		}
	}
	
	class RightClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			if (spotTitle != null) {
				// Uri.encode percent-encodes the title, so "Spot A" is searched as "Spot%20A".
				WebUtils.gotoWebView(SpotDetailsActivity.this, spotTitle,
						"https://www.google.co.jp/#q=" + Uri.encode(spotTitle));
			}
		}

	}

}
