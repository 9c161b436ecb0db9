/*
 * Edits the user's education level. A radio list of nine levels is shown with the current level
 * preselected, and saving posts the chosen level to the profile-update endpoint. The server grade
 * is 1-based while the list index is 0-based, so each direction adds or subtracts one. On success
 * the shared UserDataModel held by the application is updated by field name, and the level text
 * goes back to the caller through setResult. Leaving by the header's left button or by back
 * returns result code -100.
 */
package com.fennonia.paixin.Activity_Me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.widget.ListView;

import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.fennonia.paixin.Adapter.RadioListAdapter;
import com.fennonia.paixin.Application.PXApplication;
import com.fennonia.paixin.Encapsulation.GlobalHeaderBar;
import com.fennonia.paixin.R;
import com.fennonia.paixin.Util.Extras;
import com.fennonia.paixin.Util.Map2Entity;
import com.fennonia.paixin.Util.NetUtils;
import com.fennonia.paixin.model_data.UserDataModel;

public class SetEducation extends ActionBarActivity {

    private GlobalHeaderBar globalHeaderBar;

    private PXApplication app;

    private UserDataModel userData;

    private Intent intent;

    private Bundle bundle;

    /**
     * key, value and about come from the launching Intent's extras; about becomes the header
     * title.
     */
    private String key , value , about , position,profession;

    private ListView listView;

    /**
     * Order matters: index i maps to server grade i + 1. For example, 本科 at index 6 is grade 7.
     */
    private String[] educationArray = {
            "小学","初中","职中","高中","中专","大专","本科","硕士研究生","博士研究生"
    };

    private RadioListAdapter radioListAdapter;

    private String newValue; 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_education);
        Extras.setActionBarLayout(getActivity(), R.layout.global_header_bar_common);
        app = (PXApplication) SetEducation.this.getApplication();
        userData = app.userData;
        intent = getIntent();
        // The extras must be present. getExtras returns null when the Intent has none, and the
        // next line would then throw.
        bundle = intent.getExtras();
        key = bundle.getString("key");
		value = bundle.getString("value");
		about = bundle.getString("about");
		
        
        globalHeaderBar = new GlobalHeaderBar(getActivity(), new GlobalHeaderBar.GlobalHeaderBarClickCallBack() {
            @Override
            public void left() {
            	justExit();
            }

            @Override
            public void center() {

            }

            @Override
            public void right() {
				postInfo();
            }
        });
        globalHeaderBar.setValue(false, null, true, about, true, "保存", false, 0);
        findAndSetViews();
    }

    private void findAndSetViews(){
        listView = (ListView) findViewById(R.id.set_education_list);
        // edugrade is stored 1-based, so grade 7 preselects index 6. parseInt throws if edugrade
        // is null or not a number.
        radioListAdapter = new RadioListAdapter(getActivity(), educationArray , Integer.parseInt(userData.edugrade) - 1);
        listView.setAdapter(radioListAdapter);
    }

    // 提交得到的数据
    private void postInfo(){
    	// The level text is captured when save is pressed; onSuccess reads the adapter's checked
    	// index again for the grade.
    	newValue = educationArray[radioListAdapter.checkedIndex];
    	RequestMap postParam = new RequestMap();
		postParam.put("edugrade", String.valueOf(radioListAdapter.checkedIndex + 1));
    	RequestManager.getInstance().post("http://api.app-server.example/api/user_chinf", postParam, new RequestManager.RequestListener() {
			
			@Override
			public void onSuccess(String response,String url,int actionId) {
				NetUtils.updateTokenFromResponse(response);
				// The local model is updated before ret is checked, so it changes on any response
				// that reaches onSuccess.
				Map2Entity.setEntityValueByFieldName(UserDataModel.class.getName(), "education", newValue, userData);
				Map2Entity.setEntityValueByFieldName(UserDataModel.class.getName(), "edugrade", 
						String.valueOf(radioListAdapter.checkedIndex + 1), userData);
                // Only ret 1 closes the screen, returning RESULT_OK and the level text; any other
                // value leaves the screen open.
                if(1 == NetUtils.getRetFromResponse(response)){
                	Intent data = new Intent();
                	data.putExtra("value", newValue);
                    setResult(RESULT_OK, data);
                    finish();
                }
                
			}
			
			@Override
			public void onRequest() {
				
			}
			
			@Override
			public void onError(String errorMsg,String url,int actionId) {
				System.out.print(errorMsg);
			}
		}, 1);
    }

    private Context getActivity(){
        return this;
    }

	private void justExit() {
		Intent data = new Intent();
		// -100 is a custom result code that the caller can tell apart from RESULT_OK (-1) and
		// RESULT_CANCELED (0).
		setResult(-100, data);
		finish();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back calls justExit and the event is still passed to super. Both the down and up events
		// of one press take this branch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			justExit();
		}
		return super.dispatchKeyEvent(event);
	}
}
