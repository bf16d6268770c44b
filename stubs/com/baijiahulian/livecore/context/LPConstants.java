// Stand-in for the live SDK class com.baijiahulian.livecore.context.LPConstants (the SDK is not served); only what the app calls.
package com.baijiahulian.livecore.context;

import com.google.gson.annotations.SerializedName;

public class LPConstants {

    public enum LPDeployType {
        Test(0), Beta(1), Product(2);

        private final int type;

        LPDeployType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /** Role of a user in a room; the signals carry it as a number. */
    public enum LPUserType {
        @SerializedName("0") Student(0),
        @SerializedName("1") Teacher(1),
        @SerializedName("2") Assistant(2),
        @SerializedName("3") Visitor(3);

        private final int type;

        LPUserType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public static LPUserType from(int type) {
            for (LPUserType userType : values()) {
                if (userType.type == type) {
                    return userType;
                }
            }
            return Student;
        }
    }

    public enum LPSpeakState {
        Enable, Disable
    }

    public enum LPMediaType {
        Audio, Video
    }

    public enum LPRoomType {
        OneOnOne, Multi, SmallGroup
    }
}
