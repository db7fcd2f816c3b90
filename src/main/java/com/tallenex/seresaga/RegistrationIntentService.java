/*
 * Runs on the IntentService worker thread to fetch a GCM token for the sender ID in resources. It
 * hands the token to the Unity activity. It reports progress through local broadcasts: first a
 * generating broadcast, then a complete broadcast carrying the token.
 */
package com.tallenex.seresaga;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * 最初の登録または登録IDの更新について、トークンを取得します。
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegistrationIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @SuppressLint("LongLogTag")
    @Override
    protected void onHandleIntent(Intent intent) {

		// 進行メッセージを投げる
        LocalBroadcastManager.getInstance(this).sendBroadcast(
           	new Intent(QuickstartPreferences.REGISTRATION_GENERATING));

        // GCMトークンの取得を行う
        InstanceID instanceID = InstanceID.getInstance(this);
        String token = null;
        try {
        	// このアプリのInstanceIDとsenderIdに紐づいた唯一のトークンを取得
        	synchronized(TAG) {
        		// Locking on the interned TAG literal serializes the fetch and handoff with any
        		// other code that locks the same string.
        		token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
        				GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        		Log.i(TAG, "GCM Registration Token: " + token);
        		// 取得したトークンをメインクラスへ渡す
        		UnityPlayerActivity.OnRegisterMobileToken(token);
        	}
        }
        catch (IOException e) {
        	e.printStackTrace();
        }

        // 登録完了メッセージを投げる
        Intent registrationComplete = new Intent(QuickstartPreferences.REGISTRATION_COMPLETE);
        // If getToken threw, token is still null here, so receivers get a null "token" extra
        // rather than no broadcast.
        registrationComplete.putExtra("token", token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
