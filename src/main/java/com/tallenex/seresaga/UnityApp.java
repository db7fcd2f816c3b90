/*
 * Application subclass that installs the DeployGate SDK at startup and forwards low-memory
 * callbacks to the current Unity activity instance when one exists.
 */
package com.tallenex.seresaga;

import android.app.Application;

import com.deploygate.sdk.DeployGate;

public class UnityApp extends Application{
    @Override
    public void onCreate() {
//DeployGateの追加
        super.onCreate();
        DeployGate.install(this);
    }
    @Override
    public void onLowMemory() {
      super.onLowMemory();
      if(UnityPlayerActivity.instance != null)
      {
      	UnityPlayerActivity.instance.onLowMemory();
      }
    }
}
