// Stand-in for the live SDK interface com.baijiahulian.livecore.viewmodels.SurveyVM (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.viewmodels;

public interface SurveyVM {
}
