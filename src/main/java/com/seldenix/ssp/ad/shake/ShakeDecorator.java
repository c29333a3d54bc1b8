/*
 * Builds a shake-prompt overlay inside a caller's container and starts motion-sensor shake
 * detection for it. A caller fills the fields of a decorator from getInstance() and passes it to
 * decorate(), which inflates one of three layouts by style and wires clicks to viewListener. For
 * styles 1 and 2 it starts a repeating swing on the scheduler. For style 3 it runs a
 * once-per-second main-thread handler that shows the icon at the third tick and swaps to a toast
 * at the sixth. The view is added to the container, and detaching it cancels the swing and the
 * ticks through stopAnimation(). Separately, decorate() resolves detection thresholds from shake
 * with defaults and registers a ShakeDetector for the accelerometer and gyroscope, which passes
 * each detected shake to shakeListener.
 */
package com.seldenix.ssp.ad.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.seldenix.ssp.ad.R;
import com.seldenix.ssp.ad.bean.Shake;
import com.seldenix.ssp.ad.manager.AdLogReporter;
import com.seldenix.ssp.ad.utils.Logger;
import com.seldenix.ssp.ad.utils.ShakeDetector;
import com.seldenix.ssp.ad.utils.TaskExecutor;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * All state lives in fields the caller sets before decorate(); the constructor is private, so
 * instances come only from getInstance().
 */
public final class ShakeDecorator {

  /**
   * Parent that the shake view is added to; when null no view is built, but sensor detection is
   * still set up.
   */
  public ViewGroup container;
  public Context  context;
  public int      style; // 1 for black, 2 for white,3 for passenger
  public Shake    shake;
  /**
   * Receives detected shakes; when null, decorate() logs the fact and registers no sensors.
   */
  public ShakeListener                shakeListener;
  /**
   * Must be set before the user taps, because every click lambda calls it without a null check.
   */
  public ShakeViewListener            viewListener;
  /**
   * Created only for style 3, where it drives the one-second ticks; stopAnimation() clears its
   * queue.
   */
  public Handler                      handler;
  public boolean                      shakeStarted    = false;
  public ShakeDetector                shakeDetector   = null;
  public SensorManager                sensorManager   = null;
  public ShakeDetector.OnShakeListener detectorListener = null;

  ImageView    ivBody;
  ImageView    ivBackground;
  private ImageView    ivText;
  ImageView    ivToast;
  private View shakeView;

  /**
   * Resolved detector thresholds, copied from shake, with 15.0, 25.0 and 2000.0 filling any null
   * value.
   */
  private Double acceleration;
  private Double rotationAngle;
  private Double operationTime;
  /**
   * Repeating swing task for styles 1 and 2; stopAnimation() cancels it.
   */
  private ScheduledFuture<?> animationTask;

  /**
   * Counts style 3 ticks, one per second after the first second; only the values 3 and 6 change
   * the view.
   */
  volatile AtomicInteger tickCount = new AtomicInteger(0);

  private ShakeDecorator() {
  }

  /**
   * Expects container, context, style, shake and both listeners to be set first. Calling
   * stopAnimation() first cancels any swing or ticks left from an earlier call on the same object
   * before new ones are scheduled.
   */
  public static void decorate(ShakeDecorator shk) {
    shk.stopAnimation();
    if (shk.container == null) {
      Logger.e("ADallianceLog", "ShakeDecorator: containerView is null");
    } else loadView: {
      Logger.d("ADallianceLog", "ShakeDecorator: start load sixElement view");

      try {
        switch (shk.style) {
          case 1: {
            shk.shakeView = LayoutInflater.from(shk.context)
                .inflate(R.layout.layout_nmssp_style_shake_black, null, false);
            if (shk.shakeView == null) {
              Logger.e("ADallianceLog", "ShakeDecorator: shake view is null");
              // 视图未加载时跳过添加到容器
              break loadView;
            }

            shk.ivBody = shk.shakeView.findViewById(R.id.xml_shake_iv_body);
            shk.ivBackground = shk.shakeView.findViewById(R.id.xml_shake_iv_background);

            // If either image is missing, the view is still added, only without the swing or the
            // image clicks.
            if (shk.ivBody != null && shk.ivBackground != null) {
              shk.ivBody.setImageResource(R.drawable.nmadssp_icon_shake);
              shk.ivBackground.setImageResource(R.drawable.nmadssp_icon_shake_background);

              AnimationSet animationSet = createShakeAnimation();
              // One swing lasts 1200 ms and is restarted every 1600 ms after a 400 ms delay, so
              // there is a 400 ms pause between runs. Each run starts on the main thread.
              shk.animationTask = TaskExecutor.getInstance().scheduler.scheduleAtFixedRate(() -> TaskExecutor.getInstance().handler.post(() -> shk.ivBody.startAnimation(animationSet)), 400, 1600, TimeUnit.MILLISECONDS);

              shk.ivBody.setOnClickListener(view -> shk.viewListener.onImageClick());
              shk.ivBackground.setOnClickListener(view -> shk.viewListener.onImageClick());
            }

          }
          break;
          case 2: {
            shk.shakeView = LayoutInflater.from(shk.context)
                .inflate(R.layout.layout_nmssp_style_shake_white, null, false);
            if (shk.shakeView == null) {
              Logger.e("ADallianceLog", "ShakeDecorator: shake view is null");
              break loadView;
            }

            shk.ivBody = shk.shakeView.findViewById(R.id.xml_shake_iv_body);
            shk.ivBackground = shk.shakeView.findViewById(R.id.xml_shake_iv_background);
            shk.ivText = shk.shakeView.findViewById(R.id.xml_shake_iv_text);

            if (shk.ivBody != null && shk.ivBackground != null && shk.ivText != null) {
              shk.ivBody.setImageResource(R.drawable.nmadssp_shake_mobile);
              shk.ivBackground.setImageResource(R.drawable.nmadssp_shake_arr);
              shk.ivText.setImageResource(R.drawable.nmadssp_shake_white_text);

              AnimationSet animationSet = createShakeAnimation();
              shk.animationTask = TaskExecutor.getInstance().scheduler.scheduleAtFixedRate(() -> TaskExecutor.getInstance().handler.post(() -> shk.ivBody.startAnimation(animationSet)), 400, 1600, TimeUnit.MILLISECONDS);

              shk.ivBody.setOnClickListener(view -> shk.viewListener.onImageClick());
              shk.ivBackground.setOnClickListener(view -> shk.viewListener.onImageClick());
              shk.ivText.setOnClickListener(view -> shk.viewListener.onTextClick());
            }
          }
          break;
          case 3: {
            shk.shakeView = LayoutInflater.from(shk.context)
                .inflate(R.layout.layout_nmssp_style_shake_passenger, null, false);
            if (shk.shakeView == null) {
              Logger.e("ADallianceLog", "ShakeDecorator: shake view is null");
              break loadView;
            }

            shk.ivBody = shk.shakeView.findViewById(R.id.xml_shake_iv_body);
            shk.ivBackground = shk.shakeView.findViewById(R.id.xml_shake_iv_background);
            shk.ivToast = shk.shakeView.findViewById(R.id.xml_shake_iv_toast);

            if (shk.ivBody != null && shk.ivBackground != null && shk.ivToast != null) {
              shk.ivBody.setImageResource(R.drawable.nmadssp_icon_shake);
              shk.ivBackground.setImageResource(R.drawable.nmadssp_icon_shake_background);

              shk.ivBody.setVisibility(View.INVISIBLE);
              shk.ivBackground.setVisibility(View.INVISIBLE);

              shk.ivBody.setOnClickListener(view -> shk.viewListener.onImageClick());
              shk.ivBackground.setOnClickListener(view -> shk.viewListener.onImageClick());
              shk.ivToast.setOnClickListener(view -> shk.viewListener.onImageClick());

              // Bound to the main looper, so each tick can change visibility and start animations
              // directly.
              shk.handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                  if (Looper.myLooper() == null) {
                    Looper.prepare();
                  }

                  super.handleMessage(msg);

                  // Returning here also ends the ticking, because the next tick is queued only at
                  // the end of this method.
                  if ((shk.ivBody == null && shk.ivBackground == null) || shk.ivToast == null) {
                    Logger.e("ADallianceLog", "ShakeDecorator: view is null, stop count show time");
                    return;
                  }

                  switch (shk.tickCount.incrementAndGet()) {
                    // 3 秒自动开启
                    case 3: {
                      shk.ivBody.setVisibility(View.VISIBLE);
                      shk.ivBackground.setVisibility(View.VISIBLE);

                      // Pivoting on the image centre, it sways from 20 to -20 degrees over 600 ms
                      // and back, and repeats until it is cleared at tick 6.
                      Animation animation = new RotateAnimation(20, -20, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                      animation.setDuration(600);
                      animation.setRepeatMode(Animation.REVERSE);
                      animation.setRepeatCount(Animation.INFINITE);
                      AnimationSet animationSet = new AnimationSet(false);
                      animationSet.addAnimation(animation);
                      shk.ivBody.startAnimation(animationSet);
                    }
                    break;
                    // 6 秒切换为 toast
                    case 6: {
                      // Clearing the endless sway before hiding the icon stops that animation.
                      shk.ivBody.clearAnimation();
                      shk.ivBody.setVisibility(View.GONE);
                      shk.ivBackground.setVisibility(View.GONE);

                      shk.ivToast.setVisibility(View.VISIBLE);

                      Animation animation = new AlphaAnimation(0, 1);
                      animation.setDuration(500);
                      shk.ivToast.startAnimation(animation);
                      // From here on, a toast tap reports onToastClick instead of the onImageClick
                      // set earlier.
                      shk.ivToast.setOnClickListener(view -> shk.viewListener.onToastClick());
                    }
                    break;
                  }

                  // Reposts every second until the view is removed. Ticks after the sixth match no
                  // case and change nothing.
                  shk.handler.sendEmptyMessageDelayed(0, 1000);
                }
              };
              shk.handler.removeCallbacksAndMessages(null);
              // The first tick fires after one second, so case 3 is reached at about three seconds
              // and case 6 at about six.
              shk.handler.sendEmptyMessageDelayed(0, 1000);
            } else {
              Logger.e("ADallianceLog", "ShakeDecorator: iv_body is null = " + (shk.ivBody == null? "true" :
                  "false") + ", iv_background is null = " + (shk.ivBackground == null? "true" :
                  "false") + ", iv_toast is null = " + (shk.ivToast == null? "true" :
                  "false"));
            }
          }
          break;
          // Any other style leaves shakeView null, so nothing is added to the container.
          default:
            Logger.e("ADallianceLog", "ShakeDecorator: invalid style flag");
        }
      } catch (Exception e) {
        // Any failure while building the views lands here; a view that was already inflated before
        // the failure is still added below.
        Logger.e("ADallianceLog", "ShakeDecorator: occur exception when load shake view, e =\n" + e.getMessage());
        AdLogReporter.getInstance().report("004","ShakeDecorator 001: " + e.getMessage(), e);
      }

      if (shk.shakeView == null) {
        Logger.e("ADallianceLog", "ShakeDecorator: shakeView load fail");
      } else {
        // Root taps go to onRootClick; taps on child images that have their own click listeners go
        // to those instead.
        shk.shakeView.setOnClickListener(view -> shk.viewListener.onRootClick());
        shk.container.addView(shk.shakeView);
        // Removing the view stops its swing and the style 3 ticks.
        shk.shakeView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
          @Override
          public void onViewAttachedToWindow(View view) {
          }

          @Override
          public void onViewDetachedFromWindow(View view) {
            shk.stopAnimation();
          }
        });

        Logger.d("ADallianceLog", "ShakeDecorator: finish load shake view");
      }
    }

    // Sensor setup depends only on these three fields, so it runs even when the container was null
    // or the view failed to load.
    if (shk.context == null || shk.shake == null || shk.shakeListener == null) {
      Logger.e("ADallianceLog", "ShakeDecorator: context is null = " + (shk.context == null? "true" :
          "false") + ", shakeParams is null = " + (shk.shake == null? "true" :
          "false") + ", SDShakeListener is null = " + (shk.shakeListener == null? "true" :
          "false"));
    } else {
      shk.acceleration = shk.shake.acceleration;
      shk.rotationAngle = shk.shake.rotationAngle;
      shk.operationTime = shk.shake.operationTime;

      if (shk.acceleration == null) {
        shk.acceleration = 15.0D;
      }

      if (shk.rotationAngle == null) {
        shk.rotationAngle = 25.0D;
      }

      // A supplied operationTime is multiplied by 1000, e.g. 1.5 becomes 1500.0, while the default
      // 2000.0 is used as it is.
      if (shk.operationTime == null) {
        shk.operationTime = 2000.0D;
      } else {
        shk.operationTime *= 1000.0D;
      }

      shk.detectorListener = () -> shk.shakeListener.onShake();
      shk.shakeDetector = new ShakeDetector(shk.detectorListener, shk.context, shk.acceleration,
          shk.rotationAngle, shk.operationTime);

      // Both sensors feed the same detector at the normal delay rate.
      shk.sensorManager = (SensorManager) shk.context.getSystemService(Context.SENSOR_SERVICE);
      shk.sensorManager.registerListener(shk.shakeDetector,
          shk.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
          SensorManager.SENSOR_DELAY_NORMAL);
      shk.sensorManager.registerListener(shk.shakeDetector,
          shk.sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
          SensorManager.SENSOR_DELAY_NORMAL);
    }
  }

  /**
   * cancel(false) does not interrupt a run already in progress; the handler call drops any pending
   * style 3 ticks.
   */
  private void stopAnimation() {
    if (animationTask != null) {
      animationTask.cancel(false);
    }
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
    }
  }

  /**
   * Builds one 1200 ms swing about the image centre: 0 to 20 degrees in 150 ms, then three 300 ms
   * sweeps between 20 and -20 starting at 150, 450 and 750 ms, and back to 0 from 1050 to 1200 ms.
   * AnimationSet(false) keeps each child's own interpolator.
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

  /**
   * A new decorator, built through its Holder.
   */
  public static ShakeDecorator getInstance() {
    return new Holder().instance;
  }

  /**
   * Each Holder starts with a null field, so its constructor always creates a fresh decorator.
   */
  public static final class Holder {
    public ShakeDecorator instance;

    private Holder() {
      if (instance == null) {
        instance = new ShakeDecorator();
      }
    }
  }

  /**
   * Called once for each shake that the ShakeDetector registered in decorate() reports.
   */
  public interface ShakeListener {
    void onShake();
  }

  /**
   * onImageClick comes from the icon and background images (and from the style 3 toast before tick
   * 6), onTextClick from the style 2 text image, onToastClick from the toast after tick 6, and
   * onRootClick from the root view.
   */
  public interface ShakeViewListener {
    void onTextClick();

    void onImageClick();

    void onToastClick();

    void onRootClick();
  }
}
