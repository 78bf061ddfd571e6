/*
 * Shows one photobook photo full screen, lets the user pan, pinch-zoom and swipe to the
 * neighbouring photos, and spend coins to like the shown photo. onCreateView sends a detail
 * request; the reply, parsed in parseResult, stores photobookDetail and starts loads of the
 * current, previous and next images, which all return through onLoadingComplete into imageMap. The
 * touch listener works on a shared working matrix, bounded by matrixCheckScale and matrixCorrect,
 * and a long enough swipe calls nextImage or previousImage, which show a cached neighbour and
 * request its detail. Like taps pass coin checks and popups before likeIt posts the like, whose
 * reply feeds refreshHandler. A dimming view added to the activity's top layout is shown under
 * every popup.
 */
package jp.valnovel.android.hsb.fragment.photobook;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.HashMap;
import java.util.Map;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.Messageable;
import jp.valnovel.android.hsb.activity.BaseActivity;
import jp.valnovel.android.hsb.activity.MainActivity;
import jp.valnovel.android.hsb.dto.PhotoBookItemDetail;
import jp.valnovel.android.hsb.fragment.BaseFragment;
import jp.valnovel.android.hsb.fragment.account.AccountPurchaseFragment;
import jp.valnovel.android.hsb.response.PhotoBookDetailResponse;
import jp.valnovel.android.hsb.response.PraiseResponse;
import jp.valnovel.android.hsb.skinfactory.PlayerSkinFactory;
import jp.valnovel.android.hsb.skinfactory.PlayerSkinFactoryInterface;
import jp.valnovel.android.hsb.util.DataLoader;
import jp.valnovel.android.hsb.util.GsonUtils;
import jp.valnovel.android.hsb.util.HSBSoundPool;
import jp.valnovel.android.hsb.util.MATHelper;
import jp.valnovel.android.hsb.view.DTextView;
import jp.valnovel.android.hsb.view.HSBImageSwitcher;
import jp.valnovel.android.hsb.view.MATAlertDialog;
import jp.valnovel.android.hsb.view.MATPopupWindow;
import jp.valnovel.android.hsb.view.PurchaseTipPopupView;
import jp.valnovel.android.hsb.view.PurchaseView;
import jp.valnovel.android.hsb.view.TitleBarView;
import jp.valnovel.android.ia.R;

/**
 * Registered as the image load listener for all three loads started per reply, and as the click
 * listener for the like and comment buttons.
 */
public class PhotoBookDetailFragment extends BaseFragment implements ImageLoadingListener, View.OnClickListener {

	BaseActivity mActivity = null;
	View mContextView = null;
	LayoutInflater mLayoutInflater = null;
	private MATPopupWindow popupWindow = null;
	/**
	 * Read from the arguments in onCreate and replaced on each swipe, so likes and comments always
	 * target the photo on screen.
	 */
	int mPhotobook_id;
	/**
	 * Null until the first successful detail reply; the touch and click paths check it before use.
	 */
	PhotoBookItemDetail photobookDetail;
	ImageButton likeImageView;
	ImageButton commentiImageView;
	HSBImageSwitcher imageSwitcher;
	LinearLayout buttonsLayout;
	String imgURL = null;
	/**
	 * Bitmaps keyed by image URL, emptied on each successful detail reply before the new loads
	 * start.
	 */
	Map<String, Bitmap> imageMap = new HashMap<String, Bitmap>();
	FrameLayout mainView;
	TitleBarView titleBar;
	DTextView likeNumTextView;
	DTextView commentNumTextView;
	
	/**
	 * Gives the matrix checks the bitmap's own size; while it is null both checks return false and
	 * no matrix is applied.
	 */
	private Bitmap currentImage = null;
	
	private PlayerSkinFactoryInterface skinFactory = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (BaseActivity)getActivity();
		title_res_id = R.string.photo_book_title;
		skinFactory = PlayerSkinFactory.getSkin();
		Bundle bundle = getArguments();
		// The fragment must be created with an arguments bundle; a missing key gives Bundle's
		// default of 0.
		mPhotobook_id = bundle.getInt("photobook_id");
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayoutInflater = LayoutInflater.from(mActivity);
		mContextView = mLayoutInflater.inflate(R.layout.photobook_detail_fragment_layout, null, false);
		init();
		addPopupBg();
		// The query string is the user token info followed by the artist and photobook ids.
		sendRequest(getUserTokenInfo() + "&artist_id=" + MATConfig.ARTIST_ID + "&photobook_id=" + mPhotobook_id);
		return mContextView;
	}
	
	private View popupBg;
	
	private void addPopupBg() {
        // A full-size overlay, initially gone, with a partly transparent black background.
        popupBg = new View(activity);
        popupBg.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        popupBg.setVisibility(View.GONE);
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        popupBg.setBackgroundDrawable(dw);
        // Added to the activity's top layout rather than this fragment's view, so it dims the
        // whole screen behind a popup.
        FrameLayout top = (FrameLayout)activity.findViewById(R.id.main_activity_top_layout);
        top.addView(popupBg);
    }
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
        FrameLayout top = (FrameLayout)activity.findViewById(R.id.main_activity_top_layout);
        // The overlay belongs to the activity's layout, so it must be taken out here; each
        // onCreateView adds a fresh one.
        top.removeView(popupBg);
	}
	
	@Override
	public void onDestroy() {
		((MainActivity)mActivity).setTitleVisibility(true);
		super.onDestroy();
	}
	
	private void init(){
		likeImageView = (ImageButton) mContextView.findViewById(R.id.img_like);
		commentiImageView = (ImageButton) mContextView.findViewById(R.id.img_comment);
		likeNumTextView = (DTextView) mContextView.findViewById(R.id.text_like_number);
		commentNumTextView = (DTextView) mContextView.findViewById(R.id.text_comment_number);
		imageSwitcher = (HSBImageSwitcher) mContextView.findViewById(R.id.photobook_detail_img);
		mainView = (FrameLayout) mContextView.findViewById(R.id.photobook_detail_main);
		buttonsLayout = (LinearLayout) mContextView.findViewById(R.id.photobook_detail_buttons);
		titleBar = (TitleBarView) mContextView.findViewById(R.id.title_bar);
		commentiImageView.setImageResource(R.drawable.comment_icon);
		likeImageView.setImageResource(skinFactory.getPhotoBookPraiseBefore());
		titleBar.setTitle(R.string.photo_book_title);
		titleBar.modifyBackKeyResource(true);
		// Touches on the photo drive panning, zoom, tap-to-toggle and swipe navigation.
		imageSwitcher.setOnTouchListener(touchListener_select);
		((MainActivity)mActivity).setTitleVisibility(false);
		
		likeImageView.setOnClickListener(this);
		commentiImageView.setOnClickListener(this);
	}
	
	/**
	 * Gesture state: 0 idle, 1 one-finger drag, otherwise the pointer count; only 1 and 2 change
	 * the matrix on move.
	 */
	protected int mode 	= 0;  
    /**
     * Finger x at the first event whose correction moved the image sideways; a swipe is measured
     * from here, and 0 means not yet recorded.
     */
    protected float dragX = 0;    
    /**
     * Working matrix, rebuilt from startmatrix on every move and applied to the view only when its
     * scale passes matrixCheckScale.
     */
    protected Matrix matrix = new Matrix();  
    protected Matrix startmatrix = new Matrix();  
    /**
     * Finger spacing when the second finger went down; the pinch ratio divides by it.
     */
    protected float distance;  
    protected PointF point;  
    /**
     * Visible window frame, set in onLoadingComplete; a swipe must travel more than a quarter of
     * its width.
     */
    protected Rect frame;
    /**
     * Size of the switcher when the current image was shown; it bounds every correction during
     * touch.
     */
    protected Point viewSize = new Point();
    protected boolean isShowInfo = true;
    /**
     * 对Bitmap图片的拖动放大缩小操作
     */  
    private View.OnTouchListener touchListener_select = new View.OnTouchListener() {  
      
        @Override  
        public boolean onTouch(View v, MotionEvent event) { 
            switch(event.getAction() & MotionEvent.ACTION_MASK) {  
            case MotionEvent.ACTION_DOWN:  
                ((ImageView)imageSwitcher.getChildAt(0)).setScaleType(ImageView.ScaleType.MATRIX); 
                mode = 1;  
                dragX = 0;
                point = new PointF(event.getX(), event.getY());  
                // The snapshot is the base for this gesture, so each move applies the total offset
                // from the down point instead of stacking offsets.
                startmatrix.set(imageSwitcher.getImageMatrix());  
                break;  
              
            case MotionEvent.ACTION_POINTER_DOWN:  
                // A third finger makes mode 3, which no move case handles, so the image stays put
                // until release.
                mode = event.getPointerCount();  
                if(2 == mode){  
                    startmatrix.set(imageSwitcher.getImageMatrix());  
                    distance = getdistance(event);  
                }  
                break;  
              
            case MotionEvent.ACTION_MOVE:  
                switch(mode){  
                case 1:  
                    matrix.set(startmatrix);  
                    // Total finger travel since the down point, added to the snapshot.
                    matrix.postTranslate(event.getX() - point.x, event.getY() - point.y);  
                    break;  
                case 2:  
                    // Example: fingers start 100 px apart and are now 150 apart, so ratio is 1.5
                    // and the image grows by half about the fingers' midpoint. Below 10 px of
                    // spacing the step is skipped, which avoids huge ratios from a tiny divisor.
                    float ratio = getdistance(event) / distance;  
                    if(distance > 10f && getdistance(event) > 10f) {  
                        PointF mid = getmid(event);  
                        matrix.set(startmatrix);  
                        matrix.postScale(ratio, ratio, mid.x, mid.y);   
                    }  
                    break;  
                }  
                break;  
              
            case MotionEvent.ACTION_UP:  
            case MotionEvent.ACTION_POINTER_UP:  
                // Release within 20 px of the down point counts as a tap and toggles the buttons
                // and title bar; anything longer is treated as a possible swipe.
                if(Math.sqrt(Math.pow(point.x - event.getX(), 2) + Math.pow(point.y - event.getY(), 2)) < 20){
                	//单击弹出/收起信息
                	if(isShowInfo){
                		isShowInfo = !isShowInfo;
                		buttonsLayout.setVisibility(View.INVISIBLE);
                		titleBar.setVisibility(View.INVISIBLE);
                	}else{
                		isShowInfo = !isShowInfo;
                		buttonsLayout.setVisibility(View.VISIBLE);
                		titleBar.setVisibility(View.VISIBLE);
                	}
                } else {
                	//滑动切换
                	if (mode == 1 && dragX != 0 && Math.abs(dragX - event.getX()) > (frame.right - frame.left) / 4 && photobookDetail != null) {
                		if ((dragX) > (event.getX()) && photobookDetail.getNextPhotoBookItemDetail() != null) {
							nextImage();
						} else if (dragX < event.getX() && photobookDetail.getPreviousPhotoBookItemDetail() != null) {
							previousImage();
						}
                	}
                }
                // Reset so later moves do nothing until the next down.
                mode = 0;  
                break;  
            }  
            // After every event but the first down, the matrix is shown only if its scale is
            // allowed; otherwise the view keeps its last applied matrix and the next move rebuilds
            // from startmatrix.
            if ((event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_DOWN) {
            	if (matrixCheckScale(viewSize.x, viewSize.y)) {
        			boolean outScreen = matrixCorrect(viewSize.x, viewSize.y);
        			imageSwitcher.setImageMatrix(matrix);
        			// The first sideways correction marks where the image stopped following the
        			// finger, which starts swipe measuring.
        			if (dragX == 0 && outScreen) {
        				dragX = event.getX();
        			}
        		}
			}
            
            // Consuming every event keeps the move and up events coming to this listener.
            return true;
        }   
    };

    /**
     * 获得两个触点间的距离
     */  
    private float getdistance(MotionEvent event) {  
        // Needs two pointers; it is only called when the pointer count is 2.
        float x = event.getX(1) - event.getX(0);  
        float y = event.getY(1) - event.getY(0);  
        return (float)Math.sqrt(x * x + y * y);  
    }  
    
    /**
     * 校正Bitmap图片显示的格式，避免缩放过程中出现Bitmap只存在一边的问题
     */  
    private boolean matrixCorrect(int widthScreen, int heightScreen) {
    	if (currentImage == null) {
			return false;
		}
    	boolean outScreen = false;
    	float[] f = new float[9];
        matrix.getValues(f);
        
        float widthImage = currentImage.getWidth();
        float heightImage = currentImage.getHeight();
 
        // The first six matrix values form the affine transform; these are the bitmap's four
        // corners in view coordinates (top-left, top-right, bottom-left, bottom-right).
        float x1 = f[0] * 0 + f[1] * 0 + f[2];
        float y1 = f[3] * 0 + f[4] * 0 + f[5];
        float x2 = f[0] * widthImage + f[1] * 0 + f[2];
        float y2 = f[3] * widthImage + f[4] * 0 + f[5];
        float x3 = f[0] * 0 + f[1] * heightImage + f[2];
        float y3 = f[3] * 0 + f[4] * heightImage + f[5];
        float x4 = f[0] * widthImage + f[1] * heightImage + f[2];
        float y4 = f[3] * widthImage + f[4] * heightImage + f[5];  
 
        // Drawn width and height are the lengths of the transformed top and left edges.
        double newWidth = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
        double newHeight = Math.sqrt((x1 - x3) * (x1 - x3) + (y1 - y3) * (y1 - y3));
        // Wider than the view: a gap at either side is closed by pulling that edge to the view
        // border. Narrower: centred. Equal: left-aligned.
        if (newWidth > widthScreen) {
			if (x1 > 0) {
				matrix.postTranslate(0 - x1, 0);
				outScreen = true;
			} else if (x2 < widthScreen) {
				matrix.postTranslate(widthScreen - x2, 0);
				outScreen = true;
			}
		} else if (newWidth < widthScreen) {
			// Example: view 1080 wide, drawn width 540, x1 100; shift is 540 - 270 - 100 = 170,
			// putting x1 at 270 so the image is centred. widthScreen / 2 is integer division.
			matrix.postTranslate( (float) (widthScreen / 2 - newWidth / 2.0 - x1), 0);
			outScreen = true;
		} else {
			matrix.postTranslate(0 - x1, 0);
			outScreen = true;
		}
        // Vertical placement uses the same rules as horizontal but does not change the result.
        if (newHeight < heightScreen) {
        	matrix.postTranslate(0, (float) (heightScreen / 2 - newHeight / 2.0 - y1));
		} else if (newHeight > heightScreen) {
			if (y1 > 0) {
				matrix.postTranslate(0, 0 - y1);
			} else if (y3 < heightScreen) {
				matrix.postTranslate(0, heightScreen - y3);
			}
		} else {
			matrix.postTranslate(0, 0 - y1);
		}
        // False only when the image is wider than the view and already covers it sideways, that
        // is, while panning freely inside a zoomed image.
        return outScreen;
    }
    
    /**
     * 检查当前缩放倍率是否正常
     */
    private boolean matrixCheckScale(int widthScreen, int heightScreen) {
    	if (currentImage == null) {
			return false;
		}
    	float[] f = new float[9];
        
        matrix.getValues(f);
 
        float widthImage = currentImage.getWidth();
        float heightImage = currentImage.getHeight();

        float x1 = f[0] * 0 + f[1] * 0 + f[2];
        float y1 = f[3] * 0 + f[4] * 0 + f[5];
        float x2 = f[0] * widthImage + f[1] * 0 + f[2];
        float y2 = f[3] * widthImage + f[4] * 0 + f[5];
        float x3 = f[0] * 0 + f[1] * heightImage + f[2];
        float y3 = f[3] * 0 + f[4] * heightImage + f[5];
        float x4 = f[0] * widthImage + f[1] * heightImage + f[2];
        float y4 = f[3] * widthImage + f[4] * heightImage + f[5];  
         
        double newWidth = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
        double newHeight = Math.sqrt((x1 - x3) * (x1 - x3) + (y1 - y3) * (y1 - y3));
        // Example for a 1080x1920 view: drawn 540x960 fills neither side and is rejected, so
        // shrinking past a fit is refused; a drawn width above 3240 is also rejected.
        if ((newWidth >= widthScreen || newHeight >= heightScreen) && newWidth <= widthScreen * 3) {
			return true;
		} else {
			return false;
		}
    }
     
    /** 
     * 计算两个触点的中点 
     */  
    private PointF getmid(MotionEvent event) {  
        float midx = (event.getX(1) + event.getX(0)) / 2;  
        float midy = (event.getY(1) + event.getY(0)) / 2;  
        return new PointF(midx, midy);  
    }
    
    /**
     * 收到收藏（点赞）后更新
     */
	Handler refreshHandler = new Handler() {
		// Expects Integer values under "userLikeNum" and "totalLikeNum", as likeIt puts them. The
		// first-like icon is never chosen here because a like has just been made.
		public void handleMessage(Message msg) {
			@SuppressWarnings("unchecked")
			Map<String, Object> likeCounts = (Map<String, Object>)msg.obj;
			likeNumTextView.setText(String.valueOf(likeCounts.get("totalLikeNum")));
			if ((Integer)likeCounts.get("userLikeNum") >= 50) {
				likeImageView.setImageResource(skinFactory.getPhotoBookPraiseMax());
			} else {
				likeImageView.setImageResource(skinFactory.getPhotoBookPraiseAlready());
			}
		}	
	};
	
	private void sendRequest(String param) {
		// The reply comes back through handler.
		DataLoader dataLoader = new DataLoader(activity, MATConfig.PHOTOBOOK_DETAIL, handler);
		dataLoader.execute(new String[] { param });
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only successful, non-empty replies are parsed; any other reply is dropped without
			// feedback.
			if (msg.what == MATConfig.MSG_SUCCESS && 
					msg.obj != null && !MATHelper.isEmpty(msg.obj.toString())) {
				parseResult(msg.obj.toString());
			}
		}
	};
	
	private void parseResult(String result) {
		if (result != null) {
			PhotoBookDetailResponse res = GsonUtils.string2Obj(result, PhotoBookDetailResponse.class);
			// Status "0200" is treated as success; any other status leaves the screen unchanged.
			if (res != null && "0200".equals(res.getStatus())) {
				imgURL = res.getPhotoBookDetail().getCurrentPhotoBookItemDetail().getImage_url();
				photobookDetail = res.getPhotoBookDetail();
				// Emptied before the new loads, so neighbours of the previous photo are dropped;
				// the current photo is asked for again and served from the image loader's caches
				// when present.
				imageMap.clear();
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.fire_icon)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new SimpleBitmapDisplayer())
				.build();
				ImageLoader.getInstance().loadImage(imgURL,options, this);
				
				if (photobookDetail.getPreviousPhotoBookItemDetail() != null) {
					ImageLoader.getInstance().loadImage(
							photobookDetail.getPreviousPhotoBookItemDetail().getImage_url(),options, this);
				}
				if (photobookDetail.getNextPhotoBookItemDetail() != null) {
					ImageLoader.getInstance().loadImage(
							photobookDetail.getNextPhotoBookItemDetail().getImage_url(),options, this);
				}
				
				likeNumTextView.setText(res.getPhotoBookDetail().getCurrentPhotoBookItemDetail().getLike_total()+"");
				commentNumTextView.setText(res.getPhotoBookDetail().getCurrentPhotoBookItemDetail().getComment_total()+"");
				
				// Three icon states from the user's own like count: 0 shows the first-like icon, 1
				// to 49 the liked icon, 50 or more the maximum icon. Example: 3 likes gives the
				// liked icon.
				if (res.getPhotoBookDetail().getCurrentPhotoBookItemDetail().getUser_like_num() >= 50) {
					likeImageView.setImageResource(skinFactory.getPhotoBookPraiseMax());
				} else if (res.getPhotoBookDetail().getCurrentPhotoBookItemDetail().getUser_like_num() == 0) {
					likeImageView.setImageResource(skinFactory.getPhotoBookPraiseBefore());
				} else {
					likeImageView.setImageResource(skinFactory.getPhotoBookPraiseAlready());
				}
			}
		}
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		frame = new Rect(); 
		// Refreshed on every completed load; only its width is used, as the swipe threshold.
		mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int imgViewWidth = imageSwitcher.getWidth();
		int w = loadedImage.getWidth();
		int h = loadedImage.getHeight();
		// Fits the bitmap to the switcher width, then caps the height at the space above the
		// buttons while keeping the aspect ratio. Example: a 1000x2000 bitmap in a 1080-wide view
		// scales to 2160 high; with 1800 available, height becomes 1800 and width 900.
		double scaledHeight = h / (double)w * imgViewWidth;
		int imgViewHeight = mainView.getHeight() - buttonsLayout.getHeight();
		
		int imgWidth;
		int imgHeight;
		
		if (scaledHeight > imgViewHeight) {
			imgHeight = imgViewHeight;
			imgWidth = (int)(imgViewWidth * (imgViewHeight / scaledHeight));
		} else {
			imgWidth = imgViewWidth;
			imgHeight = (int)scaledHeight;
		}
		
		// Current, previous and next images all arrive here and are cached by URL. Only the
		// current one becomes currentImage and is displayed. viewSize is taken after it is shown and
		// bounds the touch checks.
		imageMap.put(imageUri, loadedImage);
		// photobookDetail is already set, since loads start only after parseResult assigns it.
		if (imageUri.equals(photobookDetail.getCurrentPhotoBookItemDetail().getImage_url())) {
			currentImage = loadedImage;
			imageSwitcher.setImageDrawable(loadedImage);
			matrixCorrect(imageSwitcher.getWidth(),imageSwitcher.getHeight());
			viewSize.x = imageSwitcher.getWidth();
			viewSize.y = imageSwitcher.getHeight();
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_comment:
			// Opens the comments for the photo currently shown, not necessarily the one the
			// fragment was opened with.
			HSBSoundPool.INSTANCE.play(HSBSoundPool.SOUND_OF_PUSH_NOMOAL);
			PhotoBookCommentFragment.open(mActivity, mPhotobook_id);
			break;
		case R.id.img_like:
			if (photobookDetail != null) {
				// Check order: no coins shows the buy prompt, a first like is sent at once as 1,
				// 50 or more likes shows an alert, and only otherwise the amount picker opens.
				if (photobookDetail.getUserCoin() <= 0) {
					showNoCoinsPopup();
					break;
				}
				if (photobookDetail.getCurrentPhotoBookItemDetail().getUser_like_num() == 0) {
					likeIt(1);
					break;
				}
				if (photobookDetail.getCurrentPhotoBookItemDetail().getUser_like_num() >= 50) {
					MATAlertDialog.showAlertDialog(activity, R.string.purchase_too_much);
					break;
				}
				
				// The dimming overlay is shown before the popup and hidden by its dismiss
				// listener.
				popupBg.setVisibility(View.VISIBLE);
				popupWindow = new MATPopupWindow(v,
						new PurchaseView(activity, 
								photobookDetail.getUserCoin(), 
								photobookDetail.getCurrentPhotoBookItemDetail().getUser_like_num(),
								new Messageable() {
							@Override
							public void sendMessage(int message) {
								// The popup is closed and dropped before acting on the choice, so
								// a follow-up popup starts cleanly.
								popupWindow.dismissPopupWindow();
								popupWindow = null;
								// Integer.MIN_VALUE means not enough coins, MIN_VALUE+1 too many and
								// MIN_VALUE+2 cancel. Any other value is sent as the like count.
								switch (message) {
								case Integer.MIN_VALUE+2:
									break;
								case Integer.MIN_VALUE:
									showNotEnoughPopup();
									break;
								case Integer.MIN_VALUE+1:
									MATAlertDialog.showAlertDialog(activity, R.string.purchase_too_much);
									break;
								default:
									likeIt(message);
									break;
								}
							}
						}, 
						400),
					new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							popupBg.setVisibility(View.GONE);
						}
					});
			}
			break;
		default:
			break;
		}
	}
	
	private void likeIt(int num) {
		// Posts a photobook like (like_type 2) of num likes for mPhotobook_id.
		DataLoader dataLoader = new DataLoader(activity, MATConfig.PHOTOBOOK_LIKE, new Handler() {
			public void handleMessage(Message msg) {
				if (msg.obj != null && !MATHelper.isEmpty(msg.obj.toString())) {
					if (msg.what == MATConfig.MSG_SUCCESS) {
						// On success the shown total is bumped by one at once; the server's
						// figures then replace it through refreshHandler.
						likeNumTextView.setText((Integer.valueOf(likeNumTextView.getText().toString()) + 1) + "");						
					}
					String result = msg.obj.toString();
					PraiseResponse res = GsonUtils.string2Obj(result, PraiseResponse.class);
					if (res != null 
							&& "0200".equals(res.getStatus())) {
						int userCoin = res.getUser_coin_num();
						int userLikeNum = res.getUser_like_num();
						int totalLikeNum = res.getObject_like_num();
						

						// The server's coin and like counts are stored so the next like tap checks
						// against them.
						PhotoBookItemDetail currentPhotoBookItemDetail = photobookDetail.getCurrentPhotoBookItemDetail();
						photobookDetail.setUserCoin(userCoin);
						currentPhotoBookItemDetail.setLike_total(totalLikeNum);
						currentPhotoBookItemDetail.setUser_like_num(userLikeNum);
						
						Map<String, Object> likeCounts = new HashMap<String, Object>();
						likeCounts.put("userCoin", userCoin);
						likeCounts.put("userLikeNum", userLikeNum);
						likeCounts.put("totalLikeNum", totalLikeNum);
						Message message = new Message();
						message.what = 0;
						message.obj = likeCounts;
						refreshHandler.sendMessage(message);
						// A repeated like plays the purchase sound, the first one the plain push
						// sound.
						if (userLikeNum > 1) {
							HSBSoundPool.INSTANCE.play(HSBSoundPool.SOUND_OF_VALNOVEL_BUY);
						} else {
							HSBSoundPool.INSTANCE.play(HSBSoundPool.SOUND_OF_PUSH_NOMOAL);
						}
					}
				}
			}
		});
		dataLoader.execute(new String[] { 
				getUserTokenInfo()
				+ "&artist_id=" 
				+ MATConfig.ARTIST_ID 
				+ "&like_type=2"
				+ "&object_id="
				+ mPhotobook_id
				+ "&like_num="
				+ num});
	}
	
	/**
	 * Prompt for a chosen like amount that costs more coins than the user has; choosing go opens
	 * the coin purchase screen, anything else only closes it.
	 */
	private void showNotEnoughPopup() {
		popupBg.setVisibility(View.VISIBLE);
		popupWindow = new MATPopupWindow(mContextView,
				new PurchaseTipPopupView(activity, new Messageable() {
					@Override
					public void sendMessage(int message) {
						popupWindow.dismissPopupWindow();
						popupWindow = null;
						switch (message) {
						case MATPopupWindow.GO_CLICKED:
							((MainActivity) mActivity).replace(new AccountPurchaseFragment());
							break;
						default:
							break;
						}
					}
				}, R.string.purchase_not_enough_title, R.string.purchase_not_enough_subtitle, R.string.purchase_not_enough_description), 
				new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						popupBg.setVisibility(View.GONE);
					}
				});
	}
	
	/**
	 * Same as showNotEnoughPopup but with the title for a user with no coins at all.
	 */
	private void showNoCoinsPopup() {
		popupBg.setVisibility(View.VISIBLE);
		popupWindow = new MATPopupWindow(mContextView,
				new PurchaseTipPopupView(activity, new Messageable() {
					@Override
					public void sendMessage(int message) {
						popupWindow.dismissPopupWindow();
						popupWindow = null;
						switch (message) {
						case MATPopupWindow.GO_CLICKED:
							((MainActivity) mActivity).replace(new AccountPurchaseFragment());
							break;
						default:
							break;
						}
					}
				}, R.string.purchase_no_coins_title, R.string.purchase_not_enough_subtitle, R.string.purchase_not_enough_description), 
				new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						popupBg.setVisibility(View.GONE);
					}
				});
	}
	
	public void nextImage() {
		if (photobookDetail.getNextPhotoBookItemDetail() != null) {
			// The image is taken from imageMap, which holds it only once its load has completed.
			// Until then currentImage is null and the matrix checks do nothing. The following request
			// replaces photobookDetail and reloads the neighbouring images; the shown photo's id is
			// kept at once, for likes, comments and a view recreated from the back stack.
			mPhotobook_id = photobookDetail.getNextPhotoBookItemDetail().getPhotobook_id();
			// The boolean passed to changeImage is true for next and false for previous.
			currentImage = imageMap.get(photobookDetail.getNextPhotoBookItemDetail().getImage_url());
			imageSwitcher.changeImage(imageMap.get(photobookDetail.getNextPhotoBookItemDetail().getImage_url()), true);
			sendRequest(getUserTokenInfo() + "&artist_id=" + MATConfig.ARTIST_ID + "&photobook_id=" + photobookDetail.getNextPhotoBookItemDetail().getPhotobook_id());
		}
	}
	
	public void previousImage() {
		// Mirrors nextImage for the previous photo.
		if (photobookDetail.getPreviousPhotoBookItemDetail() != null) {
			mPhotobook_id = photobookDetail.getPreviousPhotoBookItemDetail().getPhotobook_id();
			currentImage = imageMap.get(photobookDetail.getPreviousPhotoBookItemDetail().getImage_url());
			imageSwitcher.changeImage(imageMap.get(photobookDetail.getPreviousPhotoBookItemDetail().getImage_url()), false);
			sendRequest(getUserTokenInfo() + "&artist_id=" + MATConfig.ARTIST_ID + "&photobook_id=" + photobookDetail.getPreviousPhotoBookItemDetail().getPhotobook_id());
		}
	}
}
