/*
 * Shows the contact list in single or multiple choice mode and hands the chosen contacts back to
 * the screen that started it. startChoiceMode puts the title and choice mode into the intent, and
 * the fragment's callback reads the mode back from the intent and reports each change in the
 * selection. The right toolbar button returns the current selection as the activity result, or
 * shows a toast if nothing is chosen. Search text is turned into letters, with each non-letter
 * replaced by its pinyin, before it reaches the fragment's filter. The count footer is shown only
 * while the search box is empty.
 */
package com.welretra.radella.im.contacts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sytavik.welretra.lib.ui.LoginAwareActivity;
import com.sytavik.welretra.protocol.model.WelretraContactUser;
import com.sytavik.welretra.util.LocaleManager;
import com.welretra.radella.im.R;
import com.welretra.radella.helper.DisplayUtils;
import com.sytavik.welretra.lib.util.StatusBarHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人选择界面
 */
public class ContactChoiceModeActivity extends LoginAwareActivity  {
    
	/**
	 * Starts as this activity's own empty list. After the first non-empty selection it refers to
	 * the fragment's list, which the fragment keeps changing in place, so later deselections show
	 * up here without another assignment.
	 */
	private List<WelretraContactUser> selectedUsers=new ArrayList<>();
	private ContactListFragment contactListFragment;

	private TextView rightButton;

    private EditText searchEdit;
	/**
	 * Set by createPlaceholderView whenever the fragment asks for its footer while loading
	 * contacts. Until then it is null. It holds the most recently created view.
	 */
	private TextView placeholderView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_choicemode_list);
		initViews();
	}
	
	/**
	 * The fragment transaction is committed asynchronously, so the fragment's views do not exist
	 * yet when this method returns. They are only used later, when the user types.
	 */
	protected void initViews() {
		contactListFragment = createContactListFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.container, contactListFragment).commit();

		/**
		 * 顶部栏
		 */
		Toolbar toolbar= (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
        StatusBarHelper.applyStatusBarMargin(this, toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Reads the title put into the intent by startChoiceMode. It is null if the activity was
		// started without that extra.
		getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		rightButton= (TextView) findViewById(R.id.btnRight);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// With no contact chosen, the screen stays open and only the toast is shown.
				if(selectedUsers==null||selectedUsers.isEmpty()){
					Toast.makeText(getBaseContext(), R.string.contacts_choice_null_tips,Toast.LENGTH_LONG).show();
					return;
				}
				
				Intent intent = new Intent();
				// The cast holds because both lists this field can hold are created as ArrayList.
				// The caller reads the result under the "WelretraUserList" key.
				intent.putParcelableArrayListExtra("WelretraUserList", (ArrayList<? extends Parcelable>) selectedUsers);
				// The result must be set before finish so that the caller's onActivityResult
				// receives RESULT_OK with the list.
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		searchEdit = (EditText) findViewById(R.id.contacts_search);
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // list中搜索数据
				//首先将非字母字符转换为拼音
                StringBuffer sb_in = new StringBuffer();//经过转换后的汉子
                // Empty input leaves sb_in empty, so the fragment is given an empty filter text.
                if (!TextUtils.isEmpty(s)) {
                    for (int i = 0; i < s.length(); i++) {
                        char ch = s.charAt(i);
                        // Characters that fail the letter check are replaced by the text
                        // com.github.promeg.pinyinhelper.Pinyin.a returns for them. Letters are kept as typed.
                        if (!LocaleManager.startsWithLetter(String.valueOf(ch))) {
                            sb_in.append(com.github.promeg.pinyinhelper.Pinyin.toPinyin(ch));
                        }
                        else {
                            sb_in.append(ch);
                        }
                    }
                }
                contactListFragment.filter(sb_in);
                // The footer decision uses the raw text, not the converted text: typing any
                // character removes the placeholder, and clearing the box adds it back.
                if (TextUtils.isEmpty(s)) {
                    contactListFragment.addFooter(placeholderView);
                } else {
                    contactListFragment.removeFooter(placeholderView);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
	}
	
	/**
	 * 联系人列表
	 */
	private ContactListFragment createContactListFragment() {
    	ContactListFragment contactListFragment= new ContactListFragment();
    	
    	contactListFragment.setCallback(new ContactListFragment.ContactListCallback(){

			@Override
			public View getHeaderView() {
				// No header is added in choice mode, so every list position is a contact row.
				return null;
			}

			@Override
			public View getFooterView() {
				// Builds a new TextView on each call and stores it in placeholderView, replacing
				// any earlier one.
				return createPlaceholderView();
			}

			@Override
			public void onContactClick(WelretraContactUser user) {
				
			}

			@Override
			public void onAvatarClick(View view, long id) {
			    
			}

			@Override
			public int getChoiceMode() {
				// Falls back to multiple choice when the intent has no ChoiceMode extra.
				return getIntent().getIntExtra("ChoiceMode", ListView.CHOICE_MODE_MULTIPLE);
			}

			@SuppressLint("StringFormatInvalid")
			@Override
			public void onSelectionChanged(List<WelretraContactUser> selectedUsers) {
				// On an empty selection only the label is reset. The field is not reassigned,
				// because once set it is the same list object the fragment just emptied.
				if(selectedUsers==null||selectedUsers.isEmpty()){
					rightButton.setText(R.string.contacts_choice_title_right);
				}else{
					// The label includes the count. For example, three selected contacts pass "3"
					// into contacts_choice_title_right1.
					rightButton.setText(getString(R.string.contacts_choice_title_right1,String.valueOf(selectedUsers.size())));
					ContactChoiceModeActivity.this.selectedUsers=selectedUsers;
				}
			}
    	    
    	});
    	
    	return contactListFragment;
	}

    TextView createPlaceholderView() {
        placeholderView = new TextView(ContactChoiceModeActivity.this);
        placeholderView.setBackgroundResource(R.color.im_color_f7f7f7);
        placeholderView.setTextColor(getResources().getColor(R.color.im_black_999999));
        // Full screen width, 30dp high, with 5dp of padding at the top and bottom, and the text
        // centred.
        placeholderView.setWidth(DisplayUtils.getScreenWidth(ContactChoiceModeActivity.this));
        placeholderView.setHeight(DisplayUtils.dpToPx(getBaseContext(), 30));
        placeholderView.setPadding(0, DisplayUtils.dpToPx(getBaseContext(), 5), 0, DisplayUtils.dpToPx(getBaseContext(), 5));
        placeholderView.setGravity(Gravity.CENTER);
        return placeholderView;
    }
	
	
	@Override
	public void onSyncState(int state) {
		super.onSyncState(state);
		// A sync state of 2 closes the screen without setting a result, so the caller sees
		// RESULT_CANCELED.
		if(state==2){
			finish();
		}
	}

	
	/**
	 * @param choiceMode ListView.CHOICE_MODE_MULTIPLE or ListView.CHOICE_MODE_SINGLE
	 */
	public static void startChoiceMode(Activity activity,String title,int choiceMode,int requestCode) {
		// The requestCode comes back to the activity's onActivityResult together with the
		// WelretraUserList extra.
		Intent intent= new Intent(activity,ContactChoiceModeActivity.class);
		intent.putExtra("ChoiceMode", choiceMode);
		intent.putExtra("title", title);
		activity.startActivityForResult(intent,requestCode);
	}
	
	public static void startChoiceMode(Fragment fragment,String title,int choiceMode,int requestCode) {
		// This variant delivers the result to the fragment's own onActivityResult instead of the
		// host activity's.
		Intent intent= new Intent(fragment.getContext(),ContactChoiceModeActivity.class);
		intent.putExtra("ChoiceMode", choiceMode);
		intent.putExtra("title", title);
		fragment.startActivityForResult(intent,requestCode);
	}
}
