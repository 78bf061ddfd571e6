package jp.valnovel.android.hsb.media.effect;

/**
 * Held by Valnovel_Test_P2 (getMyEffectorManager/setMyEffectorManager); nothing calls it.
 */
public class EffectorManager {
}
