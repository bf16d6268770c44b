/*
 * Defines the page lifecycle callbacks a container sends to its registered listeners, plus a no-op
 * adapter.
 */
package com.ximalaya.ting.android.hybridview;

import android.content.Intent;

public interface LifeCycleListener {

    void onPause();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * onAttach and onDetach receive the container the listener is bound to.
     */
    void onAttach(HybridContainer container);

    void onResume();

    void onDetach(HybridContainer container);

    void onDestroy();

    void onStop();

    void onStart();

    /**
     * Every method is empty, so a listener can extend this class and override only the events it
     * needs.
     */
    class LifeCycleAdapter implements LifeCycleListener {

        @Override
        public void onPause() {

        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

        }

        @Override
        public void onAttach(HybridContainer container) {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onDetach(HybridContainer container) {

        }

        @Override
        public void onDestroy() {

        }

        @Override
        public void onStop() {

        }

        @Override
        public void onStart() {

        }
    }

}
