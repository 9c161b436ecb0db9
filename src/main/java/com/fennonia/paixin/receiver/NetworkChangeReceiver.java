/*
 * Listens for connectivity broadcasts and drives a network status bar view. On each broadcast it
 * reads the Wi-Fi and mobile states from ConnectivityManager. When both states exist and neither
 * is connected, it shows the bar with an unavailable message. When mobile alone or Wi-Fi is
 * connected, it hides the bar. It also sets a click listener on the bar that opens the system
 * settings screen through the context given to the constructor.
 */
package com.fennonia.paixin.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.LogUtil;

public class NetworkChangeReceiver extends BroadcastReceiver {
	
	private Context mContext;
	private View networkView;

	// 用来判断当前网络类型{WIFI/移动网络}  
	public NetworkChangeReceiver(View networkView, Context mContext)
	{
		this.networkView = networkView;
		this.mContext = mContext;
	}

    private boolean noNet = false;
	@Override
	public void onReceive(Context context, Intent intent) {

        String msgNet ="";
		
		ConnectivityManager cm = (ConnectivityManager) context 
		.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = cm.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI);
		// A device without Wi-Fi yields null info here, and the null state then fails every branch
		// below that needs Wi-Fi.
		NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : null;  // wifi状态
	
		NetworkInfo mobileInfo = cm.getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE);
		// A null state here means only the Wi-Fi-connected branch can match; with Wi-Fi down, no
		// branch runs and the bar keeps its last state.
		NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : null;

		// Only mobile is connected: the bar takes the message and is hidden.
		if(wifi != null && mobile != null 
                && NetworkInfo.State.CONNECTED != wifi 
                && NetworkInfo.State.CONNECTED == mobile )
		{
            LogUtil.i("网络状态改变-----GPRS");
            msgNet = "网络状态改变,当前网络非wifi";
            if(noNet)
            {
            }
            initNetSet(msgNet,false);
            initSet(context,false);
		}else if(wifi != null && mobile != null 
                && NetworkInfo.State.CONNECTED != wifi 
                && NetworkInfo.State.CONNECTED != mobile ){
            noNet = true;
            LogUtil.i("网络状态改变-----无网络");
            msgNet="当前网络不可用，请检查网络设置";
            initNetSet(msgNet,true);
            initSet(context,true);
		}else if (wifi != null && NetworkInfo.State.CONNECTED == wifi ) {
            LogUtil.i("网络状态改变-----Wifi");
            msgNet="网络状态改变,当前网络wifi";
            initNetSet(msgNet,false);
            if(noNet)
            {
            }
            initSet(context,false);
        }

        // Runs on every broadcast, replacing the previous listener each time.
        if(networkView != null)
        {
            // 点击提示条打开系统网络设置
            networkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent ;
                    // API levels above 10 can use the generic settings action; older ones name the
                    // Settings activity explicitly.
                    if (android.os.Build.VERSION.SDK_INT > 10 ) {
                        intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                    } else {
                        intent = new Intent();
                        ComponentName component = new ComponentName(
                                "com.android.settings",
                                "com.android.settings.Settings");
                        intent.setComponent(component);
                        intent.setAction(Intent.ACTION_VIEW);
                    }
                    // Uses the constructor context, not the one passed to onReceive.
                    mContext.startActivity(intent);
                }
            });
        }

	}

	/**
	 * With isShow false, the bar takes msg and is hidden at once: this runs on the main thread,
	 * which must not wait.
	 */
	private void initNetSet(String msg,boolean isShow)
	{
		if(networkView != null)
		{
			
			if (isShow) {
				networkView.setVisibility(View.VISIBLE);
				TextView netMesag = (TextView)networkView.findViewById(R.id.textViewInfo);
				if (netMesag != null) {
					netMesag.setText(msg);
				}
			}else{

				networkView.setVisibility(View.VISIBLE);
				TextView netMesag = (TextView)networkView.findViewById(R.id.textViewInfo);
				if (netMesag != null) {
					netMesag.setText(msg);
				}
				networkView.setVisibility(View.GONE);
			}

		}
	}
    /**
     * Only toggles visibility; the text stays as initNetSet left it.
     */
    private void initSet(Context context,boolean isShow)
    {
        if(networkView != null)
        {

            if (isShow) {
                networkView.setVisibility(View.VISIBLE);


            }else{

                networkView.setVisibility(View.GONE);

            }

        }

    }
	
}
