package jp.valnovel.android.hsb.activity.mediaplay;

import jp.valnovel.android.hsb.activity.BackBaseActivity;

/**
 * Music screen that BaseActivity.dealRightClicked recognises; nothing opens it.
 */
public class ArtistRecommendActivity extends BackBaseActivity {
}
