/*
 * Collects user feedback: initViews binds the title bar, both input fields and the submit button,
 * and initListener then attaches the click handler, so it must run after initViews or button would
 * be null. On click the trimmed content text is required. A non-empty entry is sent together with
 * the email through UserService.userFeedBack on an AsyncTask background thread. onPostExecute then
 * shows a success toast and closes the screen, or a network-error toast when the response is null
 * or not successful.
 */
package com.caldalor.activity.mine;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.caldalor.R;
import com.caldalor.activity.BaseActivity;
import com.caldalor.common.UserService;
import com.caldalor.entity.response.CommonResponse;
import com.caldalor.utils.StringUtil;
import com.caldalor.views.ComTitleView;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {

    FeedbackActivity context = this;
    Button button;
    EditText editTextContent;
    EditText editTextEmail;
    private ComTitleView mComTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initViews();
        initListener();
        //初始化标题
        mComTitleView.setComTitle("意见反馈");
    }

    public void initViews() {
        mComTitleView = findViewById(R.id.main_title);
        this.editTextContent = (EditText) findViewById(R.id.edit_content);
        this.editTextEmail = (EditText) findViewById(R.id.edit_email);
        this.button = (Button) findViewById(R.id.btn_commit);
    }

    public void initListener() {
        this.button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Trimming makes whitespace-only input count as empty; final lets the anonymous
                // AsyncTask capture it.
                final String content = editTextContent.getText().toString().trim();
                // The email is optional and is passed on as typed, possibly an empty string.
                final String email = editTextEmail.getText().toString().trim();
                if (StringUtil.isEmpty(content)) {
                    showCusToast("请输入您的宝贵意见");
                } else {

                    new AsyncTask<Void, Void, CommonResponse<String>>() {

                        /*
                         * (non-Javadoc)
                         *
                         * @see AsyncTask#doInBackground(Params[])
                         */
                        @Override
                        protected CommonResponse<String> doInBackground(Void... params) {

                            // Runs off the main thread, passing this activity through the context
                            // field.
                            return UserService.userFeedBack(context, content, email);
                        }

                        /**
                         * 任务执行之后调用，用于刷新UI
                         *
                         * @see AsyncTask#onPostExecute(Object)
                         */
                        @Override
                        protected void onPostExecute(CommonResponse<String> response) {
                            super.onPostExecute(response);

                            // The null check comes first, so a null response takes the error
                            // branch instead of throwing.
                            if (response != null && response.isSuccess()) {
                                showCusToast("反馈成功！");
                                // The screen closes only on success, so after a failure the typed
                                // text stays for a retry.
                                FeedbackActivity.this.finish();
                            } else {
                                showCusToast("网络异常！");
                            }

                        }
                    }.execute();
                }
            }
        });
    }


}
