/*
 * Live tool screen: the view is a FireAnimationView. While the screen is resumed, accelerometer
 * readings arrive in onSensorChanged, which counts each shake and plays the fire sound. onPause
 * stops the sensor and sends the count to MATConfig.LIVE_TOOLS_SAVE_SHAKE, so the count holds only
 * the shakes since the last pause.
 */
package jp.valnovel.android.hsb.fragment.livetool;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.valnovel.android.hsb.MATConfig;
import jp.valnovel.android.hsb.fragment.BaseFragment;
import jp.valnovel.android.hsb.util.DataLoader;
import jp.valnovel.android.hsb.util.HSBSoundPool;
import jp.valnovel.android.hsb.view.FireAnimationView;
import jp.valnovel.android.ia.R;

/**
 * Live tool: a burning flame; every shake of the device plays the fire sound and is counted. The
 * count is saved on the server when the screen pauses.
 */
public class LiveToolTopFragment extends BaseFragment implements SensorEventListener {

	/** Acceleration (m/s², gravity included) above which a movement is a shake. */
	private static final float SHAKE_THRESHOLD = 18f;
	/** Shortest time between two shakes, in ms, so one swing is not counted twice. */
	private static final long SHAKE_INTERVAL = 500;

	private FireAnimationView fireView;
	private SensorManager sensorManager;
	private int shakeCount = 0;
	/**
	 * Starts at 0, so the first strong reading always counts.
	 */
	private long lastShakeTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title_res_id = R.string.live_tool_title;
		// getSystemService goes through activity, which onAttach has already set by the time
		// onCreate runs.
		sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fireView = new FireAnimationView(activity, null);
		fireView.startAnimation();
		return fireView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause keeps the sensor off whenever the screen
		// is not in front.
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
		// The count is sent only when it is not zero, e.g. 5 shakes send "&shake_count=5". The
		// handler is null because the answer is not read, and the reset means the next pause sends
		// only new shakes.
		if (shakeCount > 0) {
			new DataLoader(activity, MATConfig.LIVE_TOOLS_SAVE_SHAKE, null)
					.execute(getUserTokenInfo() + "&shake_count=" + shakeCount);
			shakeCount = 0;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// fireView was started in onCreateView and is destroyed together with the fragment's view.
		fireView.destroy();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] v = event.values;
		long now = System.currentTimeMillis();
		// At rest the magnitude is about 9.8, which is gravity, and stays below 18. A reading of
		// (12, 10, 9) gives the square root of 325, about 18.03, and counts. A second strong
		// reading 300 ms later is ignored, while one 600 ms later counts.
		if (Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]) > SHAKE_THRESHOLD
				&& now - lastShakeTime > SHAKE_INTERVAL) {
			lastShakeTime = now;
			shakeCount++;
			HSBSoundPool.INSTANCE.play(HSBSoundPool.SOUND_OF_OPENING_LIVE_TOOL_SHAKE_FIRE);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
