/*
 * Live wallpaper service that hosts a FishGame and turns touches, flings and gyroscope tilt into
 * one horizontal camera offset, totalTouchOffsetScreenX. Drags change that offset directly. Flings
 * and tilt animate it through a single swipeAnim, and each new animation stops the previous one.
 * Every write after creation goes through setTotalTouchOffsetScreenX, so the value stays within
 * the camera limits FishGame reports. Short taps store a position and raise a flag, which is read
 * with getTouchDetected and cleared with setTouchHandled. The engine registers or drops its
 * gyroscope listener as the application's gyroscope setting changes and while a finger is down.
 */
package com.jalsario.planets.wallpaper;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;
import com.jalsario.planets.animation.Animation;
import com.jalsario.planets.animation.AnimationListener;
import com.jalsario.planets.animation.InterpolationType;
import com.jalsario.planets.application.FishApplication;
import com.jalsario.planets.application.SceneChangeListener;

import java.math.BigDecimal;

public class AquariumWallpaper extends AndroidLiveWallpaperService {
	/**
	 * Camera offset in screen pixels. createGame sets it to half the screen width, and that value
	 * is not clamped until the next setter call.
	 */
	private float totalTouchOffsetScreenX;
	private float lastTouchPosX;
	private float lastTouchPosY;

	/**
	 * Raised by a short tap and lowered only by setTouchHandled, so a tap stays pending until
	 * someone acknowledges it.
	 */
	private boolean touchDetected;
	/**
	 * Set while a finger is down with the gyroscope enabled. onSensorChanged ignores readings
	 * while it is true, so tilt cannot fight a drag.
	 */
	private boolean isTouched;

	private FishGame fishGame;

	private long motionStartedStampMS;
	private long motionDurationMS;
	/**
	 * A press whose ACTION_DOWN to ACTION_UP time is at most this many milliseconds counts as a
	 * tap.
	 */
	private static long motionDurationForTapMS = 200;

	/**
	 * Finger X at the previous drag event, so each ACTION_MOVE applies only the change since the
	 * last one.
	 */
	private float prevMoveScreenX = 0;

	
	public AquariumWallpaper() {
		totalTouchOffsetScreenX = 0.0f;
		touchDetected = false;
	}

	@Override
	public void onCreateApplication() {
		super.onCreateApplication();

		ApplicationListener listener = createGame();
		AndroidApplicationConfiguration config = createConfig();
		initialize(listener, config);
		
	}

	public ApplicationListener createGame() {
		fishGame = new FishGame(this);
		FishApplication.getInstance().setGame(fishGame);
		totalTouchOffsetScreenX = fishGame.getScreenWidth() / 2;

		return fishGame;
	}
	
	public AndroidApplicationConfiguration createConfig() {
		return new AndroidApplicationConfiguration();
	}
	
	@Override
	public Engine onCreateEngine() {
		return new AquariumAndroidWallpaperEngine();
	}

	public float getTotalTouchOffsetScreenX() {
		return totalTouchOffsetScreenX;
	}

	/**
	 * Сеттер вызывается при обработке пальца и из аниматоров.
	 * Значение ограничивается границами камеры.
	 */
	public void setTotalTouchOffsetScreenX(float totalTouchOffsetScreenX) {
		this.totalTouchOffsetScreenX = adjustTotalTouchOffsetScreenX(totalTouchOffsetScreenX);
	}

	private void setTouchDetected() {
		this.touchDetected = true;
	}

	public boolean getTouchDetected() {
		return touchDetected;
	}

	public void setTouchHandled() {
		this.touchDetected = false;
	}

	/**
	 * Clamps the offset to the camera's min and max. With min 0 and max 720, an input of 800
	 * becomes 720 and -10 becomes 0. Before the game exists, every input becomes 0.
	 */
	public float adjustTotalTouchOffsetScreenX(float screenOffsetX) {
		if(fishGame == null) {
			screenOffsetX = 0;
		} else {
			if (screenOffsetX < fishGame.getCameraMinScreenX()) {
				screenOffsetX = fishGame.getCameraMinScreenX();
			}
	
			if (screenOffsetX > fishGame.getCameraMaxScreenX()) {
				screenOffsetX = fishGame.getCameraMaxScreenX();
			}
		}

		return screenOffsetX;
	}

	public float getLastTouchPosX() {
		return lastTouchPosX;
	}

	private void setLastTouchPosX(float lastTouchPosX) {
		this.lastTouchPosX = lastTouchPosX;
	}

	public float getLastTouchPosY() {
		return lastTouchPosY;
	}

	private void setLastTouchPosY(float lastTouchPosY) {
		this.lastTouchPosY = lastTouchPosY;
	}

	private class AquariumAndroidWallpaperEngine extends AndroidWallpaperEngine implements SensorEventListener, SceneChangeListener {
		private FishApplication application;
		private SensorManager sensorManager;
		private Sensor gyroscope;
		Vector3 gyroscopeVector;
		private GestureDetector gestureDetector;
		private View.OnTouchListener gestureListener;
		private static final int SWIPE_MIN_DISTANCE = 25;
		private static final int SWIPE_MAX_OFF_PATH = 250;
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;
		private static final int SCROLL_OFFSET = 360;

		private Animation swipeAnim = null;

		private boolean touchDetected = false;
		
		private Handler handler;

		public AquariumAndroidWallpaperEngine() {
			super();
			application = FishApplication.getInstance();

			// registerListener returns false when no gyroscope exists. The listener stays
			// registered only if the sensor exists and the application has the gyroscope enabled.
			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			gyroscope = sensorManager.getDefaultSensor(
					Sensor.TYPE_GYROSCOPE);
			boolean supported = sensorManager.registerListener(this,
					gyroscope,
					SensorManager.SENSOR_DELAY_NORMAL);
			if (supported) {
				if (!application.isGyroscopeEnabled()) {
					sensorManager.unregisterListener(this);
				}
			} else {
				sensorManager.unregisterListener(this);
			}
			gyroscopeVector = new Vector3();
			setTouchEventsEnabled(true);
			// Feeds raw touch events to GestureListener, whose onFling starts the swipe
			// animations.
			gestureDetector = new GestureDetector(AquariumWallpaper.this, new GestureListener());
			gestureListener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					return gestureDetector.onTouchEvent(motionEvent);
				}
			};
			application.addSceneChangeListener(this);
		}

		//Вызывается при сработке пальца.
		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			// A new touch stops any running fling or tilt animation and pauses the gyroscope until
			// ACTION_UP. This happens only once an animation has been created and the gyroscope is
			// enabled.
			if(swipeAnim != null && application.isGyroscopeEnabled()) {
				swipeAnim.stopAnimation();
				sensorManager.unregisterListener(this, gyroscope);
				isTouched = true;
			}
			// The view argument is unused by the listener, so null is passed.
			gestureListener.onTouch(null, event);


			final int action = event.getAction();
			
			final float moveScreenX = event.getX();
			
			if (action == MotionEvent.ACTION_DOWN) {
				motionStartedStampMS = System.currentTimeMillis();
				
				prevMoveScreenX = moveScreenX;					
			} else if (action == MotionEvent.ACTION_MOVE) {
			    
			    // Moving the finger left raises the offset. For example, prev 300 and now 280 adds
			    // 20, and the setter clamps the result.
			    setTotalTouchOffsetScreenX(totalTouchOffsetScreenX + prevMoveScreenX - moveScreenX);
			    
			    prevMoveScreenX = moveScreenX;
			} else if (action == MotionEvent.ACTION_UP) {
				// Taps are judged on release. The recorded position is the release point, not the
				// press point.
				motionDurationMS = System.currentTimeMillis()- motionStartedStampMS;
				if (motionDurationMS <= motionDurationForTapMS) {
					setLastTouchPosX(event.getX());
					setLastTouchPosY(event.getY());
					setTouchDetected();
				}
				// Resumes the gyroscope after the finger lifts and lets sensor readings through
				// again.
				if (application.isGyroscopeEnabled()) {
					sensorManager.registerListener(this, gyroscope,
							SensorManager.SENSOR_DELAY_NORMAL);
					isTouched = false;
				}
			}
		}

		@Override
		public void onSensorChanged(SensorEvent event) {

			if (!isTouched) {
				// Only values[1], the angular speed around the device's Y axis, drives the camera.
				// The y and z fields are never filled.
				gyroscopeVector.x = event.values[1];


				// The reading is rounded to two decimals, and anything within ±0.2 is ignored as
				// noise. A reading of 0.5 animates the offset 50 pixels to the right of its
				// current value.
				if (gyroscopeVector.value() > 0.2f) {
					if (swipeAnim != null) {
						swipeAnim.stopAnimation();
					}
					// The target is not clamped here. Each AnimationUpdated value passes through
					// the setter, so overshoot stops at the camera edge.
					swipeAnim = new Animation(totalTouchOffsetScreenX,
							totalTouchOffsetScreenX +
									Math.abs(gyroscopeVector.value()) * 100,
							0,
							0.4f,
							InterpolationType.EDeccelerate);
					swipeAnim.addAnimationListener(new AnimationListener() {
						@Override
						public void AnimationEnded(Animation animate) {

						}

						@Override
						public void AnimationStarted(Animation animate) {

						}

						@Override
						public void AnimationUpdated(Animation animate) {
							setTotalTouchOffsetScreenX(animate.getCurrentValue());
						}

						@Override
						public void AnimationUnPaused(Animation animate) {

						}

						@Override
						public void AnimationPaused(Animation animate) {

						}
					});
					swipeAnim.startAnimation();
				} else if (gyroscopeVector.value() < -0.2f) {
					if (swipeAnim != null) {
						swipeAnim.stopAnimation();
					}
					swipeAnim = new Animation(totalTouchOffsetScreenX,
							totalTouchOffsetScreenX -
									Math.abs(gyroscopeVector.value()) * 100,
							0,
							0.4f,
							InterpolationType.EDeccelerate);
					swipeAnim.addAnimationListener(new AnimationListener() {
						@Override
						public void AnimationEnded(Animation animate) {

						}

						@Override
						public void AnimationStarted(Animation animate) {

						}

						@Override
						public void AnimationUpdated(Animation animate) {
							setTotalTouchOffsetScreenX(animate.getCurrentValue());
						}

						@Override
						public void AnimationUnPaused(Animation animate) {

						}

						@Override
						public void AnimationPaused(Animation animate) {

						}
					});
					swipeAnim.startAnimation();
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onDestroy() {
			// Stops sensor callbacks and scene notifications before the engine is torn down, so
			// neither reaches a destroyed engine.
			sensorManager.unregisterListener(this);
			application.removeSceneChangeListener(this);
			super.onDestroy();
		}



		@Override
		public void onSceneChanged() {
			Log.e("TAG", "onSceneChanged" + application.isGyroscopeEnabled());
			// Applies the application's current gyroscope setting whenever the scene changes.
			if (application.isGyroscopeEnabled()) {
				sensorManager.registerListener(this, gyroscope,
						SensorManager.SENSOR_DELAY_NORMAL);
			} else {
				sensorManager.unregisterListener(this);
			}
		}

		/**
		 * Turns horizontal flings into fixed 360-pixel animated scrolls of the camera offset.
		 */
		public class GestureListener extends GestureDetector.SimpleOnGestureListener {

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
								   float velocityY) {
				// Any exception, such as one from a null start event, is swallowed, and the fling
				// is then ignored. The method always returns false, so the detector does not treat
				// the fling as consumed.
				try {
					// A fling that drifts more than 250 pixels vertically is not treated as a
					// horizontal swipe.
					if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
						return false;
					// right to left swipe
					if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						// A finger moving right to left by over 25 pixels at over 200 pixels per
						// second scrolls the offset 360 pixels right. The setter clamps each
						// animated step.
						if (swipeAnim != null) {
							swipeAnim.stopAnimation();
						}
						swipeAnim = new Animation(totalTouchOffsetScreenX,
								totalTouchOffsetScreenX + SCROLL_OFFSET,
								0,
								0.4f,
								InterpolationType.EDeccelerate);
						swipeAnim.addAnimationListener(new AnimationListener() {
							@Override
							public void AnimationEnded(Animation animate) {

							}

							@Override
							public void AnimationStarted(Animation animate) {

							}

							@Override
							public void AnimationUpdated(Animation animate) {
								setTotalTouchOffsetScreenX(animate.getCurrentValue());
							}

							@Override
							public void AnimationUnPaused(Animation animate) {

							}

							@Override
							public void AnimationPaused(Animation animate) {

							}
						});
						swipeAnim.startAnimation();
					} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						if (swipeAnim != null) {
							swipeAnim.stopAnimation();
						}
						swipeAnim = new Animation(totalTouchOffsetScreenX,
								totalTouchOffsetScreenX - SCROLL_OFFSET,
								0,
								0.4f,
								InterpolationType.EDeccelerate);
						swipeAnim.addAnimationListener(new AnimationListener() {
							@Override
							public void AnimationEnded(Animation animate) {

							}

							@Override
							public void AnimationStarted(Animation animate) {

							}

							@Override
							public void AnimationUpdated(Animation animate) {
								setTotalTouchOffsetScreenX(animate.getCurrentValue());
							}

							@Override
							public void AnimationUnPaused(Animation animate) {

							}

							@Override
							public void AnimationPaused(Animation animate) {

							}
						});
						swipeAnim.startAnimation();
					}
				} catch (Exception e) {
					// nothing
				}
				return false;
			}

		}

		/**
		 * Only x is used. value() returns it rounded for the tilt thresholds.
		 */
		private class Vector3 {
			float x;
			float y;
			float z;

			public float value() {
				return round(x, 2);
			}



			/**
			 * Going through Float.toString rounds the printed decimal rather than the binary
			 * value. For example, 0.125f gives "0.125", which rounds to 0.13, and -0.125f rounds
			 * away from zero to -0.13.
			 */
			private float round(float d, int decimal) {

				return new BigDecimal(Float.toString(d)).setScale(decimal, BigDecimal.ROUND_HALF_UP).floatValue();
			}
		}

	}
}
