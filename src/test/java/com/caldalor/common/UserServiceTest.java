/*
 * Runs the account flow end to end through UserService against the local server: an SMS code is
 * requested, registration is tried first with a made-up code and then with the real one, and the
 * user stored by UserInfoDao after login must match the registered one. The same user then sends
 * feedback, checked on the server's stub record, and a stock saved to OptionDao is pushed and read
 * back as the user's watch list. A second test builds a search URL by hand with ApiConfig and
 * reads the first line of the reply. The tests share only the application context and the server
 * started once for the class.
 */
package com.caldalor.common;

import android.content.Context;

import com.caldalor.TestSupport;
import com.caldalor.api.ApiConfig;
import com.caldalor.dao.OptionDao;
import com.caldalor.dao.UserInfoDao;
import com.caldalor.entity.Product;
import com.caldalor.entity.UserInfo;
import com.caldalor.entity.response.CommonResponse;
import com.caldalor.http.HttpClientHelper;
import com.caldalor.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The user API (port 8011) through UserService and the request helpers, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class UserServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        // Started once before any test in the class, since every test here talks to the server.
        TestSupport.startServer();
    }

    @Test
    public void registerLogInFeedbackAndWatchList() throws Exception {
        // Formats a fresh random eleven-digit number per run so each run registers a new account;
        // %08d zero-pads, e.g. 4521 becomes 13900004521.
        String tel = String.format("139%08d", new Random().nextInt(100000000));
        assertTrue(UserService.getSMSCode(context, tel).isSuccess());
        // TestSupport.smsCode reads the code the server issued for this number.
        String code = TestSupport.smsCode(tel);
        // A wrong code must be refused before the real one is tried, which shows the server really
        // checks it.
        assertFalse(UserService.userReg(context, "abcdef", tel, "abc123").isSuccess());
        CommonResponse<UserInfo> reg = UserService.userReg(context, code, tel, "abc123");
        // The server's message is the assertion text, so a rejection says why it failed.
        assertTrue(reg.getMsg(), reg.isSuccess());
        assertTrue(UserService.userLogin(context, tel, "abc123").isSuccess());
        // The locally stored user must carry the id registration returned.
        String id = new UserInfoDao(context).queryUserInfo().getId();
        assertEquals(reg.getData().getId(), id);

        assertTrue(UserService.userFeedBack(context, "行情刷新很快", "").isSuccess());
        // The stub endpoint returns every feedback the server has received; the test takes the
        // last entry as its own.
        JSONArray received = new JSONArray(HttpClientHelper.getStringFromGet(context, "http://127.0.0.1:" + TestSupport.PORT + "/stub/feedback"));
        JSONObject last = received.getJSONObject(received.length() - 1);
        assertEquals("行情刷新很快", last.getString("content"));
        assertEquals(id, last.getString("userId"));

        Product stock = new Product();
        stock.setCode("sh600000");
        stock.setName("浦发银行");
        // The stock is saved locally first, so the update has a watch list to work from.
        new OptionDao(context).addOrUpdate(stock);
        UserService.updateUserOptionItems(context, true);
        // The read is retried until the list is non-empty, so the update is not assumed to be done
        // when the call returns.
        TestSupport.waitUntil(() -> !UserService.getUserOptionItems(context).isEmpty());
        List<Product> list = UserService.getUserOptionItems(context);
        assertEquals("sh600000", list.get(0).getCode());
        assertEquals("浦发银行", list.get(0).getName());
    }

    @Test
    public void searchFindsStockByChineseName() throws Exception {
        // StockSearchActivity.search
        Map<String, String> map = new HashMap<String, String>();
        // A partial Chinese name must be enough to find the full stock.
        map.put("key", "浦发");
        map = ApiConfig.initParam(context, map);
        String url = ApiConfig.setParam4get("http://203.0.113.10:8011/api/search.php", map);
        BufferedReader reader = new BufferedReader(new InputStreamReader(HttpClientHelper.getStreamFromGet(context, url)));
        // The reply line is URL-encoded and holds the fields of one match separated by '|', so it
        // is decoded before the comparison.
        assertEquals("sh600000|pfyh|浦发银行|0", StringUtil.urlDecode(reader.readLine(), "UTF-8"));
        reader.close();
    }
}
