/*
 * Keeps the page of the voicemail list, which the main screen resets when it closes. Nothing in
 * the car dock opens a voicemail screen, so no screen is here.
 */
package com.motorola.smartcardock.phone;

public class SmartCarDockVoiceMailActivity {

    private static int sPage = 0;

    public static void resetPage() {
        sPage = 0;
    }
}
