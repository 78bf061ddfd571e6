/*
 * Shows one blog post fetched by id, and lets the user spend coins on likes for it and share it.
 * onCreate reads the post id and a push flag from the arguments. onCreateView inflates the layout,
 * adds a dimming overlay to the activity's top frame, wires the views and requests "blog/detail";
 * ResponseHandler then fills the views and sets the shared counters userCoin, userLikeNum and
 * totalLikeNum. onClick uses those counters to choose between an immediate purchase, a
 * purchase-options popup, an alert or a no-coins popup. A purchase goes to "like/add", and
 * PurchaseResponseHandler stores the server's counters and posts to refreshHandler to redraw them.
 */
package jp.valnovel.android.hsb.fragment.blog;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.LinkedHashMap;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.Messageable;
import jp.valnovel.android.hsb.activity.MainActivity;
import jp.valnovel.android.hsb.fragment.BaseFragment;
import jp.valnovel.android.hsb.fragment.account.AccountPurchaseFragment;
import jp.valnovel.android.hsb.net.ResponseListener;
import jp.valnovel.android.hsb.response.BlogDetailResponse;
import jp.valnovel.android.hsb.response.PraiseResponse;
import jp.valnovel.android.hsb.skinfactory.PlayerSkinFactory;
import jp.valnovel.android.hsb.skinfactory.PlayerSkinFactoryInterface;
import jp.valnovel.android.hsb.util.DateFormatUtil;
import jp.valnovel.android.hsb.util.GsonUtils;
import jp.valnovel.android.hsb.util.HSBSoundPool;
import jp.valnovel.android.hsb.util.MATHelper;
import jp.valnovel.android.hsb.util.MATLog;
import jp.valnovel.android.hsb.util.MyTwitter;
import jp.valnovel.android.hsb.util.TouchDismissUtil;
import jp.valnovel.android.hsb.util.WebUtils;
import jp.valnovel.android.hsb.view.DTextView;
import jp.valnovel.android.hsb.view.MATAlertDialog;
import jp.valnovel.android.hsb.view.MATPopupWindow;
import jp.valnovel.android.hsb.view.PurchaseTipPopupView;
import jp.valnovel.android.hsb.view.PurchaseView;
import jp.valnovel.android.hsb.view.SharePopupWindow;
import jp.valnovel.android.hsb.view.ShareView;
import jp.valnovel.android.ia.R;

/**
 * ブログ詳細画面
 */
public class BlogDetailFragment extends BaseFragment implements View.OnClickListener {

    /** ブログID */
    private int blogId;

    /** ビュー */
    private View contentView;
    /** タイトル */
    private DTextView titleTv;
    /** 日付 */
    private DTextView dateTv;
    /** 賞賛数Box */
    private DTextView praiseNumTv;
    /** 称賛アイコン */
    private ImageView praiseIv;
    /** シェア */
    private ImageView shareIv;
    /** 説明 */
    private WebView blogContentWv;

    /** 特設PopupWindow */
    private MATPopupWindow popupWindow = null;

    /** コイン数　*/
    private int userCoin;
    /** 購入したコイン数 */
    private int userLikeNum;
    /** 合計のコイン数 */
    private int totalLikeNum;

    /** スキンファクトリ */
    private PlayerSkinFactoryInterface skinFactory = null;

    /** BlogResponse */
    private BlogDetailResponse res;

    /** 称賛数と称賛アイコンを更新する Handler */
    Handler refreshHandler = new Handler() {
        // Reads nothing from the message; it redraws the count and icon from the fields that
        // PurchaseResponseHandler has just set, on the Looper of the thread that built the
        // fragment.
        @Override
        public void handleMessage(Message msg) {
            praiseNumTv.setText(String.valueOf(totalLikeNum));
            // Only the max and already icons are chosen here, unlike the three-way choice in
            // ResponseHandler; 50 is the same cap that onClick enforces.
            if (userLikeNum >= 50) {
                praiseIv.setImageResource(skinFactory.getBlogPraiseMax());
            }else{
                praiseIv.setImageResource(skinFactory.getBlogPraiseAlready());
            }
        }
    };

    /** View */
    private View popupBg;

    /** Push通知からの場合 */
    private boolean fromPush = false;

    /**
     * SNSのShare用データ
     */
    private LinkedHashMap<String, String> share_params;
    
    /**
     * Root-view height minus the visible window frame height, recomputed on every global layout
     * and handed to PurchaseView; it is 0 until the first layout pass.
     */
    private int defaultHeight;

    /*
     * (non-Javadoc)
     *
     * @see
     * jp.valnovel.android.hsb.fragment.BaseFragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // タイトル・スキンの設定
        title_res_id = R.string.blog_title;

        // 呼び出し元画面からデータを取得
        Bundle bundle = getArguments();
        // Without arguments, blogId stays 0 and the detail request is sent with blog_id "0".
        if (bundle != null) {
            blogId = bundle.getInt("id");
            // When true, a null response or a post with an empty title makes ResponseHandler
            // navigate back instead of leaving a blank screen.
            fromPush = bundle.getBoolean("from_push", false);
        }

        // SNSのShare初期化
        share_params = new LinkedHashMap<String, String>();
        // スキンファクトリを取得
        skinFactory = PlayerSkinFactory.getSkin();
        // 入力中に自動的にウィンドウをずっとスクロール状態にする
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.blog_detail_fragment_layout,container, false);
        // The overlay goes into the activity's top frame, outside this fragment's view, so it must
        // be created before any popup uses popupBg and removed again in onDestroyView.
        addPopupBg();
        // Must follow the inflate, because it looks up the praise layout inside contentView.
        getSoftKeyboardDefaultHeight();
        TouchDismissUtil.dismissTouchEvent(contentView);
        // コンポーネントを設定
        initComponents();
        // レスポンスを受け取る
        getData();
        // getData runs after initComponents because the response handler writes into the views
        // found there.
        return contentView;
    }

    private void addPopupBg() {
        popupBg = new View(activity);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        popupBg.setLayoutParams(param);
        popupBg.setVisibility(View.GONE);
        // Alpha 0xb0 over black gives a translucent dark layer behind the purchase popups.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        popupBg.setBackgroundDrawable(dw);
        ((FrameLayout) activity
                .findViewById(R.id.main_activity_top_layout))
                .addView(popupBg);

    }

    @Override
    public void onDestroyView(){
        // Without this removal, each recreation of the view (for example after returning from the
        // purchase screen) would stack another overlay in the activity frame.
        super.onDestroyView();
        ((FrameLayout) activity
                .findViewById(R.id.main_activity_top_layout))
                .removeView(popupBg);
    }

    private void getSoftKeyboardDefaultHeight() {
        final RelativeLayout myLayout= (RelativeLayout) contentView.findViewById(R.id.blog_detail_praise_layout);
        // The listener is never removed, so defaultHeight follows every layout change, including
        // the keyboard opening and closing.
        myLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Rect r = new Rect();
                myLayout.getWindowVisibleDisplayFrame(r);

                // Example: root height 1920 with a visible frame from top 60 to bottom 1800 gives
                // 1920 - 1740 = 180.
                int screenHeight = myLayout.getRootView().getHeight();
                // r.bottom is the position above soft keypad or device
                // button.
                // if keypad is shown, the r.bottom is smaller than that
                // before.
                defaultHeight = screenHeight - (r.bottom - r.top);

                MATLog.e("Keyboard Size", "Size: " + defaultHeight);
            }
        });


    }

    /**
     * コンポーネントを設定
     */
    private void initComponents() {
        titleTv = (DTextView) contentView.findViewById(R.id.blog_detail_title);
        dateTv = (DTextView) contentView.findViewById(R.id.blog_detail_date);
        praiseNumTv = (DTextView) contentView
                .findViewById(R.id.blog_detail_praise_number);

        shareIv = (ImageView) contentView.findViewById(R.id.blog_detail_share);
        shareIv.setOnClickListener(this);
        blogContentWv = (WebView) contentView
                .findViewById(R.id.blog_detail_description);
        // Kept hidden until onPageFinished, so the post appears only once the page has loaded.
        blogContentWv.setVisibility(View.GONE);
        WebSettings webSettings = blogContentWv.getSettings();
        webSettings.setAppCacheEnabled(false);
        webSettings.setJavaScriptEnabled(true);
        // The CSS from convertToHtmlString forces 14px with !important, so this default size is
        // overridden for the post body.
        webSettings.setDefaultFontSize(20);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        // On KitKat and later, images load with the page; on older versions they are deferred
        // until onPageFinished turns loading back on.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            webSettings.setLoadsImagesAutomatically(true);
        }else{
            webSettings.setLoadsImagesAutomatically(false);
        }
        blogContentWv.setWebViewClient(new WebViewClient(){
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                // Turns image loading back on only where it was switched off at setup, which is
                // the pre-KitKat case.
                if(!blogContentWv.getSettings().getLoadsImagesAutomatically()){
                    blogContentWv.getSettings().setLoadsImagesAutomatically(true);
                }
                blogContentWv.setVisibility(View.VISIBLE);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                boolean intercept;
                // Any URL that differs from the description string is opened in an external
                // browser, and returning true stops the WebView from navigating away from the
                // post.
                if(url.equalsIgnoreCase(res.getDetail().getDescription())){
                    // The base WebViewClient returns false here, so the WebView loads this URL
                    // itself.
                    intercept = super.shouldOverrideUrlLoading(view, url);
                }else{
                    WebUtils.showBrowser(activity, url);
                    intercept = true;
                }
                return intercept;
            }
        });
        
        

        praiseIv = (ImageView) contentView
                .findViewById(R.id.blog_detail_praise_icon);
    }

    /**
     * ブログ詳細を取得
     */
    private void getData() {
        // The reply is parsed by ResponseHandler, which fills the views and the coin and like
        // counters.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("blog_id", String.valueOf(blogId));
        activity.getData(new ResponseHandler(), "blog/detail",
                map);
    }

    /**
     * 課金データを送信（提灯）
     */
    private void sendPurchaseData(int likeNum) {
        HashMap<String, String> maps = new HashMap<String,String>();
        // likeNum is also kept by PurchaseResponseHandler, although the counters shown afterwards
        // come from the server reply.
        maps.put("like_num", String.valueOf(likeNum)); // 提灯の数
        maps.put("like_type", "1"); // 種別固定：1
        maps.put("object_id", String.valueOf(blogId));
        activity.getData(new PurchaseResponseHandler(likeNum),
                "like/add", maps);
    }

    /**
     * One instance per purchase request, holding the number of likes that request asked for.
     */
    class PurchaseResponseHandler implements ResponseListener {
        int likeNum;

        public PurchaseResponseHandler(int likeNum) {
            this.likeNum = likeNum;
        }

        @Override
        public void onResponse(String result) {
            PraiseResponse res = GsonUtils.string2Obj(
                    result, PraiseResponse.class);
            // Unparsable or non-success replies change nothing: the counters, icon and count stay
            // as they were and no sound plays.
            if (res != null && "0200".equals(res.getStatus())) { // 0200:成功
                // The server's values replace the local ones rather than adding likeNum, so the
                // display matches the server after each purchase.
                userCoin = res.getUser_coin_num();
                userLikeNum = res.getUser_like_num();
                totalLikeNum = res.getObject_like_num();
                // The redraw is posted to refreshHandler rather than done here; the likeNum
                // carried as the message code is not read by handleMessage.
                refreshHandler.sendEmptyMessage(likeNum);
                // The sound depends on the user's total after the purchase: a returned total of 1
                // (a first like) plays the normal tap sound, and 2 or more plays the buy sound.
                if(userLikeNum > 1){
                    HSBSoundPool.INSTANCE.play(HSBSoundPool.SOUND_OF_VALNOVEL_BUY);
                }else{
                    HSBSoundPool.INSTANCE.play(HSBSoundPool.SOUND_OF_PUSH_NOMOAL);
                }
            }
        }
    }

    /**
     * Handles the single detail request made in getData and is the only place that enables the
     * praise icon.
     */
    class ResponseHandler implements ResponseListener {
        @Override
        public void onResponse(String result) {
            // A null result counts as a failure; only a screen opened from a push notification
            // goes back, and otherwise the views stay empty.
            if(result == null){
                if(fromPush){
                    ((MainActivity) activity).back();
                }
            }else{
                res = GsonUtils.string2Obj(result, BlogDetailResponse.class);

                // A non-success status leaves every view untouched and does not navigate back,
                // even when opened from a push.
                if (res != null && "0200".equals(res.getStatus())) { // 0200:成功
                    // An empty title is treated as a missing post, and the praise click listener
                    // is attached only past this check, so the icon does nothing until a valid
                    // post loads.
                    if (res.getDetail().getTitle() != null && !res.getDetail().getTitle().isEmpty()) {
                        // 称賛
                        praiseIv.setOnClickListener(BlogDetailFragment.this);

                        userCoin = res.getDetail().getUser_coin();// コイン数
                        String like_num = res.getDetail().getUser_like_num();// 購入したコイン数
                        // A null or empty value keeps the previous count (0 on first load); a
                        // non-numeric value makes parseInt throw NumberFormatException.
                        if (like_num != null && !like_num.isEmpty()) {
                            userLikeNum = Integer.parseInt(like_num);
                        }

                        // 提灯表示
                        if(userLikeNum >= 50){
                            praiseIv.setImageResource(skinFactory.getBlogPraiseMax());
                        }else if(userLikeNum > 0){
                            praiseIv.setImageResource(skinFactory.getBlogPraiseAlready());
                        }else{
                            praiseIv.setImageResource(skinFactory.getBlogPraiseBefore());
                        }

                        // Only the date part is displayed, so the time of day in begin_at does not
                        // affect the output.
                        String postedDate = DateFormatUtil.StringPattern(res.getDetail().getBegin_at(), "yyyy-MM-dd hh:mm:ss", "yyyy/MM/dd");

                        dateTv.setText("Posted :" + postedDate); // 日付表示
                        String total_like_num = res.getDetail().getLike_num(); // 合計のコイン数
                        // When like_num is missing, the label shows "0" but totalLikeNum keeps its
                        // previous value.
                        if (total_like_num != null && !total_like_num.isEmpty()) {
                            totalLikeNum = Integer.valueOf(total_like_num);
                            praiseNumTv.setText(total_like_num);
                        } else {
                            praiseNumTv.setText("0");
                        }

                        titleTv.setText(res.getDetail().getTitle());
                        // The description is wrapped by convertToHtmlString and loaded with a null
                        // base URL; this string is also what shouldOverrideUrlLoading compares
                        // tapped URLs against.
                        blogContentWv.loadDataWithBaseURL(null,
                                convertToHtmlString(res.getDetail().getDescription()), "text/html", "utf-8", null); // ブログ内容

                        // 共有リンクを作成
                        if (res.getDetail().getShare_flag() == 1) {
                            share_params.put("name", res.getDetail().getTitle());
                            share_params.put("caption", res
                                    .getArtist_name());
                            String imageUrl = res.getDetail().getImage_url();
                            if (imageUrl != null && !imageUrl.isEmpty()) {
                                share_params.put("picture", imageUrl);
                            } else {
                                share_params.put("picture", res.getArtist_image());
                            }
                            share_params.put("link", MATConfig.APP_URL);
                            shareIv.setVisibility(View.VISIBLE);
                        } else {
                            // With the icon hidden, the share branch of onClick cannot be reached
                            // and share_params stays empty.
                            shareIv.setVisibility(View.GONE);
                        }
                    } else {
                        if(fromPush){
                            ((MainActivity) activity).back();
                        }
                    }
                }
            }
        }
    }



    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 称賛
        case R.id.blog_detail_praise_icon:// 称賛数が足りない場合または称賛ができない場合、提示する。
            // With no coins, only the tip popup appears and no request is sent.
            if (userCoin <= 0) {
                showNoCoinsPopup();// コインないポップアップを表示
            } else {
                // The first like is sent right away with a count of 1, without the options popup.
                if (userLikeNum == 0) {// 初回の購入はダイアログなし
                    sendPurchaseData(1);
                } else {
                    // At the 50-like cap only an alert is shown and nothing is sent.
                    if(userLikeNum >= 50){
                        MATAlertDialog.showAlertDialog(activity, R.string.purchase_too_much);
                    }else{
                        // 購入オプションを表示
                        popupBg.setVisibility(View.VISIBLE);
                        // Anchored at the tapped icon; PurchaseView receives the coin balance, the
                        // current like count, the callback and the measured defaultHeight.
                        popupWindow=new MATPopupWindow(v, new PurchaseView(
                                activity, userCoin, userLikeNum, new Messageable() {
                            @Override
                            public void sendMessage(int message) {
                                // The popup is dismissed and cleared before the message is
                                // handled, so showNotEnoughPopup can put its own popup into
                                // popupWindow.
                                popupWindow.dismissPopupWindow();
                                popupWindow = null;
                                switch(message){
                                // The three special codes sit at the very bottom of the int range,
                                // away from the like counts handled by the default branch.
                                case -2147483646://キャンセル
                                    // no op
                                    break;
                                case -2147483648://コイン不足
                                    showNotEnoughPopup();
                                    break;
                                case -2147483647://購入上限
                                    MATAlertDialog.showAlertDialog(activity, R.string.purchase_too_much);
                                    break;
                                default://コイン購入数
                                    // Any other value is sent to like/add as the number of likes
                                    // to buy.
                                    sendPurchaseData(message);
                                }
                            }
                        },defaultHeight), new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                popupBg.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }
            break;
            // シェア
        case R.id.blog_detail_share:
            // The tap sound plays before the share popup opens.
            HSBSoundPool.INSTANCE.play(HSBSoundPool.SOUND_OF_PUSH_NOMOAL);
            SharePopupWindow.showSharePopup(v,new ShareView(activity, new Messageable(){
                @Override
                public void sendMessage(int message) {
                    // 0 shares through the activity, 1 through Twitter, and other values are
                    // ignored; both receive the share_params filled in ResponseHandler.
                    switch(message){
                    case 0:
                        activity.share_msg(share_params);
                        break;
                    case 1:
                        MyTwitter.getInstance().twitter_share(activity,share_params);
                        break;
                    default:
                        break;
                    }
                }}));
            break;
        default:
            HSBSoundPool.INSTANCE.play(HSBSoundPool.SOUND_OF_PUSH_NOMOAL);
            break;
        }
    }

    /**
     * Same flow as showNoCoinsPopup but with a different title string, and anchored at the whole
     * content view rather than the tapped icon.
     */
    private void showNotEnoughPopup() {
        popupBg.setVisibility(View.VISIBLE);
        popupWindow = new  MATPopupWindow(contentView, new PurchaseTipPopupView(activity, new Messageable(){
            @Override
            public void sendMessage(int message) {
                popupWindow.dismissPopupWindow();
                popupWindow = null;
                switch(message){
                // GO_CLICKED opens the coin purchase screen. It replaces this fragment and is put
                // on the back stack, so back returns here.
                case MATPopupWindow.GO_CLICKED:
                    Fragment goFragment = new AccountPurchaseFragment();
                    replaceFragment(goFragment, "AccountPurchaseFragment");
                    break;
                default:
                    break;
                }
            }}, R.string.purchase_not_enough_title, R.string.purchase_not_enough_subtitle, R.string.purchase_not_enough_description), new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupBg.setVisibility(View.GONE);
                }
            });
    }

    /**
     * フラグメントを追加して遷移させる
     */
    private void jumpFragment(Fragment fragment, String tag) {
        // Adds the fragment on top of the current one, unlike replaceFragment, which replaces it.
        // Both push onto the back stack.
        FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
        if (tag == null) {
            trans.add(R.id.main_content_area, fragment);
        } else {
            trans.add(R.id.main_content_area, fragment, tag);
        }
        trans.addToBackStack(null);
        trans.commit();
    }
    /**
     * Replacing this fragment destroys its view, so onDestroyView removes the overlay; going back
     * recreates the view, which adds the overlay again and fetches the post again.
     */
    private void replaceFragment(Fragment fragment, String tag) {
        FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
        if(tag == null){
            trans.replace(R.id.main_content_area, fragment);
        }else{
            trans.replace(R.id.main_content_area, fragment, tag);
        }
        trans.addToBackStack(null);
        trans.commit();

    }

    /**
     * Shown when the balance is zero or below, before any purchase options; GO_CLICKED leads to
     * the coin purchase screen through replaceFragment.
     */
    private void showNoCoinsPopup() {
        popupBg.setVisibility(View.VISIBLE);
        popupWindow = new  MATPopupWindow(contentView, new PurchaseTipPopupView(activity, new Messageable(){

            @Override
            public void sendMessage(int message) {
                // Cleared first so that a later popup can take the field; any message other than
                // GO_CLICKED only closes the popup.
                popupWindow.dismissPopupWindow();
                popupWindow = null;
                switch(message){
                case MATPopupWindow.GO_CLICKED:
                    Fragment goFragment = new AccountPurchaseFragment();
                    replaceFragment(goFragment, "AccountPurchaseFragment");
                    break;
                default:
                    break;
                }

            }

        }, R.string.purchase_no_coins_title, R.string.purchase_not_enough_subtitle, R.string.purchase_not_enough_description), new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                popupBg.setVisibility(View.GONE);
            }
        });
    }

    private String convertToHtmlString(String description){

        // The CSS forces 14px sans-serif on every element and black text on everything except
        // links, overriding inline styles through !important; the body style lets long words and
        // URLs wrap.
        String htmlFormat = "<html> \n" +
                "<head> \n" +
                "<style type=\"text/css\"> \n" +
                "body, body *{font-size:14px!important;font-family:Sans-serif!important;}" +
                "body :not(a){color:#000000!important;}\n" +
                "</style> \n" +
                "</head> \n" +
                "<body style=\"word-break:break-all;word-wrap:break-word;\">%s</body> \n" +
                "</html>";

        // The description is passed as a format argument, so any % signs in it are copied
        // literally; when MATHelper.isEmpty reports it empty, the body is left blank.
        return String.format(htmlFormat, MATHelper.isEmpty(description) ? "" : description);


    }
}
