/*
 * Action names for local broadcasts that report each stage of push-token registration.
 */
package com.tallenex.seresaga;

public class QuickstartPreferences {

    public static final String REGISTRATION_GENERATING = "registrationGenerating";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String REGISTRATION_READY = "registrationReady";
}
