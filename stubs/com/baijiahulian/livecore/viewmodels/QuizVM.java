// Stand-in for the live SDK interface com.baijiahulian.livecore.viewmodels.QuizVM (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.viewmodels;

public interface QuizVM {
}
