/*
 * Shows and sends the messages of one conversation, whose partner id ChatActivity passes in
 * through setTUser. On start it loads the first 20 messages from chat_list and marks the
 * conversation read in local storage, and new messages from the partner arrive through receiveMsg.
 * Text is posted as type 1. An image goes through the picker, a path lookup, background
 * compression and an upload, then a Handler message posts the returned image string as type 2. A
 * sent message is added to the list only after the server echoes it back, and is then saved
 * locally.
 */
package com.vallenia.project.ui.chat;

import android.Manifest;
import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.vallenia.project.R;
import com.vallenia.project.adapter.ChatMessageListAdapter;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.bean.ChatMessage;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ChatMessageUtil;
import com.vallenia.project.util.FileUtil;
import com.vallenia.project.util.LogUtil;
import com.vallenia.project.util.PermissionChecker;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.util.UploadImageCompress;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 聊天页面
 */
public class ChatFragment extends BaseFragment {
    private RecyclerView rv;
    private EditText et_input;
    private ImageView iv_send_text;

    private static final int PERMISSION_RESULT = 2000;
    /**
     * Public because ChatActivity receives the picker result and compares against this code before
     * it forwards the result.
     */
    public static final int REQUEST_SELECT_IMAGE = 100;
    private ImageView iv_select_image;

    /**
     * Backing list shared with the adapter; each change to it is followed by notifyDataSetChanged.
     */
    private ArrayList<ChatMessage> list = new ArrayList<>();
    private String tUserid;
    private ChatMessageListAdapter adapter;
    /**
     * The what value that links the upload callback's message to sendImageHandler.
     */
    private int MSG_WHAT_IMAGE_UPLOAD_SUCCESS = 10;

    /**
     * Must be set before the requests in initData and sendMsg run, since they send this id as
     * tuserid; receiveMsg also compares senders against it.
     */
    public void setTUser(String tUserid) {
        this.tUserid = tUserid;
    }

    @Override
    public int getMainLayout() {
        return R.layout.fragment_chat;
    }

    @Override
    protected void initUi() {
        rv = (RecyclerView) contentView.findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        layoutManager.setReverseLayout(false);
        rv.setLayoutManager(layoutManager);

        adapter = new ChatMessageListAdapter(getActivity(), list);
        layoutManager.setStackFromEnd(true);
        rv.setAdapter(adapter);
        et_input = (EditText) contentView.findViewById(R.id.et_input);
        iv_send_text = (ImageView) contentView.findViewById(R.id.iv_send_text);
        iv_select_image = (ImageView) contentView.findViewById(R.id.iv_select_image);
    }

    @Override
    protected void initData() {
        // The request is asynchronous, so the refresh on the next line still sees an empty list;
        // the callback refreshes again once messages are appended.
        getMessageData();
        adapter.notifyDataSetChanged();
        // Marks the conversation read locally at load time, whether or not the history request
        // succeeds.
        ChatMessageUtil.setReaded(tUserid);
    }

    @Override
    protected void initAction() {
        iv_send_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = et_input.getText().toString();
                // Empty input is ignored, but text made only of whitespace is still sent.
                if (TextUtils.isEmpty(msg)) {
                    return;
                }

                sendMsg(msg, 1);
            }
        });

        iv_select_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });
    }

    private void selectImage() {
        PermissionChecker mPermissionChecker = new PermissionChecker(getContext());
        boolean isLackPermission = mPermissionChecker.isLackPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // When either permission is missing, this call only requests the permissions and does not
        // open the picker.
        if (isLackPermission) {
            requestPermissions(new String[]{Manifest.permission
                    .WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_RESULT);
        } else {
            Intent getImageByalbum = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media
                    .EXTERNAL_CONTENT_URI);
            // Started through the activity so that the result goes to
            // ChatActivity.onActivityResult, which then calls onSelectImageResult.
            getActivity().startActivityForResult(getImageByalbum, REQUEST_SELECT_IMAGE);
        }
    }


    /**
     * Takes the picker's result intent. A null intent is ignored, and a path that cannot be
     * resolved shows a failure toast without starting the upload.
     */
    public void onSelectImageResult(Intent data) {
        if (data == null) {
            return;
        }
        Uri selectedImageUri = data.getData();
        String path = getImageRealPathFromURI(selectedImageUri);
        LogUtil.d(getActivity(), "onActivityResult", "path = " + path);
        if (TextUtils.isEmpty(path)) {
            showShortToast("获取图片失败");
            return;
        }
        // The indicator shown here is dismissed when onPostExecute gets null, in the upload
        // failure handler, or in onFinish.
        showLoadingIndicator("正在发送图片...");
        new DecodeImage().execute(path);
    }


    /**
     * Queries the MediaStore DATA column for the uri and returns null when the column is absent or
     * the cursor has no rows. Calling loadInBackground directly runs the query on the calling
     * thread.
     */
    private String getImageRealPathFromURI(Uri contentURI) {
        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(getActivity(), contentURI, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        String resultPath = null;
        try {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index >= 0 && column_index < cursor.getColumnCount() && cursor.moveToFirst()) {
                resultPath = cursor.getString(column_index);
            }
        } finally {
            cursor.close();
        }
        return resultPath;
    }

    /**
     * Compresses the image off the main thread and returns the upload parameters, or null when the
     * file cannot be compressed or attached.
     */
    private class DecodeImage extends AsyncTask<String, Integer, RequestParams> {
        @Override
        protected RequestParams doInBackground(String... strings) {
            // The cache file is named with a 14-digit timestamp to the second plus ".jpg".
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
            String fileName = dateFormat.format(new Date()) + ".jpg";
            File imageFile = new File(FileUtil.getSDPath() + "/mtx/imageCache/", fileName);

            try {
                // A failure to create the file is only logged; compression still tries to write to
                // that path, and its own IOException returns null.
                imageFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            imageFile.setWritable(true);

            try {
                // Compresses the picked image into imageFile with the arguments 400 and false; an
                // IOException ends the task with null.
                new UploadImageCompress(). compressAndGenImage(strings[0], imageFile.getPath(), 400, false);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            // 图片上传
            RequestParams imageParams = new RequestParams();
            try {
                File file = new File(imageFile.getPath());
                imageParams.put("file", file);
                // 添加userid
                if (getActivity() != null && GlobalInfoManager.getUserInfo(getActivity()) != null) {
                    imageParams.put("userid",
                            GlobalInfoManager.getUserInfo(getActivity()).getUserid());
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }

            return imageParams;
        }

        @Override
        protected void onPostExecute(RequestParams params) {
            // A fragment that is no longer attached sends nothing.
            if (getActivity() == null) {
                return;
            }
            // null: the image could not be prepared, nothing is sent
            if (params == null) {
                dismissLoadingIndicator();
                showShortToast("图片发送失败，请重试");
                return;
            }
            AsyncHttpClientUtil.addAndroidTokenToHeader(getActivity());
            AsyncHttpClientUtil.post(getActivity(), "https://img.chat-service.example/AndroidApi/upload_file.php",
                    params, new ResponseHandler(getActivity(), false, "") {
                @Override
                protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                    // Expects data.images in the response; that string is posted as the content of
                    // the type 2 message.
                    JSONObject responseBody = response.getJSONObject("data");
                    String img = responseBody.getString("images");
                    Message msg = new Message();
                    msg.what = MSG_WHAT_IMAGE_UPLOAD_SUCCESS;
                    msg.obj = img;
                    // Passed to sendImageHandler instead of calling sendMsg directly; the handler
                    // checks the what value and drops an empty string.
                    sendImageHandler.sendMessage(msg);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable
                        throwable) {
                    dismissLoadingIndicator();
                    showShortToast("图片发送失败，请重试");
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    dismissLoadingIndicator();
                }
            });
        }
    }

    /**
     * Created with the no-argument constructor, so it uses the Looper of the thread that creates
     * the fragment; only the image-upload what value is handled.
     */
    private Handler sendImageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_WHAT_IMAGE_UPLOAD_SUCCESS) {
                String img = String.valueOf(msg.obj);
                if (TextUtils.isEmpty(img)) {
                    return;
                }

                sendMsg(img, 2);
            }
        }
    };

    /**
     * Posts userid, tuserid, type and content to chat_add. The input is cleared as soon as the
     * request is queued, not when it succeeds, and the message reaches the list only from the
     * server's data object in the success callback.
     */
    private void sendMsg(final String msg, int type) {
        if (getActivity() == null) {
            return;
        }

        RequestParams params = new RequestParams();
        params.put("userid", GlobalInfoManager.getUserInfo(getActivity()).getUserid());
        params.put("tuserid", tUserid);
        params.put("type", type);
        params.put("content", msg);

        AsyncHttpClientUtil.post(getActivity(), "https://api.chat-service.example/AndroidApi/chat.php?m=chat_add",
                params, new ResponseHandler(getActivity(), false, null) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                if (getActivity() == null) {
                    return;
                }

                JSONObject dataJson = response.getJSONObject("data");
                ChatMessage chatMessage = new Gson().fromJson(dataJson.toString(),
                        ChatMessage.class);
                // Appends at the end and scrolls toward it before the adapter is notified.
                list.add(list.size(), chatMessage);
                rv.smoothScrollToPosition(list.size());

                adapter.notifyDataSetChanged();

                // Stored locally with the flag true once it is shown.
                ChatMessageUtil.saveMsg(chatMessage, true);

            }
        });

        et_input.setText("");

        // When the image button is hidden, it is shown again and the send-text button is hidden,
        // so the pair swaps back after a send.
        if (iv_select_image.getVisibility() == View.GONE) {
            iv_select_image.setVisibility(View.VISIBLE);
            iv_send_text.setVisibility(View.GONE);
        }
    }

    /**
     * ChatActivity's receiver calls this for each broadcast message. Only messages whose userid
     * matches the open partner are appended; the rest are logged and dropped.
     */
    public void receiveMsg(ChatMessage chatMessage) {
        if (getActivity() == null) {
            return;
        }

        LogUtil.d(getActivity(), "receiveMsg", "chatMessage=" + chatMessage);
        if (chatMessage.getUserid().equals(tUserid)) {
            list.add(list.size(), chatMessage);
            rv.smoothScrollToPosition(list.size());
            adapter.notifyDataSetChanged();
        }
    }

    private void getMessageData() {
        RequestParams params = new RequestParams();
        params.put("userid", GlobalInfoManager.getUserInfo(getContext()).getUserid());
        params.put("tuserid", tUserid);
        // Always asks for page 1 with 20 per page; ChatFindMessageActivity is the way to reach
        // other pages.
        params.put("page", 1);
        params.put("pagesize", 20);

        AsyncHttpClientUtil.post(getContext(), "https://api.chat-service.example/AndroidApi/chat.php?m=chat_list",
                params, new ResponseHandler(getContext(), false, "") {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoadingIndicator("获取聊天内容中...");
                    }

                    @Override
                    protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                        // A "data" value that prints as an empty string leaves the list unchanged.
                        if(TextUtils.isEmpty(String.valueOf(response.get("data")))){
                            return;
                        }
                        JSONArray data = response.getJSONArray("data");
                        List<ChatMessage> msgList = new Gson().fromJson(data.toString(),
                                new TypeToken<List<ChatMessage>>() {
                                }.getType());
                        //反转集合
                        Collections.reverse(msgList);
                            // The reversed page is appended after whatever the list already holds,
                            // which includes messages received or sent before the response
                            // arrived.
                            list.addAll(msgList);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissLoadingIndicator();
                    }
                });
    }


}
