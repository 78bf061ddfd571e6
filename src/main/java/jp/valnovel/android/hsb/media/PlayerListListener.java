package jp.valnovel.android.hsb.media;

/**
 * Held by Valnovel_Test_P2 (getmPlayerListListener/setmPlayerListListener); nothing calls it.
 */
public interface PlayerListListener {
}
