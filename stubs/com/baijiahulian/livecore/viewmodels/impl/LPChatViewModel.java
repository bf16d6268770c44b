// Stand-in for the live SDK class com.baijiahulian.livecore.viewmodels.impl.LPChatViewModel (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.viewmodels.impl;

import com.baijiahulian.livecore.context.LPSDKContext;
import com.baijiahulian.livecore.models.LPExpressionModel;
import com.baijiahulian.livecore.models.LPMessageModel;
import com.baijiahulian.livecore.models.roomresponse.LPMockClearCacheModel;
import com.baijiahulian.livecore.viewmodels.ChatVM;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/** The room's chat: messages as they arrive; a clear-cache event (a replay seek) empties it. */
public class LPChatViewModel implements ChatVM {
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private final List<LPMessageModel> messages = new ArrayList<>();
    private List<LPExpressionModel> expressions = new ArrayList<>();

    public LPChatViewModel(LPSDKContext sdkContext) {
        subscriptions.add(sdkContext.getChatServer().getObservableOfReceiveMessage().subscribe(new Action1<LPMessageModel>() {
            @Override
            public void call(LPMessageModel message) {
                synchronized (messages) {
                    messages.add(message);
                }
            }
        }));
        Action1<LPMockClearCacheModel> clear = new Action1<LPMockClearCacheModel>() {
            @Override
            public void call(LPMockClearCacheModel model) {
                synchronized (messages) {
                    messages.clear();
                }
            }
        };
        subscriptions.add(sdkContext.getRoomServer().getObservableOfMockClearCache().subscribe(clear));
        subscriptions.add(sdkContext.getRoomServer().getObservableOfMockClearMessageOnly().subscribe(clear));
    }

    @Override
    public void setExpressions(List<LPExpressionModel> expressions) {
        this.expressions = expressions;
    }

    @Override
    public int getMessageCount() {
        synchronized (messages) {
            return messages.size();
        }
    }

    @Override
    public LPMessageModel getMessage(int position) {
        synchronized (messages) {
            return messages.get(position);
        }
    }

    @Override
    public void destroy() {
        subscriptions.clear();
    }
}
