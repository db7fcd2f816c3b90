/*
 * Forwards each Android lifecycle and result callback of the Unity native activity to an
 * ActivityProxy, which is built in onCreate and held in the proxy field. Each override first lets
 * the Unity superclass handle the event and then calls the proxy method of the same name with the
 * same arguments. onSaveInstanceState is the one exception: it calls the proxy before the
 * superclass. Because proxy stays null until onCreate runs, every other override depends on
 * onCreate having run first.
 */
package jp.co.gu3.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class UnityPlayerNativeActivity extends com.unity3d.player.UnityPlayerNativeActivity {
    
    /**
     * Null until onCreate. Any override that the system calls before onCreate would throw a
     * NullPointerException here.
     */
    protected ActivityProxy proxy = null;
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        proxy.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
        // The superclass handles back first, and the proxy is still notified afterwards even if
        // that step finishes the activity.
        super.onBackPressed();
        proxy.onBackPressed();
    }
    
    @Override
    public void onConfigurationChanged (Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        proxy.onConfigurationChanged(newConfig);
    }
    
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The proxy is created only after super.onCreate, so the activity is already set up when
        // it is passed into the proxy's constructor.
        proxy = new ActivityProxy(this);
        proxy.onCreate(savedInstanceState);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        proxy.onDestroy();
    }
    
    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        proxy.onNewIntent(newIntent);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        proxy.onPause();
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        proxy.onRestart();
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        proxy.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        proxy.onResume();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // This is the only callback that reaches the proxy before the superclass, so the proxy
        // gets outState before the superclass adds its own saved state.
        proxy.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        proxy.onStart();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        proxy.onStop();
    }

}
