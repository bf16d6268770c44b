// Stand-in for the audio player SDK's CommonRequest (com.ximalaya.ting.android.opensdk, not served):
// holds the app's provider of the request parameters and protected base URLs.
package com.ximalaya.ting.android.opensdk.datatrasfer;

public class CommonRequest {
    private static PlayerNetParamProvider playerNetParamProvider;

    public interface PlayerNetParamProvider {
        PlayerNetParam getTingPhoneNetParam();

        String getProtectBaseUrl(int type);
    }

    public static void setPlayerNetParamProvider(PlayerNetParamProvider provider) {
        playerNetParamProvider = provider;
    }

    public static PlayerNetParamProvider getPlayerNetParamProvider() {
        return playerNetParamProvider;
    }
}
