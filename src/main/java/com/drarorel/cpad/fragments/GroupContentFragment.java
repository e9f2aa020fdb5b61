/*
 * Builds one of four pages (settings, update check, about, feedback), chosen by the resource id
 * stored in the fragment's arguments. Every control it wires sends its clicks to this fragment's
 * onClick switch, which hands them to one action method each. The settings page shows the login
 * state and a 2G/3G image-download flag kept in the "setConfig" shared preferences. The update
 * page reads static fields of VersionUpdateUtils. The feedback page checks the contact field,
 * builds a JSON string and posts it, and the replies come back through JsonHttpResponseHandler
 * callbacks that update the view or show a toast.
 */
package com.drarorel.cpad.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.cpad.R;
import com.drarorel.cpad.services.VersionService;
import com.drarorel.cpad.utils.DeviceUtils;
import com.drarorel.cpad.utils.NetUtil;
import com.drarorel.cpad.utils.VersionUpdateUtils;
import com.drarorel.cpad.utils.account.AccountUtil;
import com.drarorel.cpad.utils.http.CnkiRestClient;
import com.drarorel.cpad.utils.log.DebugLog;
import com.drarorel.cpad.variable.CommonVariables;
import com.drarorel.cpad.variable.CommonWebService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupContentFragment extends Fragment implements View.OnClickListener {

	/**
	 * Stores the page selector under "index" in the arguments bundle, which Android keeps when it
	 * re-creates the fragment; index should be one of the four R.id values that onCreateView
	 * handles.
	 */
	public static GroupContentFragment getInstance(int index) {
		GroupContentFragment contentFragment = new GroupContentFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		contentFragment.setArguments(bundle);
		return contentFragment;
	}

	public int getIndex() {
		// Falls back to R.id.iv_setting when the arguments have no "index" entry, so such a
		// fragment shows the settings page.
		return getArguments().getInt("index", R.id.iv_setting);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Stays null when the index matches none of the four ids, and then the fragment returns no
		// view.
		LinearLayout view = null;
		int index = getIndex();
		if (R.id.iv_setting == index) {
			// Inflating with a null parent means the XML root's layout params are not resolved
			// against a container; the cast requires each of the four layouts to have a
			// LinearLayout as its root.
			view = (LinearLayout) inflater.inflate(
					R.layout.fragment_setting, null);
			initView(R.id.iv_setting, view);
		} else if (R.id.iv_cupdate == index) {
			view = (LinearLayout) inflater.inflate(
					R.layout.fragment_cupdate, null);
			initView(R.id.iv_cupdate, view);
		} else if (R.id.iv_aboutus == index) {
			view = (LinearLayout) inflater.inflate(
					R.layout.fragment_aboutus, null);
			initView(R.id.iv_aboutus, view);
		} else if (R.id.iv_fedback == index) {
			view = (LinearLayout) inflater.inflate(
					R.layout.fragment_fedback, null);
			initView(R.id.iv_fedback, view);
		}
		return view;
	}

	/**
	 * Dispatches a second time on the same id to pick which controls to look up and wire in the
	 * page just inflated.
	 */
	private void initView(int index, LinearLayout view) {
		if (R.id.iv_setting == index) {
			initSettingView(view);
		} else if (R.id.iv_cupdate == index) {
			initCupdateView(view);
		} else if (R.id.iv_aboutus == index) {
			initAboutusView(view);
		} else if (R.id.iv_fedback == index) {
			initFedbackView(view);
		}
	}

	/**
	 * Wires the bind check, the cache purge and the download toggle to this fragment, then shows
	 * either the logged-in block with the user name or the not-logged-in block; the toggle icon
	 * itself is set only in onResume.
	 */
	private void initSettingView(LinearLayout view) {
		RelativeLayout rl_module_not_logged_in = (RelativeLayout) view
				.findViewById(R.id.rl_module_not_logged_in);
		RelativeLayout rl_module_has_logged_in = (RelativeLayout) view
				.findViewById(R.id.rl_module_has_logged_in);
		Button btn_check_is_bind = (Button) view
				.findViewById(R.id.btn_check_is_bind);
		TextView tv_bind_state = (TextView) view
				.findViewById(R.id.tv_bind_state);
		TextView tv_username = (TextView) view.findViewById(R.id.tv_username);
		btn_check_is_bind.setOnClickListener(this);
		Button btn_purge_cache = (Button) view.findViewById(R.id.btn_purge_cache);
		btn_purge_cache.setOnClickListener(this);

		ImageView iv_is_download_img_in_2G3G = (ImageView) view
				.findViewById(R.id.iv_is_download_img_in_2G3G);
		iv_is_download_img_in_2G3G.setOnClickListener(this);
		
		//检查是否显示已登录或未登录模块
		if(AccountUtil.isUserLogin(getActivity())) {
			rl_module_has_logged_in.setVisibility(View.VISIBLE);
			rl_module_not_logged_in.setVisibility(View.GONE);
			tv_username.setText(AccountUtil.getUserName(getActivity()));
		}else {
			rl_module_not_logged_in.setVisibility(View.VISIBLE);
			rl_module_has_logged_in.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Uses checkUpdateInfo() to choose a state. With an update it shows the new version name, its
	 * notes (empty text when updateContent is null) and the update button; otherwise it shows the
	 * installed version from DeviceUtils and hides the button.
	 */
	private void initCupdateView(LinearLayout view) {
		TextView tv_checkupdate_version = (TextView)view.findViewById(R.id.tv_checkupdate_version);
		TextView tv_has_update_notice = (TextView)view.findViewById(R.id.tv_has_update_notice);
		TextView tv_no_update_notice = (TextView)view.findViewById(R.id.tv_no_update_notice);
		Button btn_update_soft = (Button)view.findViewById(R.id.btn_update_soft);
		btn_update_soft.setOnClickListener(this);
		if (checkUpdateInfo()) {
			tv_checkupdate_version.setText("Version " + VersionUpdateUtils.newVersionName);
			tv_has_update_notice.setText(VersionUpdateUtils.updateContent == null ? "" : VersionUpdateUtils.updateContent);
			tv_has_update_notice.setVisibility(View.VISIBLE);
			tv_no_update_notice.setVisibility(View.GONE);
			btn_update_soft.setVisibility(View.VISIBLE);
		} else {
			tv_checkupdate_version.setText("Version "
					+ DeviceUtils.getVersionName(getActivity()));
			tv_no_update_notice.setVisibility(View.VISIBLE);
			tv_has_update_notice.setVisibility(View.GONE);
			btn_update_soft.setVisibility(View.GONE);
		}
	}

	private void initAboutusView(LinearLayout view) {
		ImageView iv_more_aboutus_help = (ImageView) view
				.findViewById(R.id.iv_more_aboutus_help);
		iv_more_aboutus_help.setOnClickListener(this);
		ImageView iv_more_guider = (ImageView) view
				.findViewById(R.id.iv_more_guider);
		iv_more_guider.setOnClickListener(this);
	}

	/**
	 * Kept as fields because the submit and check methods read them after initFedbackView has run;
	 * they stay null unless the feedback page was built.
	 */
	private EditText et_feedback_content;
	private EditText et_feedback_contact;
	/**
	 * checkPhone or checkEmail fills one of these when the contact text matches, and each submit
	 * first resets both to empty, so at most one is non-empty in the packed JSON.
	 */
	private String sPhone;
	private String sEmail;

	private void initFedbackView(LinearLayout view) {
		// Loads the font from the app assets each time the page is built; both notice texts share
		// it.
		Typeface face=Typeface.createFromAsset(getActivity().getAssets(), "fonts/FZLTHJW.TTF");
		TextView tv_notice = (TextView) view.findViewById(R.id.tv_notice);
		tv_notice.setTypeface(face);
		tv_notice.setText(R.string.fedback_notice);
		TextView tv_notice_contact = (TextView) view
						.findViewById(R.id.tv_notice_contact);
		tv_notice_contact.setTypeface(face);
		tv_notice_contact.setText(R.string.fedback_contact);
		
		et_feedback_content = (EditText) view
				.findViewById(R.id.et_feedback_content);
		et_feedback_contact = (EditText) view
				.findViewById(R.id.et_feedback_contact);
		Button btn_feedback_submit = (Button) view
				.findViewById(R.id.btn_feedback_submit);
		btn_feedback_submit.setOnClickListener(this);
	}

	// 设置页重新显示时刷新登录状态和图片下载开关
	@Override
	public void onResume() {
		int index = getIndex();
		if (R.id.iv_setting == index) {
			// Reaches its own view by looking itself up by container id. The login check from
			// initSettingView is repeated here so that a login or logout made while the page was
			// hidden shows when it returns.
			Fragment fragment = getFragmentManager().findFragmentById(getId());
			View view = fragment.getView();
			RelativeLayout rl_module_not_logged_in = (RelativeLayout) view
					.findViewById(R.id.rl_module_not_logged_in);
			RelativeLayout rl_module_has_logged_in = (RelativeLayout) view
					.findViewById(R.id.rl_module_has_logged_in);
			TextView tv_username = (TextView) view.findViewById(R.id.tv_username);

			ImageView iv_is_download_img_in_2G3G = (ImageView) view
					.findViewById(R.id.iv_is_download_img_in_2G3G);
			
			//检查是否显示已登录或未登录模块
			if(AccountUtil.isUserLogin(getActivity())) {
				rl_module_has_logged_in.setVisibility(View.VISIBLE);
				rl_module_not_logged_in.setVisibility(View.GONE);
				tv_username.setText(AccountUtil.getUserName(getActivity()));
			}else {
				rl_module_not_logged_in.setVisibility(View.VISIBLE);
				rl_module_has_logged_in.setVisibility(View.GONE);
			}
			
			//是否2G/3G网络下载图片
			SharedPreferences preferences = getActivity().getSharedPreferences("setConfig",
					Context.MODE_PRIVATE);
			// A missing key counts as true, so download on 2G/3G is on by default;
			// doChangeImgDownModelAction reads it with the same default, and the two stay
			// consistent.
			boolean isDownImgIn2G3G = preferences.getBoolean("isDownImgIn2G3G", true);
			if (isDownImgIn2G3G) {
				iv_is_download_img_in_2G3G.setImageResource(R.drawable.bacground_more_setting_check);
			} else {
				iv_is_download_img_in_2G3G.setImageResource(R.drawable.bacground_more_setting_ucheck);
			}
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Every listener set in the init methods is this fragment, so all taps arrive here and are
		// told apart by view id.
		switch (v.getId()) {
		case R.id.iv_more_aboutus_help:// 帮助
			doHelpAction();
			break;
		case R.id.iv_more_guider:// 引导
			doGuideAction();
			break;
		case R.id.btn_update_soft:// 版本更新
			doUpdateSoftAction();
			break;
		case R.id.btn_feedback_submit:// 反馈信息提交
			doFeedbackSubmitAction();
			break;
		case R.id.btn_check_is_bind:// 检查绑定
			doCheckBindAction();
			break;
		case R.id.btn_purge_cache: // 清空缓存
			doPurgeCacheAction();
			break;
		case R.id.iv_is_download_img_in_2G3G: // 是否2G/3G网络下下载图片
			doChangeImgDownModelAction();
			break;
		default:
			break;
		}
	}

	private void doCheckBindAction() {
		// Sends the app credentials and the logged-in user's keys and UID as headers with no body
		// parameters. A JSON reply goes to checkBindResult; failures go only to the base handler
		// and the user sees nothing.
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("Content-Type", "application/x-www-form-urlencoded");
		client.addHeader("Accept", "application/json");
		client.addHeader("AppKey", CommonVariables.AppKey);
		client.addHeader("AppSecret", CommonVariables.AppSecret);
		client.addHeader("SecretKey", AccountUtil.getSecretKey(getActivity()));
		client.addHeader("TokenSecret", AccountUtil.getTokenSecret(getActivity()));
		client.addHeader("UID", AccountUtil.getLoginUID(getActivity()));
		
		client.post(CommonWebService.VerifyDevice, null, new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				DebugLog.e("dev_user", response.toString());
				checkBindResult(response.toString());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}
		});
	}

	/**
	 * Maps ErrorCode to a status text and hides the check button: E0001 shows bound to this
	 * device, E0046 bound to another device and E0047 not bound. Any other code leaves the page as
	 * it was, and bad JSON or a missing ErrorCode only prints the stack trace.
	 */
	protected void checkBindResult(String response) {
		// The reply can arrive after the user has left the page; then there is nothing to update.
		if (!isAdded()) {
			return;
		}
		Fragment fragment = getFragmentManager().findFragmentById(getId());
		View view = fragment.getView();
		TextView tv_bind_state = (TextView) view.findViewById(R.id.tv_bind_state);
		try {
			JSONObject jsonObject = new JSONObject(response);
			
			String ErrorCode = jsonObject.getString("ErrorCode");
			if("E0001".equals(ErrorCode)){
				((Button) view.findViewById(R.id.btn_check_is_bind)).setVisibility(View.GONE);;
				tv_bind_state.setText("已绑定当前设备");
				tv_bind_state.setVisibility(View.VISIBLE);
			}
			if("E0046".equals(ErrorCode)){
				((Button) view.findViewById(R.id.btn_check_is_bind)).setVisibility(View.GONE);;
				tv_bind_state.setText("已绑定其他设备");
				tv_bind_state.setVisibility(View.VISIBLE);
			}
			if("E0047".equals(ErrorCode)){
				((Button) view.findViewById(R.id.btn_check_is_bind)).setVisibility(View.GONE);;
				tv_bind_state.setText("未绑定");
				tv_bind_state.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void doPurgeCacheAction() {
	}

	// 是否2G/3G网路下载图片
	private void doChangeImgDownModelAction() {
		// Flips the stored flag and the icon together. commit() writes synchronously, so the next
		// onResume reads the new value; for example, a stored true (or absent) flag becomes false
		// and the icon shows unchecked.
		Fragment fragment = getFragmentManager().findFragmentById(getId());
		ImageView iv_is_download_img_in_2G3G = (ImageView) fragment.getView()
				.findViewById(R.id.iv_is_download_img_in_2G3G);
		
		SharedPreferences preferences = getActivity().getSharedPreferences("setConfig",
				Context.MODE_PRIVATE);
		boolean isDownImgIn2G3G = preferences.getBoolean("isDownImgIn2G3G", true);
		
		SharedPreferences.Editor editor = preferences.edit();
		if (isDownImgIn2G3G) {
			// 切换成默认不下载状态
			iv_is_download_img_in_2G3G.setImageResource(R.drawable.bacground_more_setting_ucheck);
			editor.putBoolean("isDownImgIn2G3G", false);
			editor.commit();
		} else {
			// 切换成下载状态
			iv_is_download_img_in_2G3G.setImageResource(R.drawable.bacground_more_setting_check);
			editor.putBoolean("isDownImgIn2G3G", true);
			editor.commit();
		}
	}

	// 版本更新方法
	private void doUpdateSoftAction() {
		// Starts the APK download from the URL that checkUpdateInfo required to be non-blank, then
		// starts VersionService; with no network it shows only a toast.
		if (NetUtil.checkNet(getActivity())) {
			CommonVariables.curActIsMore = true;
			VersionUpdateUtils versionUpdateUtils = new VersionUpdateUtils(getActivity());
			// 下载安装包
			versionUpdateUtils.threadLoadApk(VersionUpdateUtils.loadAPkUrl);

			Intent intent_download_newversion = new Intent(getActivity(),
					VersionService.class);
			getActivity().startService(intent_download_newversion);
		} else {
			Toast.makeText(getActivity(), "网络连接错误，请检查网络设置", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void doHelpAction() {
		// Opens the help page in whatever app handles ACTION_VIEW for that URI, but only after a
		// connectivity check; doGuideAction below follows the same pattern.
		if (NetUtil.checkNet(getActivity())) {
			Uri uri = Uri.parse("http://help.vendor.example/");
			Intent helpIntent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(helpIntent);
		} else {
			Toast.makeText(getActivity(), "网络连接错误，请检查网络设置", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void doGuideAction() {
		if (NetUtil.checkNet(getActivity())) {
			Uri uri = Uri
					.parse("http://ec.vendor.example/ereb/startguide.html");
			Intent guiderIntent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(guiderIntent);
		} else {
			Toast.makeText(getActivity(), "网络连接错误，请检查网络设置", Toast.LENGTH_SHORT)
					.show();
		}
	}

	// 提交反馈内容
	private void doFeedbackSubmitAction() {
		// Runs its checks in order: content non-empty after trim, contact non-empty after trim,
		// contact is an email or phone number, network available. The first check that fails shows
		// its own toast and stops. The format checks read the contact text untrimmed, so leading
		// or trailing spaces lead to the format toast.
		String sContent = et_feedback_content.getText().toString().trim();
		// Cleared before validation so an earlier submit's contact cannot carry into this one.
		sPhone = "";
		sEmail = "";
		String sVersionName = DeviceUtils.getVersionName(getActivity());
		// 反馈内容不为空
		if (sContent.length() > 0) {
			// 联系方式不为空
			if (et_feedback_contact.getText().toString().trim().length() > 0) {
				// 联系方式合法性判断
				if (checkDataLegitimacy()) {
					String sJSON = packJson(sContent, sPhone, sVersionName,
							sEmail, sVersionName);
					if (NetUtil.checkNet(getActivity())) {
						postFeedback(sJSON);
					} else {
						Toast.makeText(getActivity(), "网络连接错误，请检查网络设置",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getActivity(),
							"联系方式格式错误，请填写正确格式的手机号码或邮箱",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getActivity(), "联系方式不能为空", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Toast.makeText(getActivity(), "反馈内容不能为空", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Sends the packed JSON string as the form field "Suggestion"; a parsed JSON reply goes to
	 * checkResponse, and failures are left to the base handler.
	 */
	private void postFeedback(String sJSON) {
		RequestParams params = new RequestParams();
		params.put("Suggestion", sJSON);

		CnkiRestClient.post(CommonWebService.Feedback, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						checkResponse(response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}
				});
	}

	/**
	 * Only ErrorCode E0001 counts as success and any other code shows the failure toast; a reply
	 * without ErrorCode prints a stack trace and shows no toast.
	 */
	protected void checkResponse(JSONObject response) {
		try {
			String ErrorCode = response.getString("ErrorCode");
			if ("E0001".equals(ErrorCode)) {
				Toast.makeText(getActivity(), "反馈提交成功", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(getActivity(), "反馈提交失败", Toast.LENGTH_SHORT)
						.show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private boolean checkDataLegitimacy() {
		// Email is tried first and short-circuits, so a contact that passes as an email never
		// reaches checkPhone and only sEmail gets filled.
		return (checkEmail() || checkPhone());
	}

	private boolean checkEmail() {
		String email = et_feedback_contact.getText().toString();
		if ((email.length() > 40) || (email.length() < 1)) {
			return false;
		} else {
			Pattern p = Pattern
					.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
			Matcher m = p.matcher(email);
			if (m.matches()) {
				sEmail = email;
				return true;
			} else {
				return false;
			}
		}
	}

	private boolean checkPhone() {
		String phone = et_feedback_contact.getText().toString();
		// Needs exactly 11 characters, made of a first three digits from 130–139, 150–159 or
		// 180–189 followed by 8 digits; e.g. 13812345678 passes, 14712345678 fails the pattern and
		// 1381234567 fails the length.
		if (phone.length() != 11) {
			return false;
		} else {
			Pattern p = Pattern.compile("^(13[0-9]|15[0-9]|18[0-9])\\d{8}$");
			Matcher m = p.matcher(phone);
			if (m.matches()) {
				sPhone = phone;
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * 判断是否有新版本
	 */
	private boolean checkUpdateInfo() {
		// An update counts as available when the download URL is non-null and non-blank,
		// updateContent is not the literal text "null" and isUpdating is false; a null
		// updateContent still passes.
		if ((VersionUpdateUtils.loadAPkUrl != null)
				&& (VersionUpdateUtils.loadAPkUrl.trim().length() > 0)
				&& !"null".equals(VersionUpdateUtils.updateContent) && !VersionUpdateUtils.isUpdating) {
			return true;
		} else {
			return false;
		}
	}

	private String packJson(String sContent, String sPhone,
			String sVersionName, String sEmail, String sVersionName2) {
		// 反馈内容为用户输入，需转义后再拼入JSON
		String quotedContent = JSONObject.quote(sContent);
		StringBuilder sbuilder = new StringBuilder();
		// Expressno is always the fixed text 1000, and the other fields are joined in as raw text.
		sbuilder.append("{\"Expressno\":\"");
		sbuilder.append("1000");
		sbuilder.append("\",\"Content\":\"");
		// Strips the surrounding quotes that JSONObject.quote adds, keeping only the escaped body;
		// e.g. the input a"b becomes a\"b inside the Content value.
		sbuilder.append(quotedContent.substring(1, quotedContent.length() - 1));
		sbuilder.append("\",\"Tel\":\"");
		// Phone and email need no escaping here: they are either empty or have already matched the
		// patterns above, which allow no quote or backslash.
		sbuilder.append(sPhone);
		sbuilder.append("\",\"UserName\":\"");
		sbuilder.append("CPAD：" + sVersionName);
		sbuilder.append("\",\"Email\":\"");
		sbuilder.append(sEmail);
		sbuilder.append("\",\"Title\":\"");
		sbuilder.append("Android" + sVersionName);
		sbuilder.append("\"}");
		return sbuilder.toString();
	}
}
