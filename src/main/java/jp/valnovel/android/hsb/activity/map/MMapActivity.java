/*
 * Shows a Google map that switches between two views: lines from the artist to each friend, or
 * category icons at spots. A data request goes out through the host activity, and its response
 * listener stores `center` and a list, then calls `setUpMapIfNeeded`, which clears the map and
 * draws the current view. In the friends view, a `Timer` posts to a `Handler` every 50 ms after a
 * 1.5 s delay, and each tick adds one more segment of every line. Marker images load in the
 * background and replace a marker's icon only if that marker is still in `markerList`.
 */
package jp.valnovel.android.hsb.activity.map;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.activity.BackBaseActivity;
import jp.valnovel.android.hsb.dto.ArtistLocation;
import jp.valnovel.android.hsb.dto.SpotDetail;
import jp.valnovel.android.hsb.fragment.BaseFragment;
import jp.valnovel.android.hsb.net.ResponseListener;
import jp.valnovel.android.hsb.response.ArtistFriendsResponse;
import jp.valnovel.android.hsb.response.SpotsResponse;
import jp.valnovel.android.hsb.util.BitmapUtil;
import jp.valnovel.android.hsb.util.GsonUtils;
import jp.valnovel.android.hsb.util.HSBSoundPool;
import jp.valnovel.android.hsb.util.ImageLoadUtil;
import jp.valnovel.android.hsb.util.RecycleUtils;
import jp.valnovel.android.ia.R;

public class MMapActivity extends BackBaseActivity {

	/**
	 * Set by the fragment's `onCreateView` from the Play Services check; the toggle button only
	 * acts when it equals `SUCCESS`.
	 */
	private int googleMapAvailable;
	/**
	 * Set by both response listeners; it is where the artist's own marker goes and the start point
	 * of every friend line.
	 */
	private LatLng center = null;
	private MMapFragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		title.setText(getString(R.string.mmap_title));

		backButton.setVisibility(View.INVISIBLE);
		menuButton.setVisibility(View.VISIBLE);
		rightIv = (ImageView) findViewById(R.id.right_iv);
		rightIv.setVisibility(View.VISIBLE);
		rightIv.setOnClickListener(new RightClick());
		setRightIV();

		if (mFragment == null) {
			mFragment = new MMapFragment();
		}
		replaceContent(R.id.back_container, mFragment);

	}

	/**
	 * Shared by the activity and the fragment: it picks which request is sent and which drawing
	 * path `setUpMap` takes.
	 */
	private boolean isFriendsPage = true;// デフォルトFriends

	private ImageView rightIv;

	/**
	 * Swaps the button's background with the flag, so the icon follows the page being shown.
	 */
	private void setRightIV() {

		if (isFriendsPage) {
			rightIv.setBackgroundResource(R.drawable.map_location_icon);
		} else {
			rightIv.setBackgroundResource(R.drawable.map_friends_icon);
		}
	}

	class RightClick implements View.OnClickListener {
		public void onClick(View v) {
			HSBSoundPool.INSTANCE
					.play(HSBSoundPool.SOUND_OF_PUSH_NOMOAL);
			// Clearing before the new request stops the running line animation and removes the old
			// markers, so the old view is not mixed with the reply.
			if (googleMapAvailable == ConnectionResult.SUCCESS) {
				isFriendsPage = !isFriendsPage;
				setRightIV();
				mFragment.clearMap();
				if(isFriendsPage){
					mFragment.getArtistFriends();
				}else{
					mFragment.getArtistSpots();
				}
			}
		}
	}

	class MMapFragment extends BaseFragment implements GoogleMap.OnMarkerClickListener {

		private View mContextView = null;
		private LayoutInflater mLayoutInflater = null;
		private GoogleMap mMap;
		private ArrayList<ArtistLocation> artistsLocations;
		// 中間点を挟む分割の回数
		private final int DIVIDE_TIMES = 4;
		// 1本の線を構成する点の数
		private final int LINE_DIVIDE = 17;
		// 表示開始時間（1.5秒）
		private int delay = 1500;
		// 表示間隔時間（50ミリ秒）
		private int period = 50;
		/**
		 * Holds one entry per friend, in the same order as `allLatLngs`; `addPolylines` uses its
		 * size to index `allLatLngs`.
		 */
		private final ArrayList<LatLng> endLatLngs = new ArrayList<LatLng>();
		private BitmapDescriptor defaultDescriptor;
		/**
		 * Keys run from 1 to the number of icons, matching spot category ids; see `init`.
		 */
		private final HashMap<Integer, BitmapDescriptor> spotsMap = new HashMap<Integer, BitmapDescriptor>();
		private ArrayList<SpotDetail> spotsList;
		/**
		 * Holds the markers of the current draw; `clearMap` empties it, so images that finish
		 * later no longer match and are dropped.
		 */
		private ArrayList<Marker> markerList = new ArrayList<Marker>();
		private ArrayList<ArrayList<LatLng>> allLatLngs;

		/**
		 * The icon at index i serves category i+1, so category 6 gets the last icon, and
		 * `onMarkerClick` opens category 6 as a schedule.
		 */
		private int[] spotsIcons = new int[] { R.drawable.map_shop,
				R.drawable.map_apaler, R.drawable.map_restarant,
				R.drawable.map_bar, R.drawable.map_spot, R.drawable.map_live };

		private Bitmap markerBgBmp;
		/**
		 * Replaced in `init` by the height of the marker background bitmap; it sets both the image
		 * request size and the size of the round photo.
		 */
		private int markerH = 109;

		@Override
		public void onDestroy() {
			// Frees the background bitmap that `init` decoded.
			RecycleUtils.recycleBmp(markerBgBmp);
			super.onDestroy();
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			mLayoutInflater = LayoutInflater.from(activity);
			mContextView = mLayoutInflater.inflate(
					R.layout.mmap_fragment_layout, null, false);

			googleMapAvailable = GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(getApplicationContext());
			if (googleMapAvailable == ConnectionResult.SUCCESS) {
				init();
				// Both requests run only when services are available, because `init` builds the
				// descriptors and the background bitmap that drawing needs.
				if (isFriendsPage) {
					mFragment.getArtistFriends();
				}else{
					mFragment.getArtistSpots();
				}
			} else {
				// The error code is also passed as the request code; `getErrorDialog` may return
				// null, so it is checked before being shown.
				Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(googleMapAvailable,
						activity, googleMapAvailable);
				if (errorDialog != null) {
					errorDialog.show();
				}
			}
			return mContextView;
		}

		@Override
		public void onStop() {
			// Stops the timer so no more ticks post while the fragment is stopped; nothing here
			// starts it again.
			stopTimer();
			super.onStop();
		}

		class GetFriendsResponse implements ResponseListener {
			public void onResponse(String result) {
				ArtistFriendsResponse res = GsonUtils.string2Obj(result,
						ArtistFriendsResponse.class);
				// Only status "0200" leads to a redraw; any other reply, or one that fails to
				// parse, leaves the map as it was.
				if (res != null && "0200".equals(res.getStatus())) {
					center = new LatLng(res.getArtist_latitude(),
							res.getArtist_longitude());
					artistsLocations = res.getFriend_list();
					setUpMapIfNeeded();
				}
			}
		}

		public void getArtistFriends() {
			HashMap<String, String> map = new HashMap<String, String>();
			// The request sends an empty parameter map.
			activity.getData(new GetFriendsResponse(),
					"map/artist_friend", map);
		}

		class GetSpotResponse implements ResponseListener {
			public void onResponse(String result) {
				SpotsResponse res = GsonUtils
						.string2Obj(result, SpotsResponse.class);
				if (res != null && "0200".equals(res.getStatus())) {
					center = new LatLng(res.getArtist_latitude(),
							res.getArtist_longitude());
					spotsList = res.getSpot_list();
					setUpMapIfNeeded();
				}
			}
		}
		public void getArtistSpots() {
			HashMap<String, String> map = new HashMap<String, String>();
			activity.getData(new GetSpotResponse(),
					"map/artist_spot", map);
		}

		private void init() {
			// Starts at 1 so that category id i maps to `spotsIcons[i - 1]`.
			for (int i = 1; i <= spotsIcons.length; i++) {
				spotsMap.put(i, BitmapDescriptorFactory.fromResource(spotsIcons[i - 1]));
			}
			defaultDescriptor = BitmapDescriptorFactory
					.fromResource(R.drawable.map_default_marker);
			markerBgBmp = BitmapUtil.getBitmap(activity,
					R.drawable.map_default_marker);
			markerH = markerBgBmp.getHeight();
		}

		private void setUpMapIfNeeded() {
			// The map is looked up once, through the activity's fragment manager, and the camera
			// is moved to a fixed point at zoom 8 only then; later redraws keep whatever camera
			// the user has set.
			if (mMap == null) {
				mMap = ((SupportMapFragment) activity
						.getSupportFragmentManager().findFragmentById(R.id.map))
						.getMap();
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
						35.7020691, 139.7753269), 8.0f));
			}
			setUpMap();
		}

		private void setUpMap() {
			if (mMap != null) {
				// A reply may come while an earlier one is drawn (two quick toggles): start afresh.
				clearMap();
				mMap.setOnMarkerClickListener(this);

				if (isFriendsPage) {
					addMyMarker();
					if (artistsLocations.size() > 0) {
						addFriendsMarkers();
						// The midpoints are worked out from the map projection, so they depend on
						// where the camera is at this moment.
						getAllPoints(center, endLatLngs);
						startTimer();
					}
				}else{
					addSpotsMarkers();
				}
				
				
			}
		}
		
		private void addSpotsMarkers(){
			for(SpotDetail spot : spotsList){
				LatLng latLng = new LatLng(spot.getLatitude(), spot.getLongitude());
				// A top-left anchor puts the icon's corner at the spot. The snippet carries the
				// category and the title carries the spot id; `onMarkerClick` reads both back.
				MarkerOptions marker = new MarkerOptions().
						position(latLng).
						anchor(0.0f, 0.0f).
						snippet(String.valueOf(spot.getCategory_id())).
						title(String.valueOf(spot.getSpot_id()))
						.icon(spotsMap.get(spot.getCategory_id()));
				mMap.addMarker(marker);
			}
		}

		public boolean onMarkerClick(Marker marker) {
			HSBSoundPool.INSTANCE
		           .play(HSBSoundPool.SOUND_OF_OPENING_MMAP);
			if (isFriendsPage) {
				// The artist's own marker has `ARTIST_ID` as its title, so tapping it only plays
				// the sound; friend titles are artist ids and are parsed as integers.
				if(MATConfig.ARTIST_ID != Integer.parseInt(marker.getTitle())){
					Intent i = new Intent();
					i.setClass(activity, FriendsDetailsActivity.class);
					i.putExtra("friend_id", marker.getTitle());
					activity.startActivity(i);
				}
			}else{
				// Category 6 opens a schedule screen and sends the marker title as `scheduleId`;
				// every other category opens spot details.
				if(marker.getSnippet().equals(String.valueOf(6))){
					Intent i = new Intent();
					i.setClass(activity, ScheduleDetailActivity.class);
					i.putExtra("scheduleId", marker.getTitle());
					activity.startActivity(i);
				}else{
					Intent i = new Intent();
					i.setClass(activity, SpotDetailsActivity.class);
					i.putExtra("spot_id", marker.getTitle());
					activity.startActivity(i);
				}
				
			}
			// Returning true consumes the click, so the map skips its default behaviour for the
			// marker.
			return true;
		}

		public void clearMap() {
			stopTimer();
			// Reset so the next animation draws from the first segment again.
			repeatCount = 0;
			if (mMap != null) {
				mMap.clear();
			}
			markerList.clear();
			endLatLngs.clear();
		}

		// [自分の]マーカーに表示したい情報をセットする
		private void addMyMarker() {
			// The centre anchor places the middle of the icon on the artist's position.
			Marker marker = mMap.addMarker(new MarkerOptions().
					position(center).
					anchor(0.5f, 0.5f).
					title(String.valueOf(MATConfig.ARTIST_ID)).
					icon(defaultDescriptor));
			markerList.add(marker);
			if(MATConfig.ARTIST_IMAGE_URL != null&&!MATConfig.ARTIST_IMAGE_URL.isEmpty()){
				loadImagesForMarker(marker, MATConfig.ARTIST_IMAGE_URL);
			}
		}

		// [友達]マーカーに表示したい情報をセットする
		private void addFriendsMarkers() {
			for (ArtistLocation artist : artistsLocations) {
				LatLng artistLatLng = new LatLng(artist.getLatitude(),
						artist.getLongitude());
				endLatLngs.add(artistLatLng);

				Marker marker = mMap.addMarker(new MarkerOptions()
					.position(artistLatLng)
					.anchor(0.5f, 0.5f)
					.title(String.valueOf(artist.getArtist_id()))
					.icon(defaultDescriptor));
				markerList.add(marker);
				if(artist.getImage() != null&&!artist.getImage().isEmpty()){
					loadImagesForMarker(marker,artist.getImage());
				}
			}
		}

		/**
		 * Finds the midpoint in screen pixels with the current projection, using integer division,
		 * then maps it back to a LatLng. Lines are therefore straight on screen. The result is
		 * null if either end is null.
		 */
		private LatLng getMiddleLatLng(LatLng begin, LatLng end) {
			LatLng tempLatLng = null;
			if (begin != null && end != null) {

				Projection pro = mMap.getProjection();
				Point beginPoint = pro.toScreenLocation(begin);
				Point endPoint = pro.toScreenLocation(end);

				int x = (beginPoint.x + endPoint.x) / 2;
				int y = (beginPoint.y + endPoint.y) / 2;
				Point centerPoint = new Point(x, y);
				tempLatLng = pro.fromScreenLocation(centerPoint);
			}
			return tempLatLng;
		}

		/**
		 * Places a midpoint between each neighbouring pair, so n points become 2n-1; for example,
		 * [A, B] becomes [A, mid(A,B), B].
		 */
		private ArrayList<LatLng> getLatLngList(ArrayList<LatLng> oriLatLng) {
			if (oriLatLng != null) {
				int size = oriLatLng.size();

				ArrayList<LatLng> middleLatLng = new ArrayList<LatLng>();
				
				for (int i = 0; i < size - 1; i++) {
					middleLatLng.add(getMiddleLatLng(oriLatLng.get(i),
							oriLatLng.get(i + 1)));
				}

				ArrayList<LatLng> totalLatLng = new ArrayList<LatLng>();
				for (int i = 0; i < size - 1; i++) {
					totalLatLng.add(oriLatLng.get(i));
					totalLatLng.add(middleLatLng.get(i));
				}
				totalLatLng.add(oriLatLng.get(size - 1));

				return totalLatLng;
			} else {
				return null;
			}
		}
		
		/**
		 * Four passes turn 2 points into 3, then 5, 9 and 17, which equals `LINE_DIVIDE`, so each
		 * line has 16 segments.
		 */
		private ArrayList<LatLng> getAllLatLng(LatLng begin, LatLng end){
			ArrayList<LatLng> tempList = new ArrayList<LatLng>();
			tempList.add(begin);
			tempList.add(end);

			for(int i = 0; i< DIVIDE_TIMES; i++){
				tempList = getLatLngList(tempList);
			}
			return tempList;
		}
		
		/**
		 * The parameter hides the field of the same name; `setUpMap` passes the field itself.
		 */
		private void getAllPoints(LatLng beginLatLng, ArrayList<LatLng> endLatLngs){
			int friendsSize = endLatLngs.size();
			allLatLngs = new ArrayList<ArrayList<LatLng>>();
			for(int i =0; i< friendsSize; i++){
				allLatLngs.add(getAllLatLng(beginLatLng, endLatLngs.get(i)));
			}
		}

		// 隣り合った2点を線で結ぶ
		private void addPolylineTwoPoint(LatLng beginLatLng, LatLng endLatLng) {
			// A null midpoint produces no segment.
			if (beginLatLng != null && endLatLng != null) {
				PolylineOptions options = new PolylineOptions().width(5).color(
						Color.rgb(160, 81, 206));

				mMap.addPolyline(options.add(beginLatLng, endLatLng));
			}
		}

		/**
		 * Draws segment `repeatCount` to `repeatCount + 1` of every friend's line at once; the
		 * guard keeps the index below the 17 points.
		 */
		private void addPolylines() {
			int friendsSize = endLatLngs.size();
			if (repeatCount + 1 < LINE_DIVIDE) {
				for(int i = 0; i < friendsSize; i++){
					addPolylineTwoPoint(allLatLngs.get(i).get(repeatCount),
							allLatLngs.get(i).get(repeatCount + 1));
				}
			}
		}

		private Timer mTimer = null;
		private TimerTask mTimerTask = null;
		private int repeatCount = 0;
		/**
		 * Created on the thread that builds the fragment, the activity's `onCreate` thread, so
		 * ticks from the timer thread run `addPolylines` there rather than on the timer thread.
		 */
		private Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				addPolylines();
				repeatCount++;
				// Stops after 16 ticks, when `repeatCount` reaches 16. With a 1500 ms delay and a
				// 50 ms period, the last tick falls at 1500 + 15 × 50 = 2250 ms.
				if(repeatCount >= LINE_DIVIDE - 1){
					stopTimer();
				}
			}
		};

		private void startTimer() {
			// `stopTimer` cancels both objects and sets them to null, and a cancelled `Timer`
			// cannot schedule again, so new ones are made here each time.
			if (mTimer == null) {
				mTimer = new Timer();
			}
			if (mTimerTask == null) {
				mTimerTask = new TimerTask() {
					@Override
					public void run() {
						mHandler.sendEmptyMessage(0);
					}
				};
			}
			if (mTimer != null && mTimerTask != null) {

				mTimer.schedule(mTimerTask, delay, period);

			}
		}

		private void stopTimer() {
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
			if (mTimerTask != null) {
				mTimerTask.cancel();
				mTimerTask = null;
			}
		}

		private void loadImagesForMarker(Marker marker, String url) {
			// Asks for a square image `markerH` pixels on each side.
			ImageLoader.getInstance().loadImage(url,
					new ImageSize(markerH, markerH),
					ImageLoadUtil.mDisplayOptions,
					new ImageLoadListener(marker));
		}

		class ImageLoadListener implements ImageLoadingListener {
			private Marker marker;

			public ImageLoadListener(Marker marker) {
				this.marker = marker;
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				if (loadedImage != null && !loadedImage.isRecycled()) {
					// Checking `markerList` skips markers removed by `clearMap` or by a later
					// redraw while the image was loading.
					if (marker != null&&markerList.contains(marker)) {
						// The photo is rounded to `markerH`, laid over the background bitmap, and
						// set as the marker's new icon.
						Bitmap roundBmp = BitmapUtil.getRoundBitmap(
								loadedImage, markerH);
						Bitmap overlay = BitmapUtil.overlay(markerBgBmp,
								roundBmp);
						BitmapDescriptor descriptor = BitmapDescriptorFactory
								.fromBitmap(overlay);
						marker.setIcon(descriptor);
					}
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		}

	}

}
