/*
 * Wraps the app's user-account and stock-watchlist server calls. Each call builds an ordered
 * parameter map and passes it through ApiConfig.initParam, then posts it with
 * HttpClientHelper.getStringFromPost. Replies are read either into a CommonResponse or by checking
 * that a top-level "status" equals "success". The plain static methods return only after their
 * post completes, while the AsyncTask-based methods run the same pattern in the background, and
 * the two option methods also drive a progress dialog and a Handler.Callback. Login saves the
 * returned user through UserInfoDao, and updateUserOptionItems merges the server watchlist into
 * OptionDao before pushing the whole local list back. The request methods catch and print
 * exceptions, so failure shows up as null or false.
 */
package com.caldalor.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.caldalor.api.ApiConfig;
import com.caldalor.dao.OptionDao;
import com.caldalor.dao.UserInfoDao;
import com.caldalor.entity.Product;
import com.caldalor.entity.UserInfo;
import com.caldalor.entity.response.CommonResponse;
import com.caldalor.http.HttpClientHelper;
import com.caldalor.utils.ConvertUtil;
import com.caldalor.utils.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserService {

	public static final String TAG = "UserService";
	
	public static final String DEVICE_TYPE = "deviceType";// 设备类型
	public static final String DEVICE_ID = "deviceId";//登录设备号
	public static final String ANDROID_TYPE = "1";//Android类型

	/**
	 * Returns null when mobile or password is empty, when the reply text is empty, or when the
	 * post or parsing throws. Any other reply is returned parsed even if it reports failure, but
	 * only a successful one has its UserInfo written locally.
	 */
	public static CommonResponse<UserInfo> userLogin(Context context, String mobile, String password) {
		CommonResponse<UserInfo> response =null;
		Map<String, String> paramMap = new LinkedHashMap<String, String>();
		if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(password)) {
			paramMap.put("tel", mobile);
			paramMap.put("password", password);
			String deviceToken = "";
			if (deviceToken != null && !StringUtil.isEmpty(deviceToken)) {
				paramMap.put("deviceToken", deviceToken);
			}

			paramMap.put(DEVICE_ID, StringUtil.getDeviceId(context));
			paramMap.put(DEVICE_TYPE, ANDROID_TYPE);
			// The map returned by initParam replaces the one built above and is what gets posted,
			// so every request key must be added before this call.
			paramMap = ApiConfig.initParam(context, paramMap);
			String url = "http://203.0.113.10:8011/api/user/login.php";
			try {
				String res = HttpClientHelper.getStringFromPost(context, url, paramMap);
				// the login response carries the session token, so only its arrival is logged
				Log.v(TAG, "login response received");
				if (!TextUtils.isEmpty(res)) {
					response = CommonResponse.fromJson(res, UserInfo.class);
					if ((response != null) && response.isSuccess()) {
						UserInfo info =response.getData();
						// Persists the logged-in user through UserInfoDao.addOrUpdate, which runs
						// only when the response is non-null and isSuccess() holds.
						new UserInfoDao(context).addOrUpdate(info);
					}
					// Returned whether or not the server reported success, so callers must check
					// isSuccess() themselves.
					return response;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}
	
	// 根据手机号检测是否被注册
	public static CommonResponse<UserInfo> checkIsReg(Context context, String mobile) {
		CommonResponse<UserInfo> response =null;
		Map<String, String> paramMap = new LinkedHashMap<String, String>();
		if(!TextUtils.isEmpty(mobile)){
		paramMap.put("mobile", mobile);
		paramMap = ApiConfig.initParam(context, paramMap);
		String url="http://203.0.113.10:8011/api/API/user/mobile/check";
		try {
			String res = HttpClientHelper.getStringFromPost(context,url, paramMap);
			Log.v(TAG, "res=" + res);
			response= CommonResponse.fromJson(res, UserInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
		return response;
	}

	// 获取短信验证码
	public static CommonResponse<Object> getSMSCode(Context context, String tel) {
		CommonResponse<Object> response=null;
		Map<String, String> paramMap = new LinkedHashMap<String, String>();
		if(!TextUtils.isEmpty(tel)){
		paramMap.put("tel", tel);
		paramMap = ApiConfig.initParam(context, paramMap);
		String url="http://203.0.113.10:8011/api/user/sendsms.php";
		try {
			String res = HttpClientHelper.getStringFromPost(context, url, paramMap);
			Log.v(TAG, "res=" + res);
			if (res != null) {
				response = CommonResponse.fromJson(res, Object.class);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		}
		return response;
	}

	/**
	 *
	 * @方法功能说明：用户注册
	 * @param context
	 * @param smsCode
	 * @param tel
	 * @param password
	 * @return CommonResponse<UserInfo>
	 */

	public static CommonResponse<UserInfo> userReg(Context context, String smsCode, String tel, String password) {
		CommonResponse<UserInfo> response=null;
		Map<String, String> paramMap = new LinkedHashMap<String, String>();
		if (!TextUtils.isEmpty(smsCode) && !TextUtils.isEmpty(password)) {
			paramMap.put("code", smsCode);
			paramMap.put("tel", tel);
			paramMap.put("password", password);
			String deviceToken = "";
			if (deviceToken != null && !StringUtil.isEmpty(deviceToken)) {
				paramMap.put("deviceToken", deviceToken);
			}

			paramMap.put(DEVICE_ID, StringUtil.getDeviceId(context));
			paramMap.put(DEVICE_TYPE, ANDROID_TYPE);
			paramMap = ApiConfig.initParam(context, paramMap);
			String url="http://203.0.113.10:8011/api/user/register.php";
			try {
				String res = HttpClientHelper.getStringFromPost(context, url, paramMap);
				Log.v(TAG, "register response received");
				if (res != null) {
					response = CommonResponse.fromJson(res, UserInfo.class);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return response;
	}

	/**
	 *
	 * @方法功能说明：忘记密码
	 * @param context
	 * @param smsCode
	 * @param tel
	 * @param password
	 * @return CommonResponse<UserInfo>
	 */

	public static CommonResponse<UserInfo> userForgetPwd(Context context, String smsCode, String tel, String password) {
		CommonResponse<UserInfo> response = null;
		Map<String, String> paramMap = new LinkedHashMap<String, String>();
		if (!TextUtils.isEmpty(smsCode) && !TextUtils.isEmpty(password)) {
			paramMap.put("code", smsCode);
			paramMap.put("tel", tel);
			paramMap.put("password", password);
			paramMap = ApiConfig.initParam(context, paramMap);
			String url = "http://203.0.113.10:8011/api/user/forgetpassword.php";
			try {
				String res = HttpClientHelper.getStringFromPost(context, url, paramMap);
				Log.e(TAG, "userForgetPwd response received");
				if (res != null) {
					response = CommonResponse.fromJson(res, UserInfo.class);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return response;
	}

	/**
	 * Has no input check, so content is always put even when empty. The reply is parsed with a
	 * String payload.
	 */
	public static CommonResponse<String> userFeedBack(Context context, String content, String email) {
		CommonResponse<String> response = null;
		Map<String, String> paramMap = new LinkedHashMap<String, String>();
		paramMap.put("content", content);
		if (!StringUtil.isEmpty(email)) {
			paramMap.put("email", email);
		}
		// userId is added only for a logged-in user; the DAO is constructed a second time to read
		// that user's id.
		if (new UserInfoDao(context).isLogin()) {
			paramMap.put("userId", "" + new UserInfoDao(context).queryUserInfo().getId());
		}
		paramMap.put(DEVICE_ID, StringUtil.getDeviceId(context));
		paramMap.put(DEVICE_TYPE, ANDROID_TYPE);
		paramMap = ApiConfig.initParam(context, paramMap);
		String url = "http://203.0.113.10:8011/api/user/feedback.php";
		try {
			String res = HttpClientHelper.getStringFromPost(context, url, paramMap);
			Log.e(TAG, "userFeedBack=====" + res);
			if (res != null) {
				response = CommonResponse.fromJson(res, String.class);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Runs in the background, posting the UserInfo's to_ken value. A null userInfo makes the task
	 * finish without any request.
	 */
	public static boolean userLoginSer(final Context context, final UserInfo userInfo) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean isSuccess = false;
				if(userInfo == null){
					return isSuccess;
				}
				Map<String, String> paramMap = new LinkedHashMap<String, String>();
				paramMap.put("to_ken", userInfo.getTo_ken());
				String deviceToken = "";
				if (deviceToken != null) {
					paramMap.put("deviceToken", deviceToken);
				}
				paramMap = ApiConfig.initParam(context, paramMap);
				String url = "http://203.0.113.10:8011/api/API/user/login/to_ken";
				try {
					String res = HttpClientHelper.getStringFromPost(context, url, paramMap);
					Log.e("devuser", "userLoginSer response received");
					if (!TextUtils.isEmpty(res)) {
						// "success".equals(status) is true only when status is that exact string;
						// a boolean true or a number such as 1 leaves isSuccess false.
						JSONObject o = new JSONObject(res);
						if (o != null && o.has("status")) {
							Object status = o.get("status");
							if ("success".equals(status)){
								isSuccess = true;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return isSuccess;
			}
		}.execute();
		return false;
	}

	public static boolean userLogout(final Context context) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean isSuccess = false;
				// Passes null instead of a map, so the posted parameters are exactly what
				// initParam returns for no extra keys.
				Map<String, String> paramMap = ApiConfig.initParam(context, null);
				String url = "http://203.0.113.10:8011/api/API/user/logoff";
				try {
					String res = HttpClientHelper.getStringFromPost(context, url, paramMap);
					Log.e("devuser", "userLogout=====" + res);
					if (!TextUtils.isEmpty(res)) {
						JSONObject o = new JSONObject(res);
						if (o != null && o.has("status")) {
							Object status = o.get("status");
							if ("success".equals(status)) {
								isSuccess = true;
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				return isSuccess;
			}
		}.execute();
		return false;
	}

	/**
	 * Returns null when the post throws or the reply is empty. If the reply has no "list" key, it
	 * returns an empty list.
	 */
	public static List<Product> getUserOptionItems(Context context) {
		List<Product> userOptionItems = null;
		String requestUrl = "http://203.0.113.10:8011/api/API/selfstock/list";
		Map<String, String> paramMap = new LinkedHashMap<String, String>();
		paramMap = ApiConfig.initParam(context, paramMap);
		String result = null;
		try {
			result = HttpClientHelper.getStringFromPost(context, requestUrl, paramMap);
			userOptionItems = parseProduct(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userOptionItems;
	}

	/**
	 * When isLogin is true, the server watchlist is first merged into OptionDao with addOrUpdate.
	 * All local options are then serialized and posted back, so the server receives the merged
	 * set. The Boolean from doInBackground is not consumed by any onPostExecute here.
	 */
	public static void updateUserOptionItems(final Context context, final boolean isLogin) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				OptionDao optionDao = new OptionDao(context);
				if (isLogin) {
					List<Product> userOptionItems = getUserOptionItems(context);
					if (userOptionItems != null && userOptionItems.size() > 0) {
						for (Product p : userOptionItems) {
							optionDao.addOrUpdate(p);
						}
					}
				}
				Boolean isSuccess = false;
				List<Product> allUserOptions = optionDao.queryAllUserOptions();
				// Builds "code|name" pairs joined by commas; two products with codes C1, C2 and
				// names N1, N2 give "C1|N1,C2|N2".
				StringBuffer sbStocks = new StringBuffer();
				if (allUserOptions != null) {
					int size = allUserOptions.size();
					for (int i = 0; i < size; i++) {
						Product p = allUserOptions.get(i);
						sbStocks.append(p.getCode() + "|" + p.getName());
						// The separator is skipped after the last item, so no trailing comma is
						// sent.
						if (i != size - 1) {
							sbStocks.append(",");
						}
					}
				}
				String stocks_string = sbStocks.toString();
				Log.e("devuser", "allUserOptions========" + stocks_string);
				// An empty local list produces an empty string, and then no update request is made
				// at all.
				if (!TextUtils.isEmpty(stocks_string)) {
					Map<String, String> paramMap = new LinkedHashMap<String, String>();
					paramMap.put("stocks", stocks_string);
					paramMap = ApiConfig.initParam(context, paramMap);
					String url = "http://203.0.113.10:8011/api/API/selfstock/update";
					try {
						String res = HttpClientHelper.getStringFromPost(context, url, paramMap);
						Log.e("devuser", "updateUserOptionItems=====" + res);
						if (!TextUtils.isEmpty(res)) {
							JSONObject o = new JSONObject(res);
							if (o != null && o.has("status")) {
								Object status = o.get("status");
								if ("success".equals(status)){
									isSuccess = true;
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				return isSuccess;
			}
		}.execute();
	}

	/**
	 * Unlike the request methods, it lets malformed JSON throw to the caller. Empty input gives
	 * null, and a reply without "list" gives an empty list.
	 */
	public static List<Product> parseProduct(String result) throws Exception {
		List<Product> productList = null;
		if (TextUtils.isEmpty(result)) {
			return productList;
		}
		productList = new ArrayList<Product>();
		JSONObject o = new JSONObject(result);
		if (o != null && o.has("list")) {
			// Reads "list" with getString and parses it again, so both a JSON array and a string
			// holding one are accepted.
			JSONArray jsonArray = new JSONArray(o.getString("list"));
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					Product p = new Product();
					JSONObject object = jsonArray.getJSONObject(i);
					// Missing stock_name or stock_code leave that Product field unset, but the
					// Product is still added. So an element with neither key becomes an empty
					// entry.
					if (object.has("stock_name")) {
						// The name is passed through ConvertUtil.NVL and then StringUtil.urlDecode
						// before it is stored.
						p.setName(StringUtil.urlDecode(ConvertUtil.NVL(object.getString("stock_name"), "")));
					}
					if (object.has("stock_code")) {
						p.setCode(object.getString("stock_code"));
					}
					productList.add(p);
				}
			}
		}
		return productList;
	}

	/**
	 * A null product does nothing. Otherwise the dialog is created on the calling thread, shown in
	 * onPreExecute and dismissed in onPostExecute, both on the main thread.
	 */
	public static boolean userAddOption(final Context context, final Product product, final Handler.Callback callback) {
		if (product != null) {
			final ProgressDialog progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("同步中...");
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					progressDialog.show();
				}

				@Override
				protected Boolean doInBackground(Void... params) {
					Boolean isSuccess = false;
					Map<String, String> paramMap = new LinkedHashMap<String, String>();
					String url = "http://203.0.113.10:8011/api/API/selfstock/add";
					paramMap.put("stock_code", product.getCode());
					paramMap.put("stock_name", product.getName());
					paramMap = ApiConfig.initParam(context, paramMap);
					try {
						String res = HttpClientHelper.getStringFromPost(context, url, paramMap);
						Log.e("devuser", "userAddOption=====" + res);
						if (!TextUtils.isEmpty(res)) {
							JSONObject o = new JSONObject(res);
							if (o != null && o.has("status")) {
								Object status = o.get("status");
								if ("success".equals(status)){
									isSuccess = true;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return isSuccess;
				}

				@Override
				protected void onPostExecute(Boolean isSuccess) {
					super.onPostExecute(isSuccess);
					// dismiss can throw if the dialog's window is already gone. The try also
					// covers the callback, so a throwing callback is printed rather than
					// propagated.
					try {
						progressDialog.dismiss();
						// The callback is told only about success, with what 0 and obj
						// Boolean.TRUE. A failed add dismisses the dialog and sends nothing.
						if (isSuccess != null && isSuccess && callback != null) {
							Message msg = new Message();
							msg.obj = isSuccess;
							msg.what = 0;
							callback.handleMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute();
		}
		return false;
	}

	/**
	 * Deletes through userDel on the background thread, which removes each successfully deleted
	 * product from the passed list. The caller's list is left holding only the items that were not
	 * deleted.
	 */
	public static boolean userDeleteOption(final Context context, final List<Product>  products, final Handler.Callback callback) {
		if (products != null) {
			final ProgressDialog progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("同步中...");
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					progressDialog.show();
				}

				@Override
				protected Boolean doInBackground(Void... params) {
					return userDel(context, products);
				}

				@Override
				protected void onPostExecute(Boolean isSuccess) {
					super.onPostExecute(isSuccess);
					try {
						progressDialog.dismiss();
						if (isSuccess != null && isSuccess && callback != null) {
							Message msg = new Message();
							msg.obj = isSuccess;
							msg.what = 0;
							callback.handleMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute();
		}
		return false;
	}

	/**
	 * 批量删除用户自选
	 * @param context
	 * @param products
	 * @return
	 */
	public static boolean userDel(Context context, List<Product> products) {
		boolean isSuccess = false;
		if (products == null) {
			return isSuccess;
		}
		// An empty list means nothing remains to delete, which counts as success. This is the
		// recursion's base case.
		if (products.size() == 0) {
			return true;
		}
		Product p = products.get(0);
		// A null first element stops the chain and returns false without sending any request.
		if (p != null) {
			Map<String, String> paramMap = new LinkedHashMap<String, String>();
			String url = "http://203.0.113.10:8011/api/API/selfstock/delete";
			paramMap.put("stock_code", p.getCode());
			paramMap = ApiConfig.initParam(context, paramMap);
			try {
				String res = HttpClientHelper.getStringFromPost(context, url, paramMap);
				Log.e("devuser", "userDel======" + res);
				if (!TextUtils.isEmpty(res)) {
					JSONObject o = new JSONObject(res);
					if (o != null && o.has("status")) {
						Object status = o.get("status");
						if ("success".equals(status)) {
							// On an unmodifiable list, remove throws. The catch below then makes
							// the whole result false, even though the server delete succeeded.
							products.remove(p);
							isSuccess = userDel(context, products);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return isSuccess;
	}

}
