/*
 * Shows another user's page. The constructor takes the user's id, and onCreateView inflates the
 * layout and asks account/friend_info for that user. The listener then fills the icon, name and
 * description.
 */
package jp.valnovel.android.hsb.fragment.photobook;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.HashMap;

import jp.valnovel.android.hsb.fragment.BaseFragment;
import jp.valnovel.android.hsb.net.ResponseListener;
import jp.valnovel.android.hsb.response.AccountTopResponse;
import jp.valnovel.android.hsb.util.GsonUtils;
import jp.valnovel.android.hsb.util.ImageLoadUtil;
import jp.valnovel.android.hsb.view.DTextView;
import jp.valnovel.android.ia.R;

/**
 * Another user's page, opened from a photo book comment: the name, icon and description the
 * server gives for that user.
 */
public class FriendAccountFragment extends BaseFragment
{

	private String userId;
	/**
	 * Kept as a field so the listener, which runs later, can find the views.
	 */
	private View contentView;

	public FriendAccountFragment(String userId)
	{
		this.userId = userId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		title_res_id = R.string.friend_account_title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		contentView = inflater.inflate(R.layout.friend_account_layout, container, false);
		HashMap<String, String> params = new HashMap<String, String>();
		// The user's id is sent as the friend_id parameter.
		params.put("friend_id", userId);
		activity.getData(new ResponseListener()
		{
			@Override
			public void onResponse(String result)
			{
				AccountTopResponse res = GsonUtils.string2Obj(result, AccountTopResponse.class);
				// Only a parsed answer with status "0200" fills the views; any other answer leaves
				// the layout as inflated.
				if (res != null && "0200".equals(res.getStatus()))
				{
					imageLoader.displayImage(res.getIcon(), (ImageView) contentView.findViewById(R.id.friend_account_icon),
							ImageLoadUtil.mDisplayOptions);
					((DTextView) contentView.findViewById(R.id.friend_account_name)).setText(res.getUser_name());
					((DTextView) contentView.findViewById(R.id.friend_account_description)).setText(res.getDescription());
				}
			}
		}, "account/friend_info", params);
		return contentView;
	}
}
