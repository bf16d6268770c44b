/*
 * Draws a ring split into a progress arc for percentage and a background arc for the rest, with
 * the percentage text centred inside. Colours, stroke width and percentage are read from styled
 * attributes at construction, and the setters for the colour and thickness properties push each
 * value into its paint. Each onDraw fits the largest centred square into the measured size and
 * computes both arcs. It then draws the background, the progress and finally the text, so the text
 * sits on top.
 */
package com.ximalaya.xmlyeducation.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.support.annotation.IntRange
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import com.ximalaya.xmlyeducation.R

/**
 * 用于显示百分比进度的指示器View。
 */
class PercentageIndicator @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) :
    View(context, attributeSet, defStyle) {

    var circleThinkness: Int = 10
        set(value) {
            field = value
            bgPaint.applyStrokeWidth(value)
            fgPaint.applyStrokeWidth(value)
        }
    /**
     * A 4dp inset, added to half the stroke width so that the stroke, which is centred on the arc
     * path, stays inside the view bounds.
     */
    val protectedEdge = resources.displayMetrics.density * 4
    // start angle to sweep angle
    private var progressArc = 0F to 0F
    /**
     * Holds whatever part of the full circle the progress arc leaves uncovered; computeArcs sets
     * both pairs before every draw.
     */
    private var remainderArc = 0F to 0F
    var fgColor: Int = Color.BLUE
        set(value) {
            field = value
            fgPaint.color = value
        }
    var bgColor: Int = Color.LTGRAY
        set(value) {
            field = value
            bgPaint.color = value
        }
    var textColor: Int = Color.DKGRAY
        set(value) {
            field = value
            percentageTextPaint.color = value
        }

    private val bgPaint = Paint().apply {
        color = bgColor
        isAntiAlias = true
        isDither = true
        strokeWidth = circleThinkness.toFloat()
        style = Paint.Style.STROKE
    }
    private val textBounds = Rect()
    private val fgPaint = Paint().apply {
        color = fgColor
        isAntiAlias = true
        isDither = true
        strokeWidth = circleThinkness.toFloat()
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
    }
    val percentageTextPaint = TextPaint().apply {
        color = textColor
        isAntiAlias = true
        isDither = true
    }
    /**
     * Only the init block clamps to 0..100; values assigned to this property later are used as
     * given by computeArcs and drawPercentageText.
     */
    @field:IntRange(from = 0L, to = 100L)
    var percentage: Int = 50

    private fun Paint.applyStrokeWidth(value: Int) {
        if (strokeWidth != value.toFloat()) {
            strokeWidth = value.toFloat()
        }
    }

    val arcRectF = RectF()

    /**
     * Runs after all the property initializers above, so the paints already exist when the
     * thickness and colour setters write into them.
     */
    init {

        with(
            context.obtainStyledAttributes(
                attributeSet,
                R.styleable.PercentageIndicator,
                defStyle,
                0
            )
        ) {
            // The numeric indexes are positions in the PercentageIndicator styleable array; the
            // default of 10 is in pixels.
            circleThinkness = getDimensionPixelSize(4, 10)

            textColor = getColor(3, Color.DKGRAY)

            bgColor = getColor(0, Color.LTGRAY)
            fgColor = getColor(1, Color.BLUE)

            //constrain percentage
            percentage = getInt(2, 0).run {
                // Clamps the attribute, e.g. 130 becomes 100 and -5 becomes 0; the attribute
                // default here is 0, not the property's initial 50.
                if (this < 0) {
                    0
                } else if (this > 100) {
                    100
                } else {
                    this
                }
            }

            recycle()
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        if (null == canvas) {
            return
        }

        // Inset on every side, e.g. thickness 10 at density 2 gives 5 + 8 = 13 px.
        val edge = circleThinkness / 2 + protectedEdge
        val left: Float
        val top: Float
        val right: Float
        val bottom: Float
        val textSize: Float
        // Example: a 200x300 view takes this branch with edge 13, giving left 13, top 50+13=63,
        // right 200+13-26=187 and bottom 200+63-26=237, a 174 px square centred vertically; text
        // size is 200/50*12 = 48 px.
        if (measuredHeight > measuredWidth) {
            left = 0F + edge
            top = (measuredHeight - measuredWidth) / 2F + edge
            right = measuredWidth + left - 2 * edge
            bottom = measuredWidth + top - 2 * edge
            textSize = measuredWidth / 50F * 12F
        } else {
            //width >= height
            top = edge + 0F
            left = (measuredWidth - measuredHeight) / 2F + edge
            bottom = measuredHeight + top - 2 * edge
            right = measuredHeight + left - 2 * edge
            textSize = measuredHeight / 50F * 12F
        }

        arcRectF.set(left, top, right, bottom)

        computeArcs()
        drawBgArc(canvas)
        drawProgressArc(canvas)
        drawPercentageText(canvas, textSize)
    }

    private fun computeArcs() {
        // Progress starts at 12 o'clock (-90 degrees) and sweeps clockwise; at 25 percent it is
        // (-90, 90), so the remainder becomes (0, 270) and ends back at -90 + 360.
        progressArc = -90F to percentage * 360F / 100
        val remainderStart = progressArc.first + progressArc.second
        remainderArc = remainderStart to 360F - progressArc.second
    }


    private fun drawBgArc(canvas: Canvas) {
        canvas.drawArc(
            arcRectF,
            remainderArc.first,
            remainderArc.second,
            false,
            bgPaint
        )
    }

    private fun drawProgressArc(canvas: Canvas) {
        canvas.drawArc(
            arcRectF,
            progressArc.first,
            progressArc.second,
            false,
            fgPaint
        )
    }

    private fun drawPercentageText(canvas: Canvas, textSizePx: Float) {
        val percentageString = "$percentage%"
        percentageTextPaint.run {
            textSize = textSizePx
            getTextBounds(percentageString, 0, percentageString.length, textBounds)
        }
        // Centres the text in the ring: x moves left by half the measured text width, and y moves
        // the baseline down from the centre by half the text bounds height.
        canvas.drawText(
            percentageString,
            arcRectF.left + arcRectF.width() / 2F - textBounds.width() / 2,
            arcRectF.top + arcRectF.height() / 2F + textBounds.height() / 2 + percentageTextPaint.baselineShift,
            percentageTextPaint
        )
    }

}
