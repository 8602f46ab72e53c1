/*
 * Searches stocks as the user types and opens the detail screen for a chosen result. Each text
 * change passes the field's full text to search, which runs a background GET against the search
 * endpoint. The response is read line by line, each line is URL-decoded and split on '|' into
 * code, pinyin abbreviation, name and type, and each well-formed line becomes an Fmstock. On the
 * UI thread, the adapter's rows are replaced with the new results. A tapped row is turned into a
 * Product holding only its name and code and passed to ProductDetailActivity.
 */
package com.caldalor.activity.market;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.caldalor.R;
import com.caldalor.activity.BaseActivity;
import com.caldalor.adapter.StockSearchAdapter;
import com.caldalor.api.ApiConfig;
import com.caldalor.entity.Product;
import com.caldalor.entity.stock.Fmstock;
import com.caldalor.http.HttpClientHelper;
import com.caldalor.utils.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockSearchActivity extends BaseActivity {
    public static final String TAG="StockSearchAct";

    ListView listview = null;
    StockSearchAdapter adapter = null;
    StockSearchActivity context = this;
    EditText edit_search = null;
    /**
     * Read from the intent and passed to the adapter; it is not sent with the search request.
     */
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.type = getIntent().getIntExtra("type", 0);
        setContentView(R.layout.activity_search_stock);
        initViews();
        initListener();
    }

    public void initViews() {
        listview = (ListView) findViewById(R.id.listview);
        edit_search = (EditText) findViewById(R.id.edit_search);
        adapter = new StockSearchAdapter(context, 0, new ArrayList<Fmstock>());
        adapter.setType(type);
        listview.setAdapter(adapter);
    }

    public void initListener() {
        // Every text change starts its own request, and requests are not cancelled. execute() runs
        // the tasks one at a time in order, so the list ends up showing the latest query's rows.
        edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.v(TAG,"beforeTextChanged s="+s);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.v(TAG,"onTextChanged s="+s);
                // Uses the field's whole text instead of the changed range, so clearing the field
                // still sends a request with an empty key.
                String code = edit_search.getText().toString();
                search(code);
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.v(TAG,"afterTextChanged s="+s);
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This list has no header views, so the position indexes the adapter directly.
                Fmstock obj=(Fmstock)parent.getAdapter().getItem(position);
                if(obj!=null)
                {
                    // Only the name and code are carried over; the pinyin abbreviation and type
                    // parsed from the response are not passed on.
                    Product p=new Product();
                    p.setName(obj.getName());
                    p.setCode(obj.getCode());
                    Intent intent = new Intent(context, ProductDetailActivity.class);
                    intent.putExtra("object", p);
                    startActivity(intent);
                }
            }
        });

    }

    void search(final String key) {
        AsyncTask<Void, Void, List<Fmstock>> task = new AsyncTask<Void, Void, List<Fmstock>>() {
            @Override
            protected List<Fmstock> doInBackground(Void... params) {
                // The list is created before the try block, so an IOException partway through the
                // stream still returns the rows parsed up to that point, possibly none.
                List<Fmstock> list = new ArrayList<Fmstock>();
                try {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("key", key);
                    map = ApiConfig.initParam(context, map);
                    String url = ApiConfig.setParam4get("http://203.0.113.10:8011/api/search.php", map);
                    InputStream in = HttpClientHelper.getStreamFromGet(context, url);
                    InputStreamReader ur = new InputStreamReader(in);
                    BufferedReader reader = new BufferedReader(ur);
                    String line;
                    long startT=System.currentTimeMillis();
                    Log.v(TAG,"start t="+startT);
                    int count=0;
                    while ((line = reader.readLine()) != null) {
                        ++count;
                        // Each line is decoded before it is split, so the '|' separators are
                        // checked against the decoded text.
                        line = StringUtil.urlDecode(line, "UTF-8");
                        Log.v(TAG,"line="+line);
                        try {
                            // 每行格式: 代码|拼音简写|名称|类型
                            String spl[] = line.split("\\|");
                            // A line with any other field count is skipped without notice: "A|B|C"
                            // yields three parts and adds no row.
                            if (spl.length == 4) {
                                String code = spl[0];
                                String pinyingShort = spl[1];
                                String name = spl[2];
                                String codeType = spl[3];
                                Log.v(TAG, "name=" + name + " pinyingShort=" + pinyingShort + " code=" + code + " codeType=" + codeType);

                                Fmstock item = new Fmstock();
                                item.setCode(code);
                                item.setNamePinyinShort(pinyingShort);
                                item.setName(name);
                                item.setType(codeType);
                                list.add(item);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    long endT=System.currentTimeMillis();
                    Log.v(TAG,"count="+count);
                    Log.v(TAG,"endT t="+endT);
                    // The seconds figure uses integer division, so a 1500 ms search logs sec=1.
                    Log.v(TAG,"take time "+(endT-startT)+" sec="+((endT-startT)/1000));
                    return list;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<Fmstock> list) {
                super.onPostExecute(list);
                // An empty result also clears the adapter, so a query that matches nothing leaves
                // the list blank and drops the previous query's rows.
                if (list != null) {
                    if (list.size() == 0) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.clear();
                        for (Fmstock item : list) {
                            adapter.add(item);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };
        task.execute();
    }
}
