/*
 * Shows an app-upgrade dialog. The title, description, button label and close-button flag travel
 * in the argument bundle built by newInstance, while the click listener is stored directly on the
 * instance. onViewCreated reads the bundle and routes each value through the setters, which cache
 * it and update the view when one exists. Between onStart and onStop, a local-broadcast receiver
 * follows download start, progress and finish actions from UpdateManager.UpgradeIntents: it
 * relabels the upgrade button and dismisses the dialog when the download ends.
 */
package com.ximalaya.xmlyeducation.widgets.upgrade

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.app.update.UpdateManager
import com.ximalaya.xmlyeducation.utils.DpUtils
import kotlin.jvm.JvmOverloads

class UpgradeAppDialogFragment : DialogFragment() {
    companion object {
        /**
         * Keys are fully qualified with the class path so they cannot collide with other entries
         * in the argument bundle.
         */
        private const val key_arg_title =
                "com.ximalaya.xmlyeducation.widgets.upgrade.UpgradeAppDialogFragment.key_arg_title"
        private const val key_arg_information =
                "com.ximalaya.xmlyeducation.widgets.upgrade.UpgradeAppDialogFragment.key_arg_information"
        private const val key_arg_upgrade_button_title =
                "com.ximalaya.xmlyeducation.widgets.upgrade.UpgradeAppDialogFragment.key_arg_upgrade_button_title"
        private const val key_arg_should_show_close_button =
                "com.ximalaya.xmlyeducation.widgets.upgrade.UpgradeAppDialogFragment.key_arg_should_show_close_button"

        /**
         * Text values and the flag go into the arguments bundle, which the framework keeps with
         * the fragment; the listener cannot go into a Bundle, so it is set on the instance.
         */
        @JvmOverloads
        fun newInstance(title: String = "版本更新", information: String,
                        upgradeButtonTitle: String = "立即升级",
                        shouldShowCloseButton: Boolean = true,
                        onUpgradeButtonClickListener: View.OnClickListener): UpgradeAppDialogFragment {
            val fragment = UpgradeAppDialogFragment()

            val bundle = Bundle()
            bundle.putString(key_arg_title, title)
            bundle.putString(key_arg_information, information)
            bundle.putString(key_arg_upgrade_button_title, upgradeButtonTitle)
            bundle.putBoolean(key_arg_should_show_close_button, shouldShowCloseButton)
            fragment.arguments = bundle
            fragment.setOnUpgradeButtonClickListener(onUpgradeButtonClickListener)
            return fragment
        }
    }

    private var title: String? = null
    private var information: String? = null
    private var upgradeButtonTitle: String? = null
    private var onUpgradeButtonClickListener: View.OnClickListener? = null
    private var shouldShowCloseButton: Boolean = false

    /**
     * Before the view exists, the safe-call chain skips the UI update and only the field changes;
     * onViewCreated later sets the text from the arguments.
     */
    fun setTitle(title: String?) {
        this.title = title
        view?.findViewById<AppCompatTextView>(R.id.textViewTitle)?.text = title
    }

    fun setInformation(information: String?) {
        this.information = information
        view?.findViewById<AppCompatTextView>(R.id.textViewInformation)?.text = information
    }

    fun setUpgradeButtonTitle(buttonTitle: String?) {
        this.upgradeButtonTitle = buttonTitle
        view?.findViewById<AppCompatButton>(R.id.buttonUpgrade)?.text = buttonTitle
    }

    /**
     * onViewCreated reads this field to attach the listener, so setting it before the view exists
     * still takes effect.
     */
    fun setOnUpgradeButtonClickListener(listener: View.OnClickListener?) {
        this.onUpgradeButtonClickListener = listener
        view?.findViewById<AppCompatButton>(R.id.buttonUpgrade)?.setOnClickListener(listener)
    }

    /**
     * Unlike the other setters, this one dereferences the view with !!, so it must only run while
     * the view exists, as it does from onViewCreated.
     */
    fun setShouldShowCloseButton(show: Boolean) {
        shouldShowCloseButton = show
        view!!.findViewById<AppCompatImageView>(R.id.imageViewClose).visibility =
                when (show) {
                    true -> View.VISIBLE
                    false -> View.GONE
                }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_upgrade_app, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which is why it happens in onCreate
        // and not later.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogFragment_UpgradeDialogTheme)
    }

    override fun onStart() {
        super.onStart()
        // Sized here because the dialog has its window by onStart: the width is 300 dp converted
        // to pixels, and the height wraps the content.
        dialog.window?.apply {
            attributes = attributes?.apply {
                width = DpUtils.dpToPxInt(dp = 300)
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }
        // Paired with the unregister call in onStop, so broadcasts only reach the dialog while it
        // is started.
        context?.let {
            LocalBroadcastManager.getInstance(it)
                    .registerReceiver(upgradeDownloadBroadcastReceiver, intentFilter)
        }
    }

    override fun onStop() {
        super.onStop()
        context?.let {
            LocalBroadcastManager.getInstance(it)
                    .unregisterReceiver(upgradeDownloadBroadcastReceiver)
        }
    }

    /**
     * Built at construction, so it is ready before onStart first registers the receiver.
     */
    private val intentFilter = IntentFilter().also {
        for (action in arrayOf(
                UpdateManager.UpgradeIntents.ACTION_DOWNLOAD_PROGRESS,
                UpdateManager.UpgradeIntents.ACTION_DOWNLOAD_FINISH,
                UpdateManager.UpgradeIntents.ACTION_DOWNLOAD_START)) {
            it.addAction(action)
        }
    }
    private val upgradeDownloadBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent carries no action, so it is ignored.
            intent ?: return

            val action = intent.action
            if (action == UpdateManager.UpgradeIntents.ACTION_DOWNLOAD_PROGRESS) {
                val progress = intent.getIntExtra(UpdateManager.UpgradeIntents.EXTRA_PROGRESS, 0)
                val max = intent.getIntExtra(UpdateManager.UpgradeIntents.EXTRA_MAX, 100)
                // The percentage is computed in float before truncation; for example, progress 30
                // with max 60 gives 30/60*100 = 50, shown as 50%. A missing max defaults to 100.
                val progressPercent = (progress.toFloat() / max * 100).toInt()
                view!!.findViewById<AppCompatButton>(R.id.buttonUpgrade).text =
                        "下载中..." + progressPercent + "%"
            } else if (action == UpdateManager.UpgradeIntents.ACTION_DOWNLOAD_FINISH) {
                // A finished download closes the dialog; onStop then unregisters this receiver.
                dismiss()
            } else if (action == UpdateManager.UpgradeIntents.ACTION_DOWNLOAD_START) {
                // Disabling the button keeps it from firing the upgrade listener again while the
                // download runs.
                view!!.findViewById<AppCompatButton>(R.id.buttonUpgrade).isEnabled = false
                view!!.findViewById<AppCompatButton>(R.id.buttonUpgrade).text = "开始下载"
            }
        }
    }

    private var buttonTitle: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let {
            setTitle(it.getString(key_arg_title))
            setInformation(it.getString(key_arg_information))
            setUpgradeButtonTitle(it.getString(key_arg_upgrade_button_title))
            buttonTitle = upgradeButtonTitle
            // The default is true, so the close icon shows if the key is absent from the bundle.
            setShouldShowCloseButton(
                    it.getBoolean(key_arg_should_show_close_button, true))
        }

        // Attached again here because the setter may have run before the view existed, when its
        // safe call did nothing.
        view!!.findViewById<AppCompatButton>(R.id.buttonUpgrade)?.setOnClickListener(
                onUpgradeButtonClickListener)
        // The close icon only dismisses the dialog and does not call the upgrade listener.
        view!!.findViewById<AppCompatImageView>(R.id.imageViewClose).apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    dismiss()
                }

            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
