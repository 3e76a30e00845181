/*
 * Lets the user draw a signature with a finger and returns it as PNG bytes in the result Intent.
 * The inner SignatureDrawer keeps finished strokes in an off-screen bitmap, draws the stroke in
 * progress as a Path on top of it, and widens a bounding box on every touch event. On accept, the
 * drawer's data property renders the view, crops it to that box and compresses it. The activity
 * then sets RESULT_OK with the bytes under ExtraConstants.EXTRA_SIGNATURE_RESULT. The activity's
 * fields are shared state that the drawer reads and writes directly.
 */
package sk.velvilia.spkomunikator

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.io.ByteArrayOutputStream

class SignatureActivity : AppCompatActivity() {

    private var mSignatureDrawer: SignatureDrawer? = null

    /**
     * The drawer's init creates the path and bitmap paint, onSizeChanged creates the bitmap and
     * canvas, and onCreate builds mPaint after the drawer is created.
     */
    private var mPath: Path? = null
    private var mPaint: Paint? = null
    private var mBitmapPaint: Paint? = null
    private var mBitmap: Bitmap? = null
    private var mCanvas: Canvas? = null
    /**
     * Last accepted touch point; touchMove curves from it and touchUp ends the stroke there.
     */
    private var mX: Float = 0f
    private var mY: Float = 0f

    /**
     * Stroke bounding box in view pixels. A minX of -1 means nothing has been drawn since the
     * start or the last clear.
     */
    private var minX = -1
    private var maxX = -1
    private var minY = -1
    private var maxY = -1
    private var maxWidth: Int = 0
    private var maxHeight: Int = 0
    /**
     * At zero, every move passes the check in touchMove, because an absolute difference is never
     * below zero.
     */
    private var touchTolerance = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signature)

        val fingerPaintLayout = findViewById<RelativeLayout>(R.id.finger_paint_view)

        mSignatureDrawer = SignatureDrawer(this)
        // Index 0 makes the drawer the first child, so the layout's buttons are drawn on top of
        // it.
        fingerPaintLayout.addView(mSignatureDrawer, 0)

        findViewById<FloatingActionButton>(R.id.fingerpaint_button_cancel)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // The cancel path sets no result, so the caller gets the default
                        // RESULT_CANCELED.
                        if (mBitmap != null && !mBitmap!!.isRecycled) {
                            mBitmap!!.recycle()
                        }

                        this@SignatureActivity.finish()
                    }
                })
        findViewById<FloatingActionButton>(R.id.fingerpaint_button_accept)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val data = mSignatureDrawer!!.data
                        val ret = Intent()

                        ret.putExtra(ExtraConstants.EXTRA_SIGNATURE_RESULT, data)

                        // When this activity is embedded in a parent activity, the result has to
                        // be set on the parent to reach the caller.
                        if (this@SignatureActivity.parent == null) {
                            this@SignatureActivity.setResult(Activity.RESULT_OK, ret)
                        } else {
                            this@SignatureActivity.parent.setResult(Activity.RESULT_OK, ret)
                        }
                        this@SignatureActivity.finish()
                    }
                })


        findViewById<FloatingActionButton>(R.id.fingerpaint_button_clear)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        mSignatureDrawer!!.clearDrawing()
                    }
                })

        mPaint = Paint()
        mPaint!!.isAntiAlias = true
        mPaint!!.isDither = true
        mPaint!!.color = Color.BLACK
        mPaint!!.style = Paint.Style.STROKE
        mPaint!!.strokeJoin = Paint.Join.ROUND
        mPaint!!.strokeCap = Paint.Cap.ROUND
        // mPaint draws the live stroke in onDraw and also the stroke that touchUp commits to the
        // bitmap, so both look the same.
        mPaint!!.strokeWidth = 1f

    }

    override fun onBackPressed() {
        super.onBackPressed()

        if (this.parent == null) {
            this.setResult(Activity.RESULT_CANCELED)
        } else {
            this.parent.setResult(Activity.RESULT_CANCELED)
        }

        this.finish()
    }

    /** Class for the drawing Area itself only.*/
    inner class SignatureDrawer(context: Context) : View(context) {
        val data: ByteArray
            get() {
                // createBitmap needs a non-zero width and height, so this only works after layout.
                // draw also paints the gray-bordered background set in init.
                val tempBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888)
                val tempCanvas = Canvas(tempBitmap)

                tempCanvas.drawColor(Color.TRANSPARENT)
                draw(tempCanvas)

                // Crops to the stroke bounding box. For example, minX 10 and maxX 110 give a 100
                // px wide image. A tap gives 1 px; nothing drawn (-1) gives the 1 px at 0,0.
                val croppedBitmap = Bitmap.createBitmap(tempBitmap, maxOf(minX, 0), maxOf(minY, 0),
                        maxOf(maxX - minX, 1), maxOf(maxY - minY, 1))
                // The full-size copy is freed once the crop exists, and the crop is freed after
                // compression, so only the PNG bytes remain.
                tempBitmap.recycle()

                val outputStream = ByteArrayOutputStream()
                croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
                croppedBitmap.recycle()

                return outputStream.toByteArray()
            }

        init {
            mPath = Path()
            mBitmapPaint = Paint(Paint.DITHER_FLAG)

            val background = GradientDrawable()
            background.setColor(Color.TRANSPARENT)
            background.setStroke(1, Color.GRAY)
            setBackground(background)
        }

        fun clearDrawing() {
            minX = -1
            maxX = -1
            minY = -1
            maxY = -1
            // CLEAR mode is needed to erase, because drawing TRANSPARENT in the default mode
            // leaves existing pixels unchanged.
            mCanvas!!.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            invalidate()
        }

        override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
            super.onSizeChanged(w, h, oldw, oldh)

            // A new blank bitmap replaces the old one on every size change, so strokes drawn
            // before a resize are no longer shown.
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            mCanvas = Canvas(mBitmap!!)

            maxWidth = w
            maxHeight = h
        }

        override fun onDraw(canvas: Canvas) {
            canvas.drawColor(Color.TRANSPARENT)
            // Finished strokes come from the bitmap; the path holds only the stroke still under
            // the finger.
            canvas.drawBitmap(mBitmap!!, 0f, 0f, mBitmapPaint)
            canvas.drawPath(mPath!!, mPaint!!)
        }

        // Grows the bounding box of the drawn strokes, used to crop the result.
        private fun updateMinMax(x: Int, y: Int) {
            if (minX < 0) {
                minX = x
                maxX = x

                minY = y
                maxY = y

                return
            }

            // Each axis can move only one edge per point, and a new edge is clamped into the view.
            // For example, with maxWidth 400, a touch at x 450 sets maxX to 399.
            if (x < minX) {
                minX = if (x <= 0) 1 else x
            } else if (maxX < x) {
                maxX = if (x >= maxWidth) maxWidth - 1 else x
            }

            if (y < minY) {
                minY = if (y <= 0) 1 else y
            } else if (maxY < y) {
                maxY = if (y >= maxHeight) maxHeight - 1 else y
            }
        }

        private fun touchStart(x: Float, y: Float) {
            mPath!!.reset()
            mPath!!.moveTo(x, y)
            mX = x
            mY = y
        }

        private fun touchMove(x: Float, y: Float) {
            val dx = Math.abs(x - mX)
            val dy = Math.abs(y - mY)

            if (dx >= touchTolerance || dy >= touchTolerance) {
                // Curves toward the midpoint of the previous and new points, using the previous
                // point as control. From (10, 10) to (20, 30), the segment ends at (15, 20), which
                // smooths the line between samples.
                mPath!!.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2)
                mX = x
                mY = y
            }
        }

        private fun touchUp() {
            // Ends the stroke at the last accepted point and paints it into the bitmap through
            // mCanvas. The path is then emptied so onDraw no longer draws it separately.
            mPath!!.lineTo(mX, mY)
            mCanvas!!.drawPath(mPath!!, mPaint!!)
            mPath!!.reset()
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            val x = event.x
            val y = event.y

            when (event.action) {
                MotionEvent.ACTION_DOWN -> touchStart(x, y)
                MotionEvent.ACTION_MOVE -> touchMove(x, y)
                MotionEvent.ACTION_UP -> {
                    touchUp()
                    performClick()
                }
            }
            invalidate()

            // Runs for every event action, so down, move and up points all widen the crop box,
            // including moves that touchMove skipped.
            updateMinMax(x.toInt(), y.toInt())
            return true
        }

        override fun performClick(): Boolean {
            super.performClick()
            return true
        }
    }
}
