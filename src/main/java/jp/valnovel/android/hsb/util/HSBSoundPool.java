/*
 * Plays short UI sound effects through a single SoundPool held by the one enum constant, keyed by
 * the SOUND_OF_* indexes. init must run first: it stores the context, reads the enableSound
 * preference and loads only the heart-beat sample. When that first load completes, the listener
 * plays the heart beat, detaches itself and loads the other 27 samples on a new thread. play looks
 * each index up in a map shared by the caller's thread and that loader thread, and enable persists
 * the on/off setting.
 */
package jp.valnovel.android.hsb.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.valnovel.android.ia.R;

public enum HSBSoundPool {

    /**
     * The sole constant makes the enum a process-wide singleton; its constructor runs once when
     * the class is first used, creating the pool before init is called.
     */
    INSTANCE;

    // 返回
    public static int SOUND_OF_CLICK_BACK_BUTTION = 0;
    // 列表点击音
    public static int SOUND_OF_CLICK_LIST_ITEM = 1;
    // 打开feedback
    public static int SOUND_OF_OPEN_FEED_BACK = 2;
    // 发送SNS
    public static int SOUND_OF_SEND_SNS = 3;
    // 打开道具栏
    public static int SOUND_OF_OPENING_LIVE_TOOL = 4;
    // 道具栏摇晃声音
    public static int SOUND_OF_OPENING_LIVE_TOOL_SHAKE_FIRE = 5;
    // 打开e-Map
    public static int SOUND_OF_OPENING_MMAP = 6;
    // 推送
    public static int SOUND_OF_PUSH_NOMOAL = 7;
    // 打开個人アカウント
    public static int SOUND_OF_OPENING_USER_ACCOUNT = 8;
    // m-radio 播放
    public static int SOUND_OF_M_RADIO_BEFORE_PLAY = 9;
    // 选择播放列表
    public static int SOUND_OF_CLICK_PLAYLIST_BUTTON = 10;
    // 应用启动声音
    public static int SOUND_OF_APP_OPEN = 11;
    // 发送单语
    public static int SOUND_OF_SEND_WORD = 12;
    // 打开News
    public static int SOUND_OF_OPEN_NEWS = 13;
    // 打开tour
    public static int SOUND_OF_OPEN_TOUR = 14;
    // 打开Music
    public static int SOUND_OF_OPEN_MUSIC = 15;
    // 打开MY wish
    public static int SOUND_OF_OPEN_MY_WISH = 16;
    //  打开Cloud Player
    public static int SOUND_OF_OPEN_CLOUD_PLAYER = 17;
    // 打开Blog
    public static int SOUND_OF_OPEN_BLOG = 18;
    // 打开 M radio
    public static int SOUND_OF_OPEN_M_RADIO = 19;
    // 打开 M photo
    public static int SOUND_OF_OPEN_M_PHOTO = 20;
    // 打开 store
    public static int SOUND_OF_OPEN_STORE = 21;
    // 打开SNS
    public static int SOUND_OF_OPEN_SNS = 22;
    // 心跳
    public static int SOUND_OF_HEART_BEAT = 23;
    // maturi购买
    public static int SOUND_OF_VALNOVEL_BUY = 24;
    // 收到M member
    public static int SOUND_OF_M_MEMBER = 25;
    // 打开 profile
    public static int SOUND_OF_OPEN_PROFILE = 26;
    // photo book 打开
    public static int SOUND_OF_OPEN_PHOTO_BOOK = 27;

    /**
     * Starts true and serves as the default when the enableSound preference has never been
     * written.
     */
    private boolean isEnable = true;

    /**
     * Set by init; the background loader and enable both read it, so they rely on init having run
     * first.
     */
    private Context mContext;

    private SoundPool soundPool;
    /**
     * Maps a SOUND_OF_* index to the sample id returned by SoundPool.load, and an index is present
     * as soon as its load call returns. It is concurrent because the loader thread writes while
     * play reads on another thread.
     */
    private Map<Integer, Integer> soundPoolMap;

    /**
     * Registered by init just before the heart-beat load, so that load's completion is the first
     * one it sees.
     */
    private SoundPool.OnLoadCompleteListener listener = new SoundPool.OnLoadCompleteListener() {

        @Override
        public void onLoadComplete(final SoundPool soundPool, int sampleId, int status) {

            // Plays only when the finished sample is the heart beat and status is 0 (success), but
            // a failed heart-beat load still goes on to load the rest.
            if (soundPoolMap.get(SOUND_OF_HEART_BEAT) == sampleId && status == 0) {
                INSTANCE.play(SOUND_OF_HEART_BEAT);
            }
            // Detaching before the loader starts means the 27 later loads raise no callback, so
            // this body runs once per registration.
            soundPool.setOnLoadCompleteListener(null);
            // load the remaining sounds in the background once the heart beat is ready
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each put stores the id from load with priority 1; SOUND_OF_CLICK_LIST_ITEM
                    // and SOUND_OF_PUSH_NOMOAL both load nomal_push_sound, giving two separate
                    // sample ids for one resource.
                    soundPoolMap.put(SOUND_OF_CLICK_BACK_BUTTION,
                            soundPool.load(mContext, R.raw.button_back_click, 1));
                    soundPoolMap.put(SOUND_OF_CLICK_LIST_ITEM,
                            soundPool.load(mContext, R.raw.nomal_push_sound, 1));
                    soundPoolMap.put(SOUND_OF_OPEN_FEED_BACK,
                            soundPool.load(mContext, R.raw.feed_back_send_success, 1));
                    soundPoolMap.put(SOUND_OF_SEND_SNS, soundPool.load(mContext, R.raw.share_sns, 1));
                    soundPoolMap.put(SOUND_OF_OPENING_LIVE_TOOL,
                            soundPool.load(mContext, R.raw.live_tool_opening, 1));
                    soundPoolMap.put(SOUND_OF_OPENING_LIVE_TOOL_SHAKE_FIRE,
                            soundPool.load(mContext, R.raw.live_tool_open_fire_shake, 1));
                    soundPoolMap.put(SOUND_OF_OPENING_MMAP,
                            soundPool.load(mContext, R.raw.m_map_opening, 1));
                    soundPoolMap.put(SOUND_OF_PUSH_NOMOAL,
                            soundPool.load(mContext, R.raw.nomal_push_sound, 1));
                    soundPoolMap.put(SOUND_OF_OPENING_USER_ACCOUNT,
                            soundPool.load(mContext, R.raw.user_openning, 1));
                    soundPoolMap.put(SOUND_OF_M_RADIO_BEFORE_PLAY,
                            soundPool.load(mContext, R.raw.m_radio_before_play, 1));
                    soundPoolMap.put(SOUND_OF_CLICK_PLAYLIST_BUTTON,
                            soundPool.load(mContext, R.raw.tapped_music_list, 1));
                    soundPoolMap.put(SOUND_OF_APP_OPEN, soundPool.load(mContext, R.raw.app_open, 1));
                    soundPoolMap.put(SOUND_OF_SEND_WORD, soundPool.load(mContext, R.raw.word_send, 1));
                    soundPoolMap.put(SOUND_OF_OPEN_NEWS,
                            soundPool.load(mContext, R.raw.news_opening, 1));
                    soundPoolMap.put(SOUND_OF_OPEN_TOUR,
                            soundPool.load(mContext, R.raw.tour_opening, 1));
                    soundPoolMap.put(SOUND_OF_OPEN_MUSIC,
                            soundPool.load(mContext, R.raw.music_opening, 1));
                    soundPoolMap.put(SOUND_OF_OPEN_MY_WISH,
                            soundPool.load(mContext, R.raw.my_wish_opening, 1));
                    soundPoolMap.put(SOUND_OF_OPEN_CLOUD_PLAYER,
                            soundPool.load(mContext, R.raw.cloud_player_opening, 1));
                    soundPoolMap.put(SOUND_OF_OPEN_BLOG,
                            soundPool.load(mContext, R.raw.blog_opening, 1));
                    soundPoolMap.put(SOUND_OF_OPEN_M_RADIO,
                            soundPool.load(mContext, R.raw.radio_opening, 1));
                    soundPoolMap.put(SOUND_OF_OPEN_M_PHOTO,
                            soundPool.load(mContext, R.raw.m_photo_opening, 1));
                    soundPoolMap.put(SOUND_OF_OPEN_STORE,
                            soundPool.load(mContext, R.raw.store_opening, 1));
                    soundPoolMap.put(SOUND_OF_OPEN_SNS, soundPool.load(mContext, R.raw.sns_opening, 1));
                    soundPoolMap.put(SOUND_OF_M_MEMBER, soundPool.load(mContext, R.raw.m_member, 1));
                    soundPoolMap.put(SOUND_OF_VALNOVEL_BUY,
                            soundPool.load(mContext, R.raw.valnovel_buy, 1));
                    soundPoolMap.put(SOUND_OF_OPEN_PROFILE,
                            soundPool.load(mContext, R.raw.profile_open, 1));
                    soundPoolMap.put(SOUND_OF_OPEN_PHOTO_BOOK,
                            soundPool.load(mContext, R.raw.photo_book_open, 1));
                }
            }).start();
        }
    };

    HSBSoundPool() {
        // At most 15 streams at once on the system stream; quality 0 is the default.
        soundPool = new SoundPool(15, AudioManager.STREAM_SYSTEM, 0);
        soundPoolMap = new ConcurrentHashMap<Integer, Integer>();
    }

    public void init(Context context) {
        mContext = context;
        // Falls back to the current field value, which is true unless enable has already run.
        this.isEnable = DataStoreUtil.getInstance(mContext).getBooleanFromDb("enableSound",
                isEnable);
        // Registering before the load call ensures the heart-beat completion reaches the listener.
        soundPool.setOnLoadCompleteListener(listener);
        soundPoolMap.put(SOUND_OF_HEART_BEAT, soundPool.load(context, R.raw.heart_beat, 1));
    }

    public void play(int index) {
        // Does nothing while sound is off or while the index has no entry yet, for example before
        // the background loader has reached it.
        if (isEnable && soundPool != null && soundPoolMap != null && soundPoolMap.get(index) != null) {
            // Plays at full left and right volume, priority 0, with no loop (0) and normal rate
            // (1.0).
            soundPool.play(soundPoolMap.get(index), 1, 1, 0, 0, 1);
        }
    }

    public void enable(boolean enable) {
        // The setting is written before the field changes, so the choice is read back by the next
        // init.
        DataStoreUtil.getInstance(mContext).setDataBooleanDb("enableSound", enable);
        isEnable = enable;
    }

    public boolean isEnable() {
        return isEnable;
    }
}
