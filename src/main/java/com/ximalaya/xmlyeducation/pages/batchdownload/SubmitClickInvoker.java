/*
 * An around-closure whose run passes the activity and join point stored at state indexes 0 and 1
 * to submitDownload, ignoring run's own arguments.
 */
package com.ximalaya.xmlyeducation.pages.batchdownload;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class SubmitClickInvoker extends AroundClosure {

        public SubmitClickInvoker(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            BatchDownloadActivity.submitDownload((BatchDownloadActivity) state[0], (JoinPoint) state[1]);
            return null;
        }
    }
