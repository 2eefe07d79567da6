/*
 * Shows the signed-in user's list of people in a swipeable list, marks one of them as chosen, and
 * supports adding, editing and deleting entries. onCreate builds the views and then fetches the
 * first page from the server, while doLoad, doSuccess and doFail switch between the loading and
 * failure views. The data list backs the adapter, so each change to it is followed by
 * notifyDataSetChanged. Adding and editing happen in AddPersonActivity, and the Person it returns
 * is merged back in onActivityResult, with lastPos recording which row was being edited. Tapping a
 * row marks it as chosen and opens AskActivity.
 */
package com.bravanor.eyemaster;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bravanor.eyemaster.adapter.AllAdapter;
import com.bravanor.eyemaster.adapter.ViewHolder;
import com.bravanor.eyemaster.jsonutils.JsonUtils;
import com.bravanor.eyemaster.listener.HttpReqListener;
import com.bravanor.eyemaster.modle.PersonModle;
import com.bravanor.eyemaster.modle.PersonModle.Person;
import com.bravanor.eyemaster.utils.HttpUrlUtils;
import com.bravanor.eyemaster.utils.Tools;
import com.bravanor.eyemaster.utils.UserSaveUtil;
import com.bravanor.eyemaster.view.views.CustomToast;
import com.bravanor.eyemaster.view.views.SwipeMenu;
import com.bravanor.eyemaster.view.views.SwipeMenuCreator;
import com.bravanor.eyemaster.view.views.SwipeMenuItem;
import com.bravanor.eyemaster.view.views.SwipeMenuListView;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @说明:选择就诊人
 */
public class PersonActivity extends BaseActivity {
	/**
	 * Static field that onCreate sets, so it points to the most recently created instance.
	 */
	public static PersonActivity mInstance;
	private SwipeMenuListView mListView;
	private ProgressDialog proDialog;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; CODE_EDIT is
	 * also sent to AddPersonActivity as the "type" extra.
	 */
	private static final int CODE_EDIT = 1;
	private static final int CODE_ADD = 2;
	private AllAdapter<Person> adapter;
	/**
	 * Index of the row whose edit item was tapped; onActivityResult replaces the element at this
	 * index.
	 */
	private int lastPos; // 选中人

	/**
	 * Backing list shared with the adapter, filled from the server and from AddPersonActivity
	 * results, and shrunk when a delete succeeds.
	 */
	List<Person> data = new ArrayList<Person>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_persons);
		mInstance = this;
		// initView runs first because getNetData immediately changes loadView and loadFailView,
		// which are looked up in intiLoadView.
		initView();
		getNetData();
	}

	private void initView() {
		intiLoadView();
		initTopView();
		initListView();
	}

	@SuppressWarnings("unchecked")
	private void initListView() {
		mListView = (SwipeMenuListView) findViewById(R.id.id_personList_lv);
		// The footer is added before setAdapter and passed isSelectable false, so tapping it does
		// not reach onItemClick; its own TextView click starts the add flow instead.
		mListView.addFooterView(intiFoot(), null, false);
		adapter = new AllAdapter<Person>(this, R.layout.person_item, data) {

			@Override
			public void getView(Person t, ViewHolder holder, int pos) {
				TextView tv_name = holder
						.getView(R.id.id_personItem_name);
				android.widget.RadioButton rb = holder
						.getView(R.id.id_personItem_state);
				// A focusable child inside a list row would take the touch, so the RadioButton is
				// made non-focusable to let row clicks through.
				rb.setFocusable(false);
				tv_name.setText(t.getNick());
				// The radio only shows the checked flag that setState writes; selection is stored
				// on the Person objects, not in the adapter.
				rb.setChecked(t.isChecked());
			}
		};
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// setState checks only this row, so tapping position 2 of 4 leaves index 2 checked
				// and clears 0, 1 and 3 before the list redraws.
				setState(position);
				adapter.notifyDataSetChanged();
				startActivity(new Intent(PersonActivity.this, AskActivity.class));
			}
		});
		// 设置编辑项listView
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "open" item
				SwipeMenuItem openItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(201, 201,
						206)));
				openItem.setWidth(Tools.dip2px(getApplicationContext(), 90));
				openItem.setTitle("编辑");
				openItem.setTitleSize(18);
				openItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(openItem);
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63,
						37)));
				deleteItem.setWidth(Tools.dip2px(getApplicationContext(), 90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};
		mListView.setMenuCreator(creator);
		mListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu,
												   int index) {
						// index follows the order of addMenuItem in the creator: 0 is the edit
						// item and 1 is the delete item.
						switch (index) {
							case 0:
								// Stored before launching the editor because the result arrives
								// later in onActivityResult, which needs to know which slot to
								// replace.
								lastPos = position;
								Intent it = new Intent(PersonActivity.this,
										AddPersonActivity.class);
								it.putExtra("user", data.get(position));
								it.putExtra("type", CODE_EDIT);
								startActivityForResult(it, CODE_EDIT);
								break;

							case 1:
								// This dialog is dismissed by doDelete's callback whether the
								// server reports success or failure.
								proDialog = Tools.showProgress(
										PersonActivity.this, "");
								doDelete(position, data.get(position).getId());
								break;
						}
						return false;
					}
				});
	}

	@SuppressLint("NewApi")
	private LinearLayout intiFoot() {
		LinearLayout layout = new LinearLayout(this);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		layout.setBackgroundColor(getResources().getColor(R.color.gray_light));
		TextView textView = new TextView(this);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params2.topMargin = Tools.dip2px(this, 15);
		textView.setLayoutParams(params2);
		textView.setText(getString(R.string.person_add));
		textView.setTextColor(getResources().getColor(R.color.green));
		textView.setBackground(getResources().getDrawable(R.drawable.gray_boder));
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(Tools.dip2px(this, 15), Tools.dip2px(this, 15),
				Tools.dip2px(this, 15), Tools.dip2px(this, 15));
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The CODE_ADD request makes onActivityResult append the returned Person rather
				// than replace one.
				startActivityForResult(new Intent(PersonActivity.this,
						AddPersonActivity.class), CODE_ADD);
			}
		});
		layout.addView(textView);
		return layout;
	}

	private void initTopView() {
		TextView tv_center = (TextView) findViewById(R.id.top_center_tv);
		tv_center.setText(getString(R.string.person_select));
		ImageView iv_back = (ImageView) findViewById(R.id.top_left_iv);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(clickListener);
	}

	private View loadFailView, loadView;

	private void intiLoadView() {
		loadFailView = findViewById(R.id.loadFailView);
		loadView = findViewById(R.id.loadingView);
		loadFailView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getNetData();
			}
		});
	}

	/**
	 * Also serves as the retry action of the failure view: it shows the loading view, then
	 * requests data only when a network is connected and otherwise shows the failure view.
	 */
	private void getNetData() {
		doLoad();
		if (Tools.isNetWorkConnected(this)) {
			getData();
		} else {
			doFail();
		}
	}

	// 获取人员列表
	private void getData() {
		// Requests only page 1 with pageSize 10 for the user id stored under "id" by UserSaveUtil.
		RequestParams params = new RequestParams();
		params.put("userId", UserSaveUtil.getString(this, "id"));
		params.put("page", 1);
		params.put("pageSize", 10);
		HttpUrlUtils.doGetPerson(this, "doGetPerson", params,
				new HttpReqListener() {

					@Override
					public void onSucces(Object tag, String json) {
						PersonModle modle = JsonUtils.shareJsonUtils()
								.parseJson2Obj(json, PersonModle.class);
						// Only a null parse result counts as failure; a model whose data is null
						// or empty still reaches doSuccess with the list left as it was.
						if (modle == null) {
							doFail();
						} else {
							if (modle.getData() != null
									&& modle.getData().size() > 0) {
								// Results are appended to whatever data already holds.
								data.addAll(modle.getData());
							}
							adapter.notifyDataSetChanged();
							doSuccess();
						}
					}

					@Override
					public void onFail(Object tag, String json) {
						doFail();
					}
				});
	}

	// 删除人员
	private void doDelete(final int position, String id) {
		// position is captured as final so the success callback can remove that row locally, while
		// only id is sent to the server.
		RequestParams params = new RequestParams();
		params.put("id", id);
		HttpUrlUtils.doDeletePerson(this, "doDeletePerson", params,
				new HttpReqListener() {

					@Override
					public void onSucces(Object tag, String json) {
						// The local row is removed only after the server reports success, so on
						// failure the list stays unchanged.
						data.remove(position);
						adapter.notifyDataSetChanged();
						CustomToast.showToast(PersonActivity.this, "删除成功");
						proDialog.dismiss();
					}

					@Override
					public void onFail(Object tag, String json) {
						proDialog.dismiss();
						CustomToast.showToast(PersonActivity.this, "删除失败");
					}
				});

	}

	/**
	 * Each of the three state methods sets both views, so at most one of loading or failure is
	 * visible at a time.
	 */
	private void doLoad() {
		loadView.setVisibility(View.VISIBLE);
		loadFailView.setVisibility(View.GONE);
	}

	private void doSuccess() {
		loadView.setVisibility(View.GONE);
		loadFailView.setVisibility(View.GONE);
	}

	private void doFail() {
		loadView.setVisibility(View.GONE);
		loadFailView.setVisibility(View.VISIBLE);
	}

	/**
	 * Shared top-bar listener; initTopView attaches it only to the back icon, which closes the
	 * screen.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.top_left_iv:
					finish();
					break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Results without an Intent are ignored entirely, including the super call.
		if (intent != null) {
			Person p = (Person) intent.getSerializableExtra("user");
			switch (requestCode) {
				case CODE_EDIT:
					// Removing and re-inserting at lastPos keeps the edited person in its original
					// row, which setState then marks as chosen.
					data.remove(lastPos);
					data.add(lastPos, p);
					setState(lastPos);
					adapter.notifyDataSetChanged();
					break;

				case CODE_ADD:
					if (p != null) {
						data.add(p);
						// The new person is appended and chosen; for example, with 3 rows it lands
						// at index 3 and setState(3) clears the other three.
						setState(data.size() - 1);
						adapter.notifyDataSetChanged();
					}
					break;
			}

			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	/**
	 * Sets checked on the row at position and clears it on every other row, so at most one Person
	 * is checked; a position outside 0..len-1 clears all of them.
	 */
	private void setState(int position) {
		int len = data.size();
		for (int i = 0; i < len; i++) {
			Person person = data.get(i);
			if (i == position) {
				person.setChecked(true);
			} else {
				person.setChecked(false);
			}

		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Umeng analytics and JPush are paused here and resumed in onResume, keeping their calls
		// paired with the activity lifecycle.
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
	}
}
