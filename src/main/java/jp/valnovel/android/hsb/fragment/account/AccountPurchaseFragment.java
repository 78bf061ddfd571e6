/*
 * Shows the list of purchasable items and starts a purchase when one is tapped. Creating the view
 * fetches the list by posting the user token plus device_type=2 to the props/top endpoint through
 * DataLoader. The handler copies a "0200" reply into dataList, which PurchaseAdapter reads
 * directly, and builds a PraisePurchase bound to that list and to the same handler. Row taps hand
 * the item to PraisePurchase, and once it exists, activity results and destruction are forwarded
 * to it.
 */
package jp.valnovel.android.hsb.fragment.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.activity.BaseActivity;
import jp.valnovel.android.hsb.dto.PurchaseDetails;
import jp.valnovel.android.hsb.fragment.BaseFragment;
import jp.valnovel.android.hsb.purchase.PraisePurchase;
import jp.valnovel.android.hsb.response.PurchaseResponse;
import jp.valnovel.android.hsb.util.DataLoader;
import jp.valnovel.android.hsb.util.GsonUtils;
import jp.valnovel.android.hsb.util.HSBSoundPool;
import jp.valnovel.android.hsb.util.MATHelper;
import jp.valnovel.android.hsb.util.TouchDismissUtil;
import jp.valnovel.android.hsb.view.DTextView;
import jp.valnovel.android.hsb.view.MyRemoteImageView;
import jp.valnovel.android.ia.R;

public class AccountPurchaseFragment extends BaseFragment {
	// --------------------------------------
	// Const/Enums
	// --------------------------------------
	public static final String tag = "AccountPurchaseFragment";
	// --------------------------------------
	// Variables
	// --------------------------------------
	static class ViewHolder {
		MyRemoteImageView logoIv;
		DTextView titleTv;
		DTextView priceTv;
	}

	private PurchaseAdapter adapter;
	private ListView listView;

	/**
	 * Null until a "0200" list reply arrives; onResult, onActivityResult and onDestroy skip
	 * forwarding while it is null.
	 */
	private PraisePurchase purchase;

	/**
	 * Shared by the handler, which refills it in place, and by PurchaseAdapter, which reads it for
	 * the count, the items and the rows, so both PraisePurchase and the adapter see the same
	 * contents.
	 */
	private ArrayList<PurchaseDetails> dataList = new ArrayList<PurchaseDetails>();

	private final String url = MATConfig.URL + "props/top";

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			//OBTAIN_SUCCESS
			if (msg.what == MATConfig.MSG_SUCCESS) {
				// The status here must be the string "0200".
				if (msg.obj != null && !MATHelper.isEmpty(msg.obj.toString())) {
					final PurchaseResponse res = GsonUtils.string2Obj(
							String.valueOf(msg.obj),
							PurchaseResponse.class);
					// A null parse, an empty body or any other status leaves dataList and purchase
					// unchanged. On success the list is cleared before adding, so a repeated reply
					// replaces the items rather than appending, and a new PraisePurchase replaces
					// any earlier one.
					if (res != null && "0200".equals(res.getStatus())) {
						dataList.clear();
						dataList.addAll(res.getList());
						purchase = new PraisePurchase(getActivity(), handler, dataList);
					}
				}
			} else if (msg.what == 0) {
				// The success branch does not redraw the list; rows refresh only when a message
				// with what 0 reaches this handler, which is also handed to PraisePurchase.
				adapter.notifyDataSetChanged();
			}
		}
	};

	// --------------------------------------
	// Life Cycle Related Methods
	// --------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title_res_id = R.string.account_setting_purchase;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(
				R.layout.account_purchase_fragment_layout, container, false);
		TouchDismissUtil.dismissTouchEvent(contentView);

		initComponent(contentView);

		// 获取用户token
		String params = getUserTokenInfo();

		DataLoader dataLoader = new DataLoader(activity, url, handler);
		// Example: with token text T the body is T&device_type=2, with the token string appended
		// as-is.
		dataLoader.execute(new String[] { params + "&device_type=2" });

		return contentView;
	}

	private void initComponent(View contentView) {
		listView = (ListView) contentView.findViewById(R.id.purchase_lsitview);
		// A null divider plus zero height removes the line between rows.
		listView.setDivider(null);
		listView.setDividerHeight(0);
		adapter = new PurchaseAdapter(activity);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//点击播放声音
				HSBSoundPool.INSTANCE
				.play(HSBSoundPool.SOUND_OF_PUSH_NOMOAL);

				// getItem uses dataList.get, which throws for an out-of-range position instead of
				// returning null, so this check only guards against null entries in the list.
				if (adapter.getItem(position) != null) {
					purchase.purchaseItem(adapter.getItem(position));
				}
			}
		});
	}

	/**
	 * Tells a caller whether PraisePurchase consumed an activity result: false while no purchase
	 * exists, otherwise whatever its onActivityResult reports.
	 */
	public boolean onResult(int requestCode, int resultCode, Intent data) {
		boolean flag = false;
		if (purchase != null) {
			flag = purchase.onActivityResult(requestCode, resultCode, data);
		}
		return flag;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards to PraisePurchase before the base class and ignores the boolean it returns.
		if (purchase != null) {
			purchase.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		// Lets PraisePurchase release itself through onDestory before the base teardown runs.
		if (purchase != null) {
			purchase.onDestory();
		}
		super.onDestroy();
	}

	// --------------------------------------
	// Inner and Anonymous Classes
	// --------------------------------------
	private class PurchaseAdapter extends BaseAdapter {

		private final int TypeFacebook = 1;
		private final int TypeTwitter = 2;
		private final int TypeInstagram = 3;
		private final int TypeLine = 4;
		private final int TypeVine = 5;
		private final int TypeSina = 6;

		LayoutInflater mLayoutInflater;

		public PurchaseAdapter(BaseActivity mActivity) {
			mLayoutInflater = LayoutInflater.from(mActivity);
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public PurchaseDetails getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position, so ids are reused when dataList is refilled.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View itemView = convertView;
			ViewHolder holder;
			// A null convertView means there is no row to recycle: inflate purchase_item_layout
			// without attaching it to a parent, and cache its views in a ViewHolder tag.
			if (convertView == null) {
				holder = new ViewHolder();
				itemView = mLayoutInflater.inflate(
						R.layout.purchase_item_layout, null, false);

				holder.logoIv = (MyRemoteImageView) itemView
						.findViewById(R.id.item_image);
				holder.titleTv = (DTextView) itemView
						.findViewById(R.id.item_title);
				holder.priceTv = (DTextView) itemView
						.findViewById(R.id.item_price);

				itemView.setTag(holder);

			} else {
				holder = (ViewHolder) itemView.getTag();
			}
			PurchaseDetails purchaseDetails = dataList.get(position);
			// A null entry leaves a recycled row showing the previous item's image, title and
			// price.
			if (purchaseDetails != null) {
				holder.logoIv.setImageUrl(purchaseDetails.getProps_image());
				holder.logoIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				holder.logoIv.start();
				holder.titleTv.setText(purchaseDetails.getProps_name());
				holder.priceTv.setText(purchaseDetails.getProps_price());
			}

			return itemView;
		}
	}
}
