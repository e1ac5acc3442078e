package ru.pelraro.view.slide;

import android.content.Context;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.V, logTag = "Scroller")
public class Scroller {
	private static final Log LOG = Log.getLog(Scroller.class);

	private static final int DEFAULT_DURATION = 250;
	private static final int SCROLL_MODE = 0;
	private static final int FLING_MODE = 1;

	private float mDeltaX;
	private float mCoeffX;
	private float mDeltaY;
	private float mCoeffY = 1.0f;
	private final float mDefaultDeceleration;
	private float mDeceleration;
	private int mDuration;
	private float mDurationReciprocal;
	private int mStartX;
	private int mStartY;
	private int mFinalX;
	private int mFinalY;
	private int mMinX;
	private int mMaxX;
	private int mMinY;
	private int mMaxY;
	private int mCurrX;
	private int mCurrY;
	private float mVelocity;
	private long mStartTime;
	private int mPassed = 0;
	private boolean mFinished = true;
	private final Interpolator mInterpolator;
	private int mMode;

	private static float sViscousFluidScale = 8.0f;
	private static float sViscousFluidNormalize = 1.0f;

	public Scroller(Context context) {
		this(context, null);
	}

	/**
	 * Default fling deceleration grows with screen density. With density 2.0, ppi is 320, so the
	 * value is 320 * 386.0878 * scroll friction * 10.
	 */
	public Scroller(Context context, Interpolator interpolator) {
		mInterpolator = interpolator;
		final float ppi = context.getResources().getDisplayMetrics().density * 160.0f;
		mDefaultDeceleration = ppi // pixels per inch
				* 386.0878f // g in inches/s^2
				* ViewConfiguration.getScrollFriction()
				* 10;
	}

	public final boolean isFinished() {
		return mFinished;
	}

	public final void forceFinished(boolean finished) {
		mFinished = finished;
	}

	public final int getDuration() {
		return mDuration;
	}

	public final int getCurrX() {
		return mCurrX;
	}

	public final int getCurrY() {
		return mCurrY;
	}

	public float getCurrVelocity() {
		return mVelocity - mDeceleration * timePassed() / 1000.0f;
	}

	public final int getStartX() {
		return mStartX;
	}

	public final int getStartY() {
		return mStartY;
	}

	public final int getFinalX() {
		return mFinalX;
	}

	public final int getFinalY() {
		return mFinalY;
	}

	public boolean computeScrollOffset() {
		if (mFinished) {
			return false;
		}

		// Elapsed time is stored so setDecelerationFactor can rebase the fling from the last
		// computed frame.
		int passedTime = (int) (AnimationUtils.currentAnimationTimeMillis() - mStartTime);
		mPassed = passedTime;

		if (passedTime < mDuration) {
			switch (mMode) {
			case SCROLL_MODE:
				final float sc;
				// Fraction of the scroll duration that has elapsed. For example, 125 ms into a 250
				// ms scroll gives 0.5.
				final float x = passedTime * mDurationReciprocal;

				if (mInterpolator == null) {
					sc = viscousFluid(x);
				} else {
					sc = mInterpolator.getInterpolation(x);
				}

				mCurrX = mStartX + Math.round(sc * mDeltaX);
				mCurrY = mStartY + Math.round(sc * mDeltaY);
				break;
			case FLING_MODE:
				final float timePassed = passedTime / 1000.0f;
				// Distance travelled along the fling direction: v*t - d*t^2/2. The coefficients
				// then split it between the axes.
				final float distance = mVelocity * timePassed - mDeceleration * timePassed * timePassed / 2.0f;

				mCurrX = mStartX + Math.round(distance * mCoeffX);
				// Pin to mMinX <= mCurrX <= mMaxX
				mCurrX = Math.min(mCurrX, mMaxX);
				mCurrX = Math.max(mCurrX, mMinX);

				mCurrY = mStartY + Math.round(distance * mCoeffY);
				// Pin to mMinY <= mCurrY <= mMaxY
				mCurrY = Math.min(mCurrY, mMaxY);
				mCurrY = Math.max(mCurrY, mMinY);

				// A fling can end before its duration when both coordinates already sit on the
				// pinned final point, such as at a bound.
				if (mCurrX == mFinalX && mCurrY == mFinalY) {
					mFinished = true;
				}

				break;
			default:
				break;
			}

		} else {
			// Past the duration, snap to the exact final point so rounding can't leave the last
			// frame short.
			mCurrX = mFinalX;
			mCurrY = mFinalY;
			mFinished = true;
		}
		// Still true on the finishing frame, so the caller draws the final position once.
		return true;
	}

	public void startScroll(int startX, int startY, int dx, int dy) {
		startScroll(startX, startY, dx, dy, DEFAULT_DURATION);
	}

	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		mMode = SCROLL_MODE;
		mFinished = false;
		mDuration = duration;
		mStartTime = AnimationUtils.currentAnimationTimeMillis();
		mPassed = 0;
		mStartX = startX;
		mStartY = startY;
		mFinalX = startX + dx;
		mFinalY = startY + dy;
		mDeltaX = dx;
		mDeltaY = dy;
		// The reciprocal is precomputed so each frame multiplies. A zero duration sends the first
		// computeScrollOffset straight to the final point.
		mDurationReciprocal = 1.0f / mDuration;
	}

	public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY,
			float decelerationFactor) {
		mDeceleration = decelerationFactor;
		mMode = FLING_MODE;
		mFinished = false;
		mVelocity = (float) Math.hypot(velocityX, velocityY);
		// Time in ms for velocity to drop to zero. For example, 2000 px/s at 4000 px/s^2 gives 500
		// ms.
		mDuration = (int) (1000 * mVelocity / mDeceleration);
		mStartTime = AnimationUtils.currentAnimationTimeMillis();
		mPassed = 0;
		mStartX = startX;
		mStartY = startY;
		// Unit direction components. Zero velocity avoids dividing by zero.
		mCoeffX = mVelocity == 0 ? 1.0f : velocityX / mVelocity;
		mCoeffY = mVelocity == 0 ? 1.0f : velocityY / mVelocity;

		// Stopping distance v^2/2d. For example, 2000^2 / (2 * 4000) = 500 px.
		int totalDistance = (int) (mVelocity * mVelocity / (2 * mDeceleration));

		mMinX = minX;
		mMaxX = maxX;
		mMinY = minY;
		mMaxY = maxY;

		mFinalX = startX + Math.round(totalDistance * mCoeffX);
		// Pin to mMinX <= mFinalX <= mMaxX
		mFinalX = Math.min(mFinalX, mMaxX);
		mFinalX = Math.max(mFinalX, mMinX);

		mFinalY = startY + Math.round(totalDistance * mCoeffY);
		// Pin to mMinY <= mFinalY <= mMaxY
		mFinalY = Math.min(mFinalY, mMaxY);
		mFinalY = Math.max(mFinalY, mMinY);
	}

	public void setDecelerationFactor(float decelerationFactor) {
		// Must run before the deceleration changes: it removes the speed lost over mPassed at the
		// old rate.
		mVelocity -= mDeceleration * mPassed / 1000.0f;
		final float w = mVelocity;

		mDeceleration *= decelerationFactor;
		mDuration = (int) (1000 * mVelocity / mDeceleration);
		// The fling restarts from the last computed position, so this relies on a recent
		// computeScrollOffset.
		mStartX = mCurrX;
		mStartY = mCurrY;
		final int totalDistance = (int) (w * w / (2 * mDeceleration));
		mFinalX = mStartX + Math.round(totalDistance * mCoeffX);
		mFinalX = Math.min(mFinalX, mMaxX);
		mFinalX = Math.max(mFinalX, mMinX);

		mFinalY = mStartY + Math.round(totalDistance * mCoeffY);
		mFinalY = Math.min(mFinalY, mMaxY);
		mFinalY = Math.max(mFinalY, mMinY);

		// Moving the start time forward by the elapsed time makes the next frame measure time from
		// this rebase.
		mStartTime += mPassed;
	}

	public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
		fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, mDefaultDeceleration);
	}
	static {
		// Scales the curve so viscousFluid(1) == 1. The static fields above are initialised first,
		// so this call still sees a normalise factor of 1.
		sViscousFluidNormalize = 1.0f / viscousFluid(1.0f);
	}

	/**
	 * Input 0..1, scaled by 8. The first eighth is an exponential ease-in and the rest an ease-out
	 * toward 1. The two pieces meet at 1/e.
	 */
	static float viscousFluid(float x) {
		x *= sViscousFluidScale;
		if (x < 1.0f) {
			x -= 1.0f - (float) Math.exp(-x);
		} else {
			final float start = 0.36787944117f; // 1/e == exp(-1)
			x = 1.0f - (float) Math.exp(1.0f - x);
			x = start + x * (1.0f - start);
		}
		x *= sViscousFluidNormalize;
		return x;
	}

	public void abortAnimation() {
		mCurrX = mFinalX;
		mCurrY = mFinalY;
		mFinished = true;
	}

	public void extendDuration(int extend) {
		// The new total is measured from the start, so it equals the elapsed time plus extend.
		mDuration = timePassed() + extend;
		mDurationReciprocal = 1.0f / mDuration;
		mFinished = false;
	}

	public int timePassed() {
		final long time = AnimationUtils.currentAnimationTimeMillis();
		return (int) (time - mStartTime);
	}

	public void setFinalX(int newX) {
		mFinalX = newX;
		// Only scroll mode reads mDeltaX. A fling in progress still uses its coefficients.
		mDeltaX = mFinalX - mStartX;
		mFinished = false;
	}

	public void setFinalY(int newY) {
		mFinalY = newY;
		mDeltaY = mFinalY - mStartY;
		mFinished = false;
	}

	public float getDefaultDeceleration() {
		return mDefaultDeceleration;
	}
}
