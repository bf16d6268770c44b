// Stand-in for the live SDK interface com.baijiahulian.livecore.viewmodels.ChatVM (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.viewmodels;

import com.baijiahulian.livecore.models.LPExpressionModel;
import com.baijiahulian.livecore.models.LPMessageModel;

import java.util.List;

public interface ChatVM {
    void setExpressions(List<LPExpressionModel> expressions);

    int getMessageCount();

    LPMessageModel getMessage(int position);

    void destroy();
}
