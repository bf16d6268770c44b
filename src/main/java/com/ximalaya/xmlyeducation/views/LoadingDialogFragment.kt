/*
 * Shows a loading dialog with no dimming and a transparent background, whose circle image spins
 * while the fragment is started. onCreate sets the dialog style, onCreateDialog clears the dim and
 * background, and onCreateView inflates the layout. The rotation animator is created on its first
 * use in onStart, after the view exists, and onStop cancels it so that it runs only while the
 * dialog is visible.
 */
package com.ximalaya.xmlyeducation.views

import android.animation.ObjectAnimator
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.AppCompatImageView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import com.ximalaya.xmlyeducation.R

class LoadingDialogFragment: DialogFragment() {

    private val animationDuration = 1500L
    /**
     * Built lazily on first access, which is why it must not be touched before onCreateView
     * returns; the image is looked up once at that moment, and the same animator and target are
     * reused on every later start.
     */
    private val rotationAnimator: ObjectAnimator by lazy {
        ObjectAnimator.ofFloat(view?.findViewById<AppCompatImageView>(R.id.imageViewCircle), "rotation", 0F, 359F).also { animator ->
            animator.duration = animationDuration
            animator.interpolator = LinearInterpolator()
            animator.repeatCount = ObjectAnimator.INFINITE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dialog_loading, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).also { dialog ->
            dialog.window.let { window ->
                window.setDimAmount(0F)
                window.setBackgroundDrawableResource(R.color.transparent)
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogFragment_LoadingDialog)
    }

    override fun onStart() {
        super.onStart()
        rotationAnimator.start()
    }

    override fun onStop() {
        super.onStop()
        rotationAnimator.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
