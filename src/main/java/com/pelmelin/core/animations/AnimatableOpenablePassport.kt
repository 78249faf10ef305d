/*
 * Draws an openable passport as a stack of views in contentView (the parent's front cover, back
 * cover and touch point, plus four inner page images) and builds animators that turn them about a
 * shared spine. reset() puts every cover and page in its closed place, applies the stored page
 * images, and sets the elevations that decide which view lies on top. open() returns a two-phase
 * sequence that flips the front cover and pages to the left and, for the back data page, turns two
 * pages back again. close() plays the front-page opening in reverse, and
 * flipDocumentAndOpenBackCover() turns the whole stack over and then opens the back cover. The
 * animators rely on the pivots and offsets from reset(), and reset() and open() read the page and
 * touch-point settings, so set those settings first.
 */
package com.pelmelin.core.animations

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.animation.Interpolator
import android.widget.FrameLayout
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatImageView
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.utils.getPassportInnerDataPageDrawable
import com.pelmelin.core.utils.getPassportInnerEmptyPageDrawable

@Keep
class AnimatableOpenablePassport @JvmOverloads constructor(
  context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AnimatablePassport(context, attrs, defStyleAttr) {

  /**
   * Chooses where the touch point sits after reset() and whether open() moves it in phase one or
   * phase two.
   */
  private var touchPointOnRightPage = false
  /**
   * When true, reset() also shifts contentView back by the touch point's translation.
   */
  private var translateContentViewToTouchPoint = false

  /**
   * Inner pages, each added to contentView in init and placed by reset().
   */
  private val dataPageLeftImage: AppCompatImageView = createImageViewWithSharedLayoutParams()
  private val dataPageRightImage: AppCompatImageView = createImageViewWithSharedLayoutParams()
  private val dataPageBackLeftImage: AppCompatImageView = createImageViewWithSharedLayoutParams()
  private val dataPageBackRightImage: AppCompatImageView = createImageViewWithSharedLayoutParams()

  /**
   * The setInitial calls only store a drawable or resource here; reset() applies each one to its
   * view, so a change shows after the next reset().
   */
  private val dataPageLeftImageConfig = ImageSource()
  private val dataPageRightImageConfig = ImageSource()
  private val dataPageBackLeftImageConfig = ImageSource()
  private val dataPageBackRightImageConfig = ImageSource()

  /**
   * Default page for open(), and the value reset() uses to pick the touch point's starting
   * elevation.
   */
  private var pageToOpen: Page = Page.DATA_PAGE_FRONT

  init {
    contentView.addView(dataPageLeftImage)
    contentView.addView(dataPageRightImage)
    contentView.addView(dataPageBackLeftImage)
    contentView.addView(dataPageBackRightImage)
  }

  /**
   * Turns the back cover, the right data page and the touch point from -180 back to 0, while each
   * elevation goes from its negated value to its current value. Elevations are read when this
   * method is called, not when the animation plays. flipDocumentAndOpenBackCover() calls it before
   * the flip runs, so after reset() the right page's elevation of 1 goes 1 to -1 in the flip and
   * -1 to 1 here.
   */
  private fun openBackCover(): AnimatorSet {
    val rotationY = ObjectAnimator.ofFloat(backImage, FrameLayout.ROTATION_Y, -180f, 0f)
    val elevation = ObjectAnimator.ofFloat(
      backImage,
      "elevation",
      -backImage.elevation, backImage.elevation
    )

    val rotationYDataPageRight =
      ObjectAnimator.ofFloat(dataPageRightImage, FrameLayout.ROTATION_Y, -180f, 0f)
    val elevationDataPageRight = ObjectAnimator.ofFloat(
      dataPageRightImage,
      "elevation",
      -dataPageRightImage.elevation, dataPageRightImage.elevation
    )

    val rotationYTouchPoint =
      ObjectAnimator.ofFloat(touchPoint, FrameLayout.ROTATION_Y, -180f, 0f)
    val elevationTouchPoint = ObjectAnimator.ofFloat(
      touchPoint,
      "elevation",
      -touchPoint.elevation, touchPoint.elevation
    )

    return AnimatorSet().apply {
      playTogether(
        rotationY, elevation,
        rotationYDataPageRight, elevationDataPageRight,
        rotationYTouchPoint, elevationTouchPoint
      )
      addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
          // Moves the pivot to the touch point's centre, replacing the offset pivot from reset();
          // touchPointWidth is used for both axes.
          touchPoint.pivotX = touchPointWidth / 2f
          touchPoint.pivotY = touchPointWidth / 2f
        }
      })
    }
  }

  private fun setInitialDataPageBackLeftImageDrawable(drawable: Drawable) {
    dataPageBackLeftImageConfig.setDrawable(drawable)
  }

  private fun setInitialDataPageBackRightImageDrawable(drawable: Drawable) {
    dataPageBackRightImageConfig.setDrawable(drawable)
  }

  /**
   * Plays open(DATA_PAGE_FRONT) backwards: the interpolator maps fraction 0 to 1, so each
   * animation starts at its end value. The front cover turns from -180 to 0 and its elevation goes
   * from 0 to 6. Phase two is empty because DATA_PAGE_FRONT is passed.
   */
  fun close(): AnimatorSet {
    return open(Page.DATA_PAGE_FRONT).apply {
      interpolator = Interpolator { 1 - it }
    }
  }

  /**
   * Runs two steps in sequence. For 400 ms every cover, page and the touch point turns from 0 to
   * -180 about the spine with its elevation negated, which turns the stack over; then
   * openBackCover() runs for 600 ms, 1000 ms in all.
   */
  fun flipDocumentAndOpenBackCover(): AnimatorSet {
    val flipDocument = AnimatorSet()

    // rotate front cover to show only its back
    val rotationY = ObjectAnimator.ofFloat(frontImage, FrameLayout.ROTATION_Y, 0f, -180f)
    val elevation = ObjectAnimator.ofFloat(
      frontImage,
      "elevation",
      frontImage.elevation, -frontImage.elevation
    )

    // rotate left data page to show only front
    val rotationYLeftDataPage =
      ObjectAnimator.ofFloat(dataPageLeftImage, FrameLayout.ROTATION_Y, 0f, -180f)
    val elevationLeftDataPage = ObjectAnimator.ofFloat(
      dataPageLeftImage,
      "elevation",
      dataPageLeftImage.elevation, -dataPageLeftImage.elevation
    )

    // rotate right data page to show empty page
    val rotationXRightDataPage =
      ObjectAnimator.ofFloat(dataPageRightImage, FrameLayout.ROTATION_Y, 0f, -180f)
    val elevationRightDataPage = ObjectAnimator.ofFloat(
      dataPageRightImage,
      "elevation",
      dataPageRightImage.elevation, -dataPageRightImage.elevation
    )

    // rotate back left data page to show front
    val rotationYBackLeftDataPage =
      ObjectAnimator.ofFloat(dataPageBackLeftImage, FrameLayout.ROTATION_Y, 0f, -180f)
    val elevationBackLeftDataPage = ObjectAnimator.ofFloat(
      dataPageBackLeftImage,
      "elevation",
      dataPageBackLeftImage.elevation, -dataPageBackLeftImage.elevation
    )

    // rotate back right data page to show empty page
    val rotationYBackRightDataPage =
      ObjectAnimator.ofFloat(dataPageBackRightImage, FrameLayout.ROTATION_Y, 0f, -180f)
    val elevationBackRightDataPage = ObjectAnimator.ofFloat(
      dataPageBackRightImage,
      "elevation",
      dataPageBackRightImage.elevation, -dataPageBackRightImage.elevation
    )

    // rotate back cover along with the rest of the document
    val rotationYBack =
      ObjectAnimator.ofFloat(backImage, FrameLayout.ROTATION_Y, 0f, -180f)
    val elevationBack = ObjectAnimator.ofFloat(
      backImage,
      "elevation",
      backImage.elevation, -backImage.elevation
    )

    val rotationYTouchPoint =
      ObjectAnimator.ofFloat(touchPoint, FrameLayout.ROTATION_Y, 0f, -180f)
    val elevationTouchPoint = ObjectAnimator.ofFloat(
      touchPoint,
      "elevation",
      touchPoint.elevation, -touchPoint.elevation
    )

    flipDocument.playTogether(
      rotationY, elevation,
      rotationYLeftDataPage, elevationLeftDataPage,
      rotationXRightDataPage, elevationRightDataPage,
      rotationYBackLeftDataPage, elevationBackLeftDataPage,
      rotationYBackRightDataPage, elevationBackRightDataPage,
      rotationYBack, elevationBack,
      rotationYTouchPoint, elevationTouchPoint
    )

    flipDocument.duration = 400
    return AnimatorSet().apply {
      playSequentially(flipDocument, openBackCover().setDuration(600))
    }
  }

  /**
   * Calls super.init() first, then only records the drawables, which reach the views on the next
   * reset(); three pages share one empty-page drawable instance.
   */
  override fun init(uiResources: UIResources) {
    super.init(uiResources)
    with(uiResources) {
      val emptyDataPage = getPassportInnerEmptyPageDrawable(context, this)

      // back data page should be empty - side ones
      setInitialDataPageBackLeftImageDrawable(emptyDataPage)
      setInitialDataPageBackRightImageDrawable(emptyDataPage)
      // front data page should have data only on left side
      setInitialDataPageLeftImageDrawable(getPassportInnerDataPageDrawable(context, this))
      setInitialDataPageRightImageDrawable(emptyDataPage)
    }
  }

  /**
   * Phase one turns the front cover and the back-left, back-right and left pages from 0 to -180
   * about the spine. Meanwhile the cover's elevation drops from 6 to 0 and the left page's rises
   * from 2 to 4, so the stacking follows the turn. Phase two runs only for DATA_PAGE_BACK and
   * turns the back-right and left pages from -180 back to 0.
   */
  fun open(page: Page = pageToOpen): AnimatorSet {
    val openFrontDataPage = AnimatorSet()
    // rotate front cover to show data
    openFrontDataPage.playTogether(
      ObjectAnimator.ofFloat(frontImage, FrameLayout.ROTATION_Y, 0f, -180f),
      ObjectAnimator.ofFloat(frontImage, "elevation", 6f, 0f),

      // rotate back data page to show empty page
      ObjectAnimator.ofFloat(dataPageBackLeftImage, FrameLayout.ROTATION_Y, 0f, -180f),
      ObjectAnimator.ofFloat(dataPageBackLeftImage, "elevation", 5f, 1f),

      ObjectAnimator.ofFloat(dataPageBackRightImage, FrameLayout.ROTATION_Y, 0f, -180f),
      ObjectAnimator.ofFloat(dataPageBackRightImage, "elevation", 4f, 2f),

      // rotate left data page to show empty page
      ObjectAnimator.ofFloat(dataPageLeftImage, FrameLayout.ROTATION_Y, 0f, -180f),
      ObjectAnimator.ofFloat(dataPageLeftImage, "elevation", 2f, 4f),
    )
    if (touchPointOnRightPage) {
      // do nothing here - touch point is only moved while opening the back data page
    } else {
      // Both branches turn the touch point from 180 to 0, which with reset()'s pivot carries it
      // from over the closed cover to its unshifted spot. It ends at elevation 5 for the front
      // page, and at 2 for the back page, where the left page later drops from 4 to 2.
      if (page == Page.DATA_PAGE_FRONT) {
        openFrontDataPage.playTogether(
          ObjectAnimator.ofFloat(touchPoint, FrameLayout.ROTATION_Y, 180f, 0f),
          ObjectAnimator.ofFloat(touchPoint, "elevation", 2f, 5f),
        )
      } else {
        openFrontDataPage.playTogether(
          ObjectAnimator.ofFloat(touchPoint, FrameLayout.ROTATION_Y, 180f, 0f),
          ObjectAnimator.ofFloat(touchPoint, "elevation", 0f, 2f),
        )
      }
    }

    // Stays empty for DATA_PAGE_FRONT, so the sequence ends after phase one.
    val openBackDataPage = AnimatorSet()
    if (page == Page.DATA_PAGE_BACK) {
      openBackDataPage.playTogether(
        // rotate data page to show back
        ObjectAnimator.ofFloat(dataPageBackRightImage, FrameLayout.ROTATION_Y, -180f, 0f),
        ObjectAnimator.ofFloat(dataPageBackRightImage, "elevation", 2f, 4f),
        // rotate left data page to show back
        ObjectAnimator.ofFloat(dataPageLeftImage, FrameLayout.ROTATION_Y, -180f, 0f),
        ObjectAnimator.ofFloat(dataPageLeftImage, "elevation", 4f, 2f),
      )

      // Only a right-page touch point moves here, crossing the spine together with the back-right
      // page.
      if (touchPointOnRightPage) {
        openBackDataPage.playTogether(
          // rotate touch point
          ObjectAnimator.ofFloat(touchPoint, FrameLayout.ROTATION_Y, -180f, 0f),
          ObjectAnimator.ofFloat(touchPoint, "elevation", 1f, 5f),
        )
      }
    }

    return AnimatorSet().apply {
      playSequentially(openFrontDataPage, openBackDataPage)
      addListener(object : AnimatorListenerAdapter() {
        // Same pivot reset as in openBackCover(), done after both phases.
        override fun onAnimationEnd(animation: Animator) {
          touchPoint.pivotX = touchPointWidth / 2f
          touchPoint.pivotY = touchPointWidth / 2f
        }
      })
    }
  }

  /**
   * Returns the animator that the parent's replaceImageResource() builds for the right data page
   * view.
   */
  fun replaceDataPageRightImageResource(resId: Int): AnimatorSet =
    replaceImageResource(dataPageRightImage, resId)

  /**
   * Rebuilds the closed state after super.reset(). Covers and pages are shifted right by
   * mainImageWidth with pivotX 0, so a rotationY of -180 mirrors each one onto the width to its
   * left. Elevations stack the views from the front cover at 6 down to the back cover at 0.
   */
  override fun reset() {
    super.reset()

    with(frontImage) {
      elevation = 6f

      pivotX = 0f
      pivotY = mainImageHeight

      rotationY = 0f

      translationX = mainImageWidth
      translationY = 0f
    }

    // Only applies the stored image here; the pivot, rotation and elevation are set again in the
    // later block for this view.
    with(dataPageLeftImage) {
      dataPageLeftImageConfig.applyTo(this)

      pivotX = 0f
      pivotY = mainImageHeight

      rotationY = 0f

      translationX = mainImageWidth
      translationY = 0f
    }

    with(dataPageRightImage) {
      dataPageRightImageConfig.applyTo(this)

      pivotX = 0f
      pivotY = mainImageHeight

      rotationY = 0f

      translationX = mainImageWidth
      translationY = 0f
    }

    with(dataPageBackLeftImage) {
      dataPageBackLeftImageConfig.applyTo(this)

      elevation = 5f

      pivotX = 0f
      pivotY = mainImageHeight

      rotationY = 0f

      translationX = mainImageWidth
      translationY = 0f
    }

    with(dataPageBackRightImage) {
      dataPageBackRightImageConfig.applyTo(this)

      elevation = 4f

      pivotX = 0f
      pivotY = mainImageHeight

      rotationY = 0f

      translationX = mainImageWidth
      translationY = 0f
    }

    // Elevation 3 puts the left data page between the back-right page (4) and the touch point (2
    // or 0).
    with(dataPageLeftImage) {
      elevation = 3f

      pivotX = 0f
      pivotY = mainImageHeight

      rotationY = 0f

      translationX = mainImageWidth
      translationY = 0f
    }

    // These match the start values open() animates the touch point from: 2 for the front page, 0
    // for the back page.
    if (pageToOpen == Page.DATA_PAGE_FRONT) {
      touchPoint.elevation = 2f
    } else {
      touchPoint.elevation = 0f
    }

    if (touchPointOnRightPage) {
      // With the same example, translationX is 400 and pivotX is -180, so at rotationY -180 the
      // span 0..40 maps to -360..-400 and, after translation, shows at 40..0, its unshifted spot.
      // Phase two of open() turns it to 0, which leaves it one image width to the right, on the
      // right page.
      with(touchPoint) {
        translationX = mainImageWidth

        pivotX = -mainImageWidth / 2f + touchPointWidth / 2f

        rotationY = 0f
      }
    } else {
      // At rotationY 180 a local x maps to 2*pivotX - x. With mainImageWidth 400 and
      // touchPointWidth 40, pivotX is 220 and the span 0..40 shows at 440..400, one image width to
      // the right, over the closed cover. open() turns it back to 0, which returns it to its
      // unshifted spot.
      with(touchPoint) {
        translationX = 0f

        pivotX = mainImageWidth / 2f + touchPointWidth / 2f

        rotationY = 180f
      }
    }
    with(touchPoint) {
      pivotY = mainImageHeight / 2f + touchPointWidth / 2f
    }

    with(dataPageRightImage) {
      elevation = 1f

      pivotX = 0f
      pivotY = mainImageHeight

      rotationY = 0f

      translationX = mainImageWidth
      translationY = 0f
    }

    with(backImage) {
      elevation = 0f

      pivotX = 0f
      pivotY = mainImageHeight

      rotationY = 0f

      translationX = mainImageWidth
      translationY = 0f
    }

    // Must come after the touch point placement above: the pivot is the content's centre offset by
    // the touch point's translation, which is 400 to the right in the right-page example.
    with(contentView) {
      pivotX = measuredWidth / 2f + touchPoint.translationX
      pivotY = measuredHeight / 2f + touchPoint.translationY
    }

    // Uses -= and not =, so the touch point offset comes on top of the canvas alignment that
    // super.reset() has just set.
    if (translateContentViewToTouchPoint) {
      contentView.translationX -= touchPoint.translationX
      contentView.translationY -= touchPoint.translationY
    }
  }

  fun setInitialDataPageLeftImageDrawable(drawable: Drawable) {
    dataPageLeftImageConfig.setDrawable(drawable)
  }

  fun setInitialDataPageLeftImageResource(resId: Int) {
    dataPageLeftImageConfig.setResId(resId)
  }

  fun setInitialDataPageRightImageDrawable(drawable: Drawable) {
    dataPageRightImageConfig.setDrawable(drawable)
  }

  /**
   * Read by the next reset() for the touch point's elevation and by open() as its default page.
   */
  fun setPageToOpen(pageToOpen: Page) {
    this.pageToOpen = pageToOpen
  }

  /**
   * Both flags take effect on the next reset() and open(); translateContentViewToTouchPoint is
   * read only by reset().
   */
  fun setTouchPointOnRightPage(touchPointOnRightPage: Boolean, translateContentViewToTouchPoint: Boolean = false) {
    this.touchPointOnRightPage = touchPointOnRightPage
    this.translateContentViewToTouchPoint = translateContentViewToTouchPoint
  }

  /**
   * Which data page open() ends on: DATA_PAGE_FRONT stops after phase one, while DATA_PAGE_BACK
   * also turns two pages back over.
   */
  @Keep
  enum class Page {
    DATA_PAGE_FRONT,
    DATA_PAGE_BACK
  }
}
