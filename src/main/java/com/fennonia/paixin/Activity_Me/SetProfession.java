/*
 * Edits the user's profession and job title. A radio list of fourteen categories and a text field
 * are prefilled from the application's UserDataModel. Saving is allowed only when the title is not
 * empty; it then posts the category index and the title to the profile-update endpoint. Unlike
 * education, the category is sent 0-based, so the first entry is id 0. On success the model's
 * profession_id, profession and position fields are updated by name. If ret is 1, the title and
 * category joined by a newline go back to the caller, and leaving without saving returns result
 * code -100.
 */
package com.fennonia.paixin.Activity_Me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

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

public class SetProfession extends ActionBarActivity {

    private GlobalHeaderBar globalHeaderBar;

    private PXApplication app;

    private UserDataModel userData;

    private Intent intent;

    private Bundle bundle;

    private String key , value , about , position,profession;

    private ListView listView;

    private EditText positionEditText;

    /**
     * Each index equals its profession_id, so 学生 at index 13 is id 13.
     */
    private String[] professionArray = {
            "无","计算机/互联网/IT","生产/加工/制造","商业/服务业/个体经营",
            "金融/银行/投资/保险","文化/广告/传媒/创意","娱乐/影视/艺术/写作",
            "医疗/护理/制药","律师/法务","教育/培训","军人/警察",
            "学术/科研","公务员/事业单位","学生"
    };

    private RadioListAdapter radioListAdapter;
    
    private String newValue; 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_profession);
        Extras.setActionBarLayout(getActivity(), R.layout.global_header_bar_common);
        app = (PXApplication) SetProfession.this.getApplication();
        userData = app.userData;
        intent = getIntent();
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
            	// Only the title text is checked before posting.
            	if(positionEditText.getText().toString().equals("")){
            		Toast.makeText(getActivity(), "请填写职业", Toast.LENGTH_LONG).show();
            	}else{
            		postInfo();
            	}
            }
        });
        globalHeaderBar.setValue(false, null, true, about, true, "保存", false, 0);
        findAndSetViews();
    }

    private void findAndSetViews(){
        listView = (ListView) findViewById(R.id.set_profession_list);
        positionEditText = (EditText) findViewById(R.id.set_profession_position);
        positionEditText.setText(userData.position);
        // profession_id is used directly as the list index, and parseInt throws if it is null or
        // not a number.
        radioListAdapter = new RadioListAdapter(getActivity(), professionArray , Integer.parseInt(userData.profession_id));
        listView.setAdapter(radioListAdapter);
    }

    // 提交得到的数据
    private void postInfo(){
    	// The result text is the title, a newline, then the category. For example, title Engineer
    	// with index 1 gives Engineer, a newline, then 计算机/互联网/IT.
    	newValue = positionEditText.getText().toString() + '\n' + professionArray[radioListAdapter.checkedIndex];
    	RequestMap postParam = new RequestMap();
		// Sent 0-based, unlike edugrade in SetEducation.
		postParam.put("profession_id", String.valueOf(radioListAdapter.checkedIndex));
		postParam.put("position", positionEditText.getText().toString());
    	RequestManager.getInstance().post("http://api.app-server.example/api/user_chinf", postParam, new RequestManager.RequestListener() {
			
			@Override
			public void onSuccess(String response,String url,int actionId) {
				NetUtils.updateTokenFromResponse(response);
				// The three model fields are updated before ret is checked, reading the adapter
				// and the text field again at callback time.
				Map2Entity.setEntityValueByFieldName(UserDataModel.class.getName(), "profession_id",
						String.valueOf(radioListAdapter.checkedIndex), userData);
				Map2Entity.setEntityValueByFieldName(UserDataModel.class.getName(), "profession",
						professionArray[radioListAdapter.checkedIndex], userData);
				Map2Entity.setEntityValueByFieldName(UserDataModel.class.getName(), "position",
						positionEditText.getText().toString(), userData);
                // Only ret 1 returns RESULT_OK with the combined text and closes the screen.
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
		// Custom code -100 lets the caller tell "left without saving" apart from RESULT_OK.
		setResult(-100, data);
		finish();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back calls justExit and is still passed to super, so the down and up events of one press
		// both reach this branch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			justExit();
		}
		return super.dispatchKeyEvent(event);
	}
}
