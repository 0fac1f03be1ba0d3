/*
 * A floating image view that the user can drag within a scene rectangle, or tap to fire a
 * callback. Touch events track the grab offset and move the view by calling layout directly. On
 * release the view animates to the nearer side edge and pulls inside a vertical margin, then lays
 * itself out at the final spot. A countdown fades the view after it has sat idle. Drags, snap
 * animations and show all reset the fade. setSceneRect must supply the bounds before dragging,
 * because all clamping and snapping use screenWidth and screenHeight.
 */
package com.dorratia.sdk.login.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.dorratia.sdk.common.utils.DimensionUtil;

public class DragImageView extends ImageView {
	/**
	 * Cached from onMeasure, so doLayout and clamping can size the view without asking for
	 * measurement again.
	 */
	private int width;
	private int height;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Last position applied by doLayout, which onDraw reuses after setSceneRect.
	 */
	private int left;
	private int top;
	private int right;
	private int bottom;
	private float downX;
	private float downY;
	private boolean isDrag;
	private OnClickCallback onClickCallback;
	private CountDownTimer cdTimer;
	private boolean isTweening;
	boolean isDoLayout;

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		isDoLayout = false;
		isDrag = false;
		isTweening = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = getMeasuredWidth();
		height = getMeasuredHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The flag is cleared before laying out, so the deferred layout runs once per setSceneRect
		// call, at the stored left and top, after measurement has filled width and height.
		if (isDoLayout) {
			isDoLayout = false;
			doLayout(left, top);
		}
	}

	public void doLayout(int l, int t) {
		left = l;
		top = t;
		right = width + left;
		bottom = height + top;
		layout(left, top, right, bottom);
	}

	public void show() {
		setAlpha(1.0f);
		startCountDown();
	}

	public void hide() {
		stopCountDown();
	}

	public void setSceneRect(int sW, int sH) {
		isDoLayout = true;
		screenWidth = sW;
		screenHeight = sH;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);

		// Returning false while the snap animation runs drops the gesture, so a drag cannot start
		// from a half-animated position.
		if (!isEnabled() || isTweening) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			onTouchDown(event);

			break;

		case MotionEvent.ACTION_MOVE:
			onTouchMove(event);

			break;

		case MotionEvent.ACTION_UP:
			onTouchUp(event);

			onTouchCancel(event);

			break;

		case MotionEvent.ACTION_CANCEL:
			onTouchCancel(event);
		}

		// Consuming every event keeps MOVE and UP arriving for the gesture that began with DOWN.
		return true;
	}

	private void onTouchDown(MotionEvent event) {
		isDrag = false;
		downX = event.getX();
		downY = event.getY();
	}

	private void onTouchMove(MotionEvent event) {
		if (event == null)
			return;
		float curX = event.getX();
		float curY = event.getY();
		// getX is relative to the view, and the view moves with the finger, so this delta is how
		// far the view must shift to keep the grab point under the finger.
		float distanceX = curX - downX;
		float distanceY = curY - downY;

		// Movement beyond 10 pixels on either axis turns the gesture into a drag. Smaller jitter
		// still counts as a tap when the finger lifts.
		if (!isDrag && (Math.abs(distanceX) > 10 || Math.abs(distanceY) > 10)) {
			isDrag = true;
			stopCountDown();
			setAlpha(1.0f);
		}

		if (isDrag) {
			int targetL = (int) (distanceX + getLeft());
			int targetT = (int) (distanceY + getTop());
			if (targetL <= 0) {
				targetL = 0;
			}

			if (targetT <= 0) {
				targetT = 0;
			}

			// These upper clamps run last, so they win over the zero clamps. For example, with
			// screenWidth 1080 and width 100, a targetL of 1050 becomes 980.
			if (targetL >= (screenWidth - width)) {
				targetL = screenWidth - width;
			}

			if (targetT >= (screenHeight - height)) {
				targetT = screenHeight - height;
			}
			doLayout(targetL, targetT);
		}
	}

	private void onTouchUp(MotionEvent event) {
		if (isDrag) {
			int curL = getLeft();
			int curT = getTop();
			int curR = getRight();
			int curB = getBottom();
			int targetL = 0;
			int targetT = curT;
			int offsetT = 0;
			int direction = 0; // 1 = right. 2 = left.
			// The view's centre picks the side. With screenWidth 1080 and width 100, curL 600
			// gives a centre at 650, which is past 540, so the view goes right with an offset of
			// 1080 − 700 = 380.
			if ((curL + width / 2) <= (screenWidth / 2)) {
				targetL = 0 - curL;
				direction = 2;
			} else {
				targetL = screenWidth - curR;
				direction = 1;
			}
			// Keeps the view at least 50dp from the top and bottom of the scene. If both checks
			// match, the bottom one wins.
			int margin = DimensionUtil.dip2px(getContext(), 50);
			int minT = margin;
			int maxT = screenHeight - margin;
			if (curT < minT) {
				offsetT = minT - curT;
				targetT = minT;
			}
			if (curB > maxT) {
				offsetT = maxT - curB;
				targetT = maxT - height;
			}
			// TranslateAnimation deltas are relative to the current layout, so x and y here are
			// offsets, not absolute positions.
			TranslateAnimation ta = new TranslateAnimation(0, targetL, 0, offsetT);
			ta.setDuration(200);
			// Fill-after holds the view at the end point until onAnimationEnd lays it out there
			// for real and clears the animation, which avoids a jump back.
			ta.setFillAfter(true);
			final int snapDirection = direction;
			final int snapTop = targetT;
			ta.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (snapDirection == 1) {
						doLayout(screenWidth - width, snapTop);
					} else {
						doLayout(0, snapTop);
					}
					isTweening = false;
					clearAnimation();
					startCountDown();
				}
			});
			startAnimation(ta);
			isTweening = true;
		} else {// click
			if (null != onClickCallback) {
				onClickCallback.onClick(this);
			}
		}
		setPressed(false);
	}

	private void onTouchCancel(MotionEvent event) {
		setPressed(false);
	}

	private void startCountDown() {
		if (cdTimer == null) {
			cdTimer = new CountDownTimer(4 * 1000, 100) {

				@Override
				public void onTick(long millisUntilFinished) {
					// Fades only in the last second: 1.0 → 0.75 → 0.5625 → 0.42 → 0.316, and then
					// it stops because 0.316 is not above 0.4. onFinish then sets 0.3.
					if (millisUntilFinished < 1000 && getAlpha() > 0.4f) {
						setAlpha(getAlpha() * 0.75f);
					}
				}

				@Override
				public void onFinish() {
					setAlpha(0.3f);
				}
			};
		}
		// The timer is built once and reused. start restarts the full 4-second fade from the
		// beginning.
		cdTimer.start();
	}

	private void stopCountDown() {
		if (cdTimer != null) {
			cdTimer.cancel();
		}
	}

	public OnClickCallback getOnClickCallback() {
		return onClickCallback;
	}

	public void setOnClickCallback(OnClickCallback onClickCallback) {
		this.onClickCallback = onClickCallback;
	}

	public static interface OnClickCallback {
		public void onClick(View v);
	}
}
