/*
 * Builds a shake-prompt view in code at a requested dp size and runs motion-sensor shake detection
 * for it. create() converts the size to pixels and assembles one of three FrameLayout arrangements
 * chosen by style. It then starts a repeating swing on one image through the TaskExecutor
 * scheduler and handler, and registers a ShakeDetector with the accelerometer and gyroscope. The
 * caller places shakeView, uses pause() and resume() to unregister and re-register the sensors,
 * and uses release() to cancel the swing and drop the detector. Each detected shake is passed to
 * the listener given to create().
 */
package com.seldenix.ssp.ad.shake;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldenix.ssp.ad.R;
import com.seldenix.ssp.ad.bean.Shake;
import com.seldenix.ssp.ad.utils.Logger;
import com.seldenix.ssp.ad.utils.ShakeDetector;
import com.seldenix.ssp.ad.utils.TaskExecutor;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Instances come only from create(); shakeView and the detector fields are public so the caller
 * can place the view and reach the detector.
 */
public final class ShakeDecoratorNew {

  /**
   * Receives each shake that the detector reports, through detectorListener.
   */
  public interface ShakeDecoratorListener {
    void onShake();
  }

  /**
   * 创建一个摇一摇的装饰器
   * 注意，需主动停止处理(pause, release)
   * @param context   上下文
   * @param style     样式（1、2、3）
   * @param dpSize    控件尺寸（dp）
   * @param shakeParams 需传入了摇一摇识别参数
   * @param shakeDecoratorListener 摇一摇回调
   * @return ShakeDecoratorNew 控件
   */
  public static ShakeDecoratorNew create(Context context, int style, int dpSize, Shake shakeParams, ShakeDecoratorListener shakeDecoratorListener) {
    return new ShakeDecoratorNew(context, style, dpSize, shakeParams, shakeDecoratorListener);
  }
  public View shakeView;
  public ShakeDetector shakeDetector = null;
  public SensorManager sensorManager = null;
  public ShakeDetector.OnShakeListener detectorListener = null;

  /**
   * Side length of the square root layout in pixels, or the raw dp value when context was null.
   */
  private int size;
  public Context context;
  private Shake shakeParams;
  private Double acceleration;
  private Double rotationAngle;
  private Double operationTime;
  ShakeDecoratorListener listener;
  /**
   * Repeating swing task; only release() cancels it.
   */
  private ScheduledFuture<?> animationTask;

  private ShakeDecoratorNew(Context context, int style, int dpSize, Shake shakeParams, ShakeDecoratorListener listener) {
    this.context = context;
    if(context == null) {
      Logger.e("ADallianceLog","ShakeDecoratorNew: context is null");
      this.size = dpSize;
    } else {
      // Rounds dp to pixels: 100 dp at density 2.0 gives 100 * 2.0 + 0.5 = 200.5, which is cast to
      // 200.
      float scale = this.context.getResources().getDisplayMetrics().density;
      this.size = (int)(dpSize * scale + 0.5F);
    }
    this.shakeParams = shakeParams;
    this.listener = listener;

    // Styles other than 1 to 3 leave shakeView null and start neither the swing nor the detector.
    switch(style) {
      case 1: {
        FrameLayout frameLayout = new FrameLayout(this.context);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(this.size, this.size));

        ImageView ivBackground = new ImageView(this.context);
        ivBackground.setImageResource(R.drawable.nmadssp_icon_shake_background);
        ivBackground.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView ivBody = new ImageView(this.context);
        // The icon is 0.435 of the side and sits 0.37 of it above the bottom; for size 200 that is
        // an 87-pixel square placed 74 pixels up.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams( (int) (this.size * 0.435), (int) (this.size * 0.435));
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        layoutParams.bottomMargin = (int) (this.size * 0.37);
        ivBody.setLayoutParams(layoutParams);
        ivBody.setImageResource(R.drawable.nmadssp_icon_shake);

        frameLayout.addView(ivBackground);
        frameLayout.addView(ivBody);

        this.shakeView = frameLayout;

        startShakeAnimation(ivBody);

        this.startDetector();
        break;
      }
      case 2: {
        FrameLayout frameLayout = new FrameLayout(this.context);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(this.size, this.size));

        ImageView ivBody = new ImageView(this.context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams( (int) (this.size * 0.435), (int) (this.size * 0.435));
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        layoutParams.bottomMargin = (int) (this.size * 0.37);
        ivBody.setLayoutParams(layoutParams);
        ivBody.setImageResource(R.drawable.nmadssp_icon_shake);

        TextView tvShake = new TextView(this.context);
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams2.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        tvShake.setTextColor(Color.WHITE);
        tvShake.setText("摇一摇");
        tvShake.setTextSize(12);
        // The thresholds compare the pixel size, so one dp size gets different text sizes on
        // different densities: 100 dp at density 3.0 is 300 pixels and gets 11, while at 2.0 it is
        // 200 and gets 10. Above 300 the 12 set earlier stays.
        if (size <= 180) {
          tvShake.setTextSize(9);
        } else if (size <= 240) {
          tvShake.setTextSize(10);
        } else if (size <= 300) {
          tvShake.setTextSize(11);
        }
        layoutParams2.bottomMargin = (int) (this.size * 0.12);
        tvShake.setLayoutParams(layoutParams2);

        frameLayout.addView(ivBody);
        frameLayout.addView(tvShake);

        this.shakeView = frameLayout;

        startShakeAnimation(ivBody);

        this.startDetector();
        break;
      }
      case 3: {
        FrameLayout frameLayout = new FrameLayout(this.context);
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(this.size, this.size));

        ImageView ivArr = new ImageView(this.context);
        // Proportions for size 300: the arrow is 223 by 77 placed 163 up, the phone is 81 by 128
        // placed 136 up, and the text strip is 300 by 101 on the bottom edge.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams( (int) (this.size * 0.746), (int) (this.size * 0.259));
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        layoutParams.bottomMargin = (int) (this.size * 0.545);
        ivArr.setLayoutParams(layoutParams);
        ivArr.setImageResource(R.drawable.nmadssp_shake_arr);

        ImageView ivMobile = new ImageView(this.context);
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams( (int) (this.size * 0.272), (int) (this.size * 0.428));
        layoutParams2.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        layoutParams2.bottomMargin = (int) (this.size * 0.454);
        ivMobile.setLayoutParams(layoutParams2);
        ivMobile.setImageResource(R.drawable.nmadssp_shake_mobile);

        ImageView ivShake = new ImageView(this.context);
        FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams( (this.size), (int) (this.size * 0.337));
        layoutParams3.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        ivShake.setLayoutParams(layoutParams3);
        ivShake.setImageResource(R.drawable.nmadssp_shake_white_text);

        frameLayout.addView(ivArr);
        frameLayout.addView(ivMobile);
        frameLayout.addView(ivShake);

        this.shakeView = frameLayout;

        // Only the phone image swings; the arrow and the text stay still.
        startShakeAnimation(ivMobile);
        this.startDetector();
        break;
      }
    }

  }

  /**
   * Builds the set once and reuses it for every run; the future is kept so that release() can
   * cancel it.
   */
  private void startShakeAnimation(View view) {
    AnimationSet shakeAnimation = createShakeAnimation();
    // The scheduler only times the swing; startAnimation itself is posted through TaskExecutor's
    // handler. It is the same 1200 ms swing, restarted every 1600 ms after 400 ms, until release().
    this.animationTask = TaskExecutor.getInstance().scheduler.scheduleAtFixedRate(() -> TaskExecutor.getInstance().handler.post(() -> {
      view.startAnimation(shakeAnimation);
    }), 400, 1600, TimeUnit.MILLISECONDS);
  }

  /**
   * Needs context, shakeParams and the listener; if any is missing it only logs, no sensors are
   * registered, and pause(), resume() and release() then leave the sensors untouched.
   */
  private void startDetector() {
    if (this.context == null || this.shakeParams == null || this.listener == null) {
      Logger.e("ADallianceLog","ShakeDecoratorNew: context is null = " + (this.context == null? "true" :
          "false") + ", shakeParams is null = " + (this.shakeParams == null? "true" :
          "false") + ", shakeDecoratorListener is null = " + (this.listener == null? "true" :
          "false"));
    } else {
      Logger.d("ADallianceLog","ShakeDecoratorNew: shakeParams.acceleration = " + this.shakeParams.acceleration + ", shakeParams.rotationAngle = " + this.shakeParams.rotationAngle + ", shakeParams.operationTime = " + this.shakeParams.operationTime);
      this.acceleration = this.shakeParams.acceleration;
      this.rotationAngle = this.shakeParams.rotationAngle;
      this.operationTime = this.shakeParams.operationTime;

      if (this.acceleration == null) {
        this.acceleration = 15.0D;
      }

      if (this.rotationAngle == null) {
        this.rotationAngle = 25.0D;
      }

      if (this.operationTime == null) {
        this.operationTime = 2000.0D;
      } else {
        // A supplied operationTime is multiplied by 1000, e.g. 3.0 becomes 3000.0; the default
        // 2000.0 is not scaled.
        this.operationTime *= 1000.0D;
      }

      this.detectorListener = () -> listener.onShake();
      this.shakeDetector = new ShakeDetector(this.detectorListener, this.context, this.acceleration, this.rotationAngle, this.operationTime);

      this.sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
      this.sensorManager.registerListener(this.shakeDetector,
          this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
          SensorManager.SENSOR_DELAY_NORMAL);
      this.sensorManager.registerListener(this.shakeDetector,
          this.sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
          SensorManager.SENSOR_DELAY_NORMAL);
    }
  }

  /**
   * Marks the detector paused and stops sensor delivery while the swing keeps running. Does
   * nothing before a detector exists or after release().
   */
  public void pause() {
    if (this.shakeDetector != null) {
      this.shakeDetector.state = ShakeDetector.DETECTOR_STATE.PAUSE;
      if (this.sensorManager != null ) {
        this.sensorManager.unregisterListener(this.shakeDetector);
      }
    }
  }

  /**
   * Lets the detector leave its paused state, then registers both sensors again at the same rate
   * that startDetector() uses.
   */
  public void resume() {
    if (this.shakeDetector != null) {
      this.shakeDetector.resume();
      if (this.sensorManager != null ) {
        this.sensorManager.registerListener(this.shakeDetector,
            this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
            SensorManager.SENSOR_DELAY_NORMAL);
        this.sensorManager.registerListener(this.shakeDetector,
            this.sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
            SensorManager.SENSOR_DELAY_NORMAL);
      }
    }
  }

  /**
   * Stops the swing and drops the detector and the manager. Afterwards pause() and resume() do
   * nothing and cannot restart detection.
   */
  public void release() {
    // cancel(false) lets a run that is already in progress finish.
    if (this.animationTask != null) {
      this.animationTask.cancel(false);
    }
    // Both are cleared together, and only when both exist.
    if (this.sensorManager != null && this.shakeDetector != null) {
      this.sensorManager.unregisterListener(this.shakeDetector);
      this.sensorManager = null;
      this.shakeDetector = null;
    }
  }

  /**
   * Same 1200 ms timeline as in ShakeDecorator: 0 to 20 degrees in 150 ms, sweeps starting at 150,
   * 450 and 750 ms, and back to 0 by 1200 ms.
   */
  private static AnimationSet createShakeAnimation() {
    Animation animation0 = new RotateAnimation(0, 20, Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0.5f);
    animation0.setDuration(150);
    animation0.setStartOffset(0);

    Animation animation1 = new RotateAnimation(20, -20, Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0.5f);
    animation1.setDuration(300);
    animation1.setStartOffset(150);

    Animation animation2 = new RotateAnimation(-20, 20, Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0.5f);
    animation2.setDuration(300);
    animation2.setStartOffset(450);

    Animation animation3 = new RotateAnimation(20, -20, Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0.5f);
    animation3.setDuration(300);
    animation3.setStartOffset(750);

    Animation animation4 = new RotateAnimation(-20, 0, Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0.5f);
    animation4.setDuration(150);
    animation4.setStartOffset(1050);

    AnimationSet animationSet = new AnimationSet(false);
    animationSet.addAnimation(animation0);
    animationSet.addAnimation(animation1);
    animationSet.addAnimation(animation2);
    animationSet.addAnimation(animation3);
    animationSet.addAnimation(animation4);

    return animationSet;
  }
}
