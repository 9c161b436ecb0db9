/*
 * Runs a background loop that sleeps one second ten times and publishes progress 10 through 100,
 * after preparing a MediaController for the button's GIF. onPreExecute casts the button's drawable
 * to GifDrawable, so the button must already show a GIF or the cast fails.
 */
package com.fennonia.paixin.Task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.MediaController;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageButton;

public class GifAsyncTask extends AsyncTask<Integer, Integer, String> {
    private GifImageButton gif;
    private MediaController mc = null;
    public GifAsyncTask(GifImageButton gif, Context mContext){
        mc = new MediaController(mContext);
        this.gif = gif;
    }
    @Override
    protected String doInBackground(Integer ... params) {
        int i=0;
        NetOperator netOperator = new NetOperator();
        for(i=10;i<=100;i+=10){
            netOperator.operate();
            publishProgress(i);
        }

        // After the loop i is 110, so params[0]=5 yields "115"; params must not be empty.
        return ""+(params[0]+i);
    }

    @Override
    protected void onPreExecute() {
        mc.setMediaPlayer((GifDrawable) gif.getDrawable());
        mc.setAnchorView(gif);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        int value=values[0];
    }

    @Override
    protected void onPostExecute(String result) {
    }
    class NetOperator{
        public void operate()//假装网络操作
        {
            new Thread();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
