package jp.co.gu3.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * The library's hooks in UnityPlayerNativeActivity's lifecycle. Only the back press has work
 * here: it goes to the engine as the back key.
 */
class ActivityProxy {

    ActivityProxy(Activity activity) {
    }

    void onBackPressed() {
        jp.co.gu3.device.ActivityProxy.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    void onConfigurationChanged(Configuration newConfig) {
    }

    void onCreate(Bundle savedInstanceState) {
    }

    void onDestroy() {
    }

    void onNewIntent(Intent newIntent) {
    }

    void onPause() {
    }

    void onRestart() {
    }

    void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    void onResume() {
    }

    void onSaveInstanceState(Bundle outState) {
    }

    void onStart() {
    }

    void onStop() {
    }
}
