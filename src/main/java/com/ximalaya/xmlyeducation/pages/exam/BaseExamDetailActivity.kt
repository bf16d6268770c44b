/*
 * Base screen for exam details. A subclass provides the view model and the content fragment, and
 * the stateLiveData value decides which fragment fills frameLayoutMain. Any update to examLiveData
 * sets the state to ContentState, so the loaded exam replaces the loading or error view. Loading
 * and network-error fragments are obtained through small WeakReferenceCache subclasses whose
 * createValue builds a new instance.
 */
package com.ximalaya.xmlyeducation.pages.exam

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.annotation.CallSuper
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.Toolbar
import com.ximalaya.xmlyeducation.R
import com.ximalaya.xmlyeducation.pages.LoadingFragment
import com.ximalaya.xmlyeducation.pages.NetWorkErrorFragment
import com.ximalaya.xmlyeducation.utils.cache.WeakReferenceCache

abstract class BaseExamDetailActivity : AppCompatActivity() {
    private val networkErrorState = NetworkErrorStateProvider()
    private val loadingState = LoadingStateProvider()

    /**
     * Read in onCreate, so a subclass must be able to return it by then.
     */
    protected abstract val viewModel: BaseExamDetailViewModel

    /**
     * Read each time ContentState is rendered, so a getter that builds a new fragment yields a new
     * instance on every switch.
     */
    abstract val contentFragment: Fragment

    protected fun setTitleText(text: CharSequence?) {
        findViewById<AppCompatTextView>(R.id.textViewTitle).text = text
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_exam_detail)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<Toolbar>(R.id.toolbar).navigationIcon =
                ActivityCompat.getDrawable(this, R.drawable.icon_back_gray)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }

        // Observed with this activity as lifecycle owner, so renderState runs only while the
        // activity is active.
        viewModel.stateLiveData.observe(this, Observer {
            renderState(it)
        })
        // Any exam update switches the screen to its content
        viewModel.examLiveData.observe(this, Observer {
            // Setting this value triggers the stateLiveData observer above, which renders
            // ContentState.
            viewModel.stateLiveData.value = ExamState.ContentState
        })
    }

    /**
     * Overrides must call super, or the fragment swap for the new state is skipped.
     */
    @CallSuper
    protected open fun renderState(state: ExamState?) {
        when (state) {
            ExamState.LoadingState -> {
                showLoadingFragment()
            }
            ExamState.ErrorState -> {
                showNetworkErrorFragment()
            }
            ExamState.ContentState -> {
                replaceFragment(contentFragment)
            }
            // Before any state is set, the container is left unchanged.
            null -> {}
        }
    }

    /**
     * Replace drops whatever fragment currently fills frameLayoutMain, so only one state view is
     * shown at a time.
     */
    private fun replaceFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
                .replace(R.id.frameLayoutMain, fragment).commit()
    }

    private fun showNetworkErrorFragment() {
        replaceFragment(networkErrorState.get())
    }

    private fun showLoadingFragment() {
        replaceFragment(loadingState.get())
    }

    private class NetworkErrorStateProvider : WeakReferenceCache<Fragment>() {
        /**
         * Called when the cache needs a fresh fragment.
         */
        override fun createValue(): Fragment {
            return createNetworkErrorFragment()
        }

        protected fun createNetworkErrorFragment(): NetWorkErrorFragment {
            return NetWorkErrorFragment()
        }
    }

    private class LoadingStateProvider : WeakReferenceCache<Fragment>() {
        override fun createValue(): Fragment {
            return createLoadingFragment()
        }

        protected fun createLoadingFragment(): LoadingFragment {
            return LoadingFragment()
        }
    }
}
