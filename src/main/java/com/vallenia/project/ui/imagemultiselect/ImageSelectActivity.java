/*
 * Implements an image picker over the device's MediaStore images in one of two modes. In
 * multi-select mode, taps toggle paths in resultList up to desiredCount, and the submit button
 * returns that list. In single-select mode, one tap uploads the image and returns the server URL
 * together with the caller's index. A loader callback fills the grid with all images newest first.
 * On its first non-empty load it also groups the images by parent directory into resultFolder, and
 * a popup list uses those groups to switch the grid between folders. Loading starts only once
 * read-storage permission is available.
 */
package com.vallenia.project.ui.imagemultiselect;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenia.project.R;
import com.vallenia.project.adapter.MultiSelectFolderAdapter;
import com.vallenia.project.adapter.MultiSelectImageAdapter;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.MultiSelectFolder;
import com.vallenia.project.bean.MultiSelectImage;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.LogUtil;
import com.vallenia.project.widget.MaterialDialog;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多图选择
 */
public class ImageSelectActivity extends BaseActivity {

    /**
     * 最大图片选择次数，int类型，默认9
     */
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    /**
     * 默认选择的数据集
     */
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    /**
     * 选择的结果
     */
    public static final String EXTRA_RESULT = "select_result";

    /**
     * Loader ids passed to the loader manager and checked again in onCreateLoader to choose the
     * query.
     */
    private static final int LOADER_ALL = 0;
    private static final int LOADER_CATEGORY = 1;

    /**
     * The bottom bar view that the folder popup is anchored to.
     */
    private View popAnchor;
    private TextView tv_timeline;
    private TextView tv_category;
    private GridView gv;

    private MultiSelectImageAdapter imageAdapter;
    private MultiSelectFolderAdapter folderAdapter;

    private ListPopupWindow folderPop;

    /**
     * When true, a tap uploads the image straight away instead of toggling it; index is then
     * passed back unchanged with the upload result.
     */
    private boolean isSingleSelect;
    private String index;
    /**
     * Maximum number of paths resultList may hold in multi-select mode; it comes from
     * EXTRA_SELECT_COUNT and defaults to 9.
     */
    private int desiredCount;
    /**
     * Selected image paths in tap order; it is replaced by the caller's default list when one is
     * supplied.
     */
    private ArrayList<String> resultList = new ArrayList<>();
    private Button btn_submit;

    /**
     * Folder groups built from the first non-empty full load; later loads do not rebuild it
     * because hasFolders is then true.
     */
    private ArrayList<MultiSelectFolder> resultFolder = new ArrayList<>();

    //标识是否曾经加载过文件夹数据
    private boolean hasFolders = false;

    @Override
    protected void initToolbar() {

    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_image_multi_select;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        btn_submit = (Button) findViewById(R.id.btn_submit);
        popAnchor = findViewById(R.id.fl_bottom);
        tv_timeline = (TextView) findViewById(R.id.tv_timeline);
        tv_category = (TextView) findViewById(R.id.tv_category);
        gv = (GridView) findViewById(R.id.gv);
        // Only the image adapter is attached here; the folder adapter is attached to the popup
        // when the popup is first created.
        gv.setAdapter(imageAdapter = new MultiSelectImageAdapter(this));
        folderAdapter = new MultiSelectFolderAdapter(this);
    }

    @Override
    protected void initData() {
        // btn_submit must already be bound by initUi, because the button label is set from the
        // preselected list below.
        Intent intent = getIntent();
        isSingleSelect = intent.getBooleanExtra("isSingleSelect", false);
        if (isSingleSelect) {
            index = intent.getStringExtra("index");
        }
        desiredCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
        if (intent.hasExtra(EXTRA_DEFAULT_SELECTED_LIST)) {
            resultList = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
        }
        if (resultList != null && resultList.size() > 0) {
            // With three preselected paths the button reads 完成(3) and is enabled; with none it is
            // disabled, so the submit click can never return an empty list.
            btn_submit.setText(TextUtils.concat("完成(", String.valueOf(resultList.size()), ")"));
            btn_submit.setEnabled(true);
        } else {
            btn_submit.setText("完成");
            btn_submit.setEnabled(false);
        }

        // Runtime permission checks apply only above Lollipop MR1, meaning API 23 and later; older
        // versions load straight away. Both request branches ask for the same permission, and the
        // rationale branch only shows a toast first. Loading then continues in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    showShortToast("请允许本应用获取您的本地图片");
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                }
            } else {
                loadImage();
            }
        } else {
            loadImage();
        }
    }

    //加载图片
    public void loadImage() {
        // initLoader reuses an existing loader with this id if there is one, whereas the folder
        // popup uses restartLoader to force a new query.
        getSupportLoaderManager().initLoader(LOADER_ALL, null, mLoaderCallback);
    }

    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 88;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadImage();
                } else {
                    // Both dialog buttons finish the activity, so the picker never stays open
                    // without permission.
                    final MaterialDialog dialog = new MaterialDialog(this);
                    dialog.setTitle("提示");
                    dialog.setMessage("您已拒绝本应用读取本地图片，因此不能使用该功能。\n如果需要重新启用，请在手机的系统设置中授予本应用读取手机存储的权限");
                    dialog.setPositiveButton("去设置", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            startActivity(intent);
                            finish();
                        }
                    });
                    dialog.setNegativeButton("返回", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    dialog.show();
                }
                return;
            }
        }
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                setResult(RESULT_CANCELED);
                finish();
                break;

            case R.id.btn_submit:
                // Submitting does nothing while the list is empty; otherwise it returns the paths
                // under EXTRA_RESULT.
                if (resultList != null && resultList.size() > 0) {
                    Intent ok = new Intent();
                    ok.putStringArrayListExtra(EXTRA_RESULT, resultList);
                    setResult(RESULT_OK, ok);
                    finish();
                }
                break;

            case R.id.tv_category:
                // The popup is built lazily on the first category tap and reused afterwards.
                if (folderPop == null) {
                    createPopupFolderList();
                }
                if (folderPop.isShowing()) {
                    folderPop.dismiss();
                } else {
                    folderPop.show();
                    int index = folderAdapter.getSelectIndex();
                    // The list is scrolled to the row before the selected one so that the selected
                    // folder is not the top row; with the selection at 4 the list scrolls to 3,
                    // and 0 stays 0.
                    index = index == 0 ? index : index - 1;
                    if (folderPop.getListView() != null) {
                        folderPop.getListView().setSelection(index);
                    }
                }
                break;
        }
    }

    @Override
    protected void initAction() {
        gv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // The date label is visible only while the grid is flinging and is hidden
                    // again when scrolling stops.
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        tv_timeline.setVisibility(View.VISIBLE);
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        tv_timeline.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (tv_timeline.getVisibility() == View.VISIBLE) {
                    // The label uses the item after the first visible one. If that index runs past
                    // the end, for example firstVisibleItem 9 with 10 items giving index 10, it
                    // steps back to 9 so getItem stays in range.
                    int index = firstVisibleItem + 1;//由于firstVisibleItem是从0开始计算
                    if (index == view.getAdapter().getCount()) {
                        index -= 1;
                    }
                    MultiSelectImage photo = (MultiSelectImage) view.getAdapter().getItem(index);
                    if (photo != null) {
                        tv_timeline.setText(formatPhotoDate(photo.path));
                    }
                }
            }

            // Formats the file's last-modified time as a day, not the MediaStore DATE_ADDED value
            // loaded with the image; a missing file gives the fixed fallback string.
            private String formatPhotoDate(String path) {
                File file = new File(path);
                if (file.exists()) {
                    long time = file.lastModified();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                    return sdf.format(new Date(time));
                }
                return "1970-01-01";
            }
        });

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MultiSelectImage image = (MultiSelectImage) parent.getAdapter().getItem(position);
                if (image != null) {
                    if (isSingleSelect) {
                        uploadImage(image.path);
                    } else {
                        // A tap on a selected path removes it, and a tap on an unselected path
                        // adds it. onImageSelected and onImageUnselected check membership again,
                        // so the path is never added twice or removed twice.
                        if (resultList.contains(image.path)) {
                            resultList.remove(image.path);
                            onImageUnselected(image.path);
                        } else {
                            // The limit is checked with equality before adding. With desiredCount
                            // 9 and nine paths held, the tenth tap only shows a toast, and the
                            // adapter is not told about it.
                            if (desiredCount == resultList.size()) {
                                Toast.makeText(ImageSelectActivity.this, "图片数已达上限", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            resultList.add(image.path);
                            onImageSelected(image.path);
                        }
                        imageAdapter.select(image);
                    }
                }
            }
        });
    }

    /**
     * Keeps the submit button in step with resultList: the label shows the count and the button is
     * enabled once the list is non-empty.
     */
    public void onImageSelected(String path) {
        if (!resultList.contains(path)) {
            resultList.add(path);
        }
        if (resultList.size() > 0) {
            setSubmitText();
            if (!btn_submit.isEnabled()) {
                btn_submit.setEnabled(true);
            }
        }
    }

    /**
     * Removing the last path resets the label to the plain text and disables the button, which
     * matches the state initData sets for an empty list.
     */
    public void onImageUnselected(String path) {
        if (resultList.contains(path)) {
            resultList.remove(path);
        }
        if (resultList.size() == 0) {
            btn_submit.setText("完成");
            btn_submit.setEnabled(false);
        } else {
            setSubmitText();
        }
    }

    private void setSubmitText() {
        btn_submit.setText(TextUtils.concat("完成(", String.valueOf(resultList.size()), ")"));
    }

    private void createPopupFolderList() {
        // The popup is as wide as the screen and five eighths as tall; on a 1920-pixel-high screen
        // that is 1200 pixels.
        int width = GlobalInfoManager.getScreenWidth(this);
        int height = GlobalInfoManager.getScreenHeight(this);
        folderPop = new ListPopupWindow(this);
        folderPop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        folderPop.setAdapter(folderAdapter);
        folderPop.setContentWidth(width);
        folderPop.setWidth(width);
        folderPop.setHeight(height * 5 / 8);
        folderPop.setAnchorView(popAnchor);
        folderPop.setModal(true);
        // The popup's ListView can be null before the popup is shown, so the over-scroll setting
        // is posted to run later and still checks for null.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (folderPop.getListView() != null) {
                    folderPop.getListView().setOverScrollMode(View.OVER_SCROLL_NEVER);
                }
            }
        });

        folderPop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
                // The highlight is updated immediately, while the dismiss and grid change wait 100
                // ms in the posted runnable.
                folderAdapter.setSelectIndex(position);

                //这里似乎需要暂停一会
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        folderPop.dismiss();

                        // Row 0 stands for all images and reruns the full query. Any other row
                        // shows that folder's cached image list and reapplies the current
                        // selection, so switching folders keeps the selected paths marked.
                        if (position == 0) {
                            getSupportLoaderManager().restartLoader(LOADER_ALL, null, mLoaderCallback);
                            tv_category.setText("全部图片");
                        } else {
                            MultiSelectFolder folder = (MultiSelectFolder) parent.getAdapter().getItem(position);
                            if (null != folder) {
                                imageAdapter.setData(folder.images);
                                tv_category.setText(folder.name);
                                if (resultList != null && resultList.size() > 0) {
                                    imageAdapter.setDefaultSelected(resultList);
                                }
                            }
                        }
                        // Each folder change scrolls the grid back to its first item.
                        gv.smoothScrollToPosition(0);
                    }
                }, 100);
            }
        });
    }

    private android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor> mLoaderCallback = new android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor>() {

        // Column order matters: index 0 is the file path, 1 the display name and 2 the date added,
        // and the query and cursor reads below refer to the columns by these positions.
        private final String[] IMAGE_PROJECTION = {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media._ID};

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // The full query returns every external image, newest DATE_ADDED first. The category
            // query matches paths containing args' "path" value, so it needs a non-null Bundle.
            // Any other id returns no loader.
            if (id == LOADER_ALL)
                return new CursorLoader(ImageSelectActivity.this,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        IMAGE_PROJECTION,
                        null,
                        null,
                        IMAGE_PROJECTION[2] + " DESC");
            else if (id == LOADER_CATEGORY)
                return new CursorLoader(ImageSelectActivity.this,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        IMAGE_PROJECTION,
                        IMAGE_PROJECTION[0] + " like ?",
                        new String[]{"%" + args.getString("path") + "%"}, IMAGE_PROJECTION[2] + " DESC");

            return null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

            // An empty cursor leaves the grid and folders as they were, because both adapters are
            // updated only when at least one row is read.
            if (data != null) {
                List<MultiSelectImage> result = new ArrayList<>();
                if (data.getCount() > 0) {
                    data.moveToFirst();
                    do {
                        String path = data.getString(data.getColumnIndexOrThrow(IMAGE_PROJECTION[0]));
                        String name = data.getString(data.getColumnIndexOrThrow(IMAGE_PROJECTION[1]));
                        long dateTime = data.getLong(data.getColumnIndexOrThrow(IMAGE_PROJECTION[2]));

                        MultiSelectImage image = new MultiSelectImage(
                                path,
                                name,
                                dateTime);

                        result.add(image);

                        // Folders are grouped only on the first load with data. Whether two
                        // entries count as the same folder is decided by MultiSelectFolder's
                        // equality through contains and indexOf; the first image of a new folder
                        // becomes its cover and its first list entry.
                        if (!hasFolders) {
                            // 获取文件夹中的数据，第一次加载的全部图片显示时，执行
                            File folderFile = new File(path).getParentFile();
                            MultiSelectFolder folder = new MultiSelectFolder();
                            folder.name = folderFile.getName();
                            folder.path = folderFile.getAbsolutePath();
                            folder.cover = image;
                            if (!resultFolder.contains(folder)) {
                                List<MultiSelectImage> images = new ArrayList<>();
                                images.add(image);
                                folder.images = images;
                                resultFolder.add(folder);
                            } else {
                                // 更新
                                resultFolder.get(resultFolder.indexOf(folder)).images.add(image);
                            }
                        }
                    } while (data.moveToNext());

                    imageAdapter.setData(result);

                    // Selection state is reapplied after every reload, because setData replaces
                    // the grid's items.
                    if (resultList != null && resultList.size() > 0) {
                        imageAdapter.setDefaultSelected(resultList);
                    }

                    folderAdapter.setData(resultFolder);
                    // The flag is set only after a non-empty load, so an empty first result lets a
                    // later load still build the folders.
                    hasFolders = true;
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    private void uploadImage(final String imagePath) {
        LogUtil.d(ImageSelectActivity.this, "uploadImage", "imagePath=" + imagePath);
        RequestParams params = new RequestParams();
        // A file that cannot be attached aborts the upload before any request is sent or the
        // indicator is shown.
        try {
            params.put("file", new File(imagePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            showShortToast("该图片文件似乎被破坏了...换张图片吧~");
            return;
        }
        // userid is sent only when user info is available.
        if (GlobalInfoManager.getUserInfo(this) != null) {
            params.put("userid", GlobalInfoManager.getUserInfo(this).getUserid());
        }
        // The token header is added before each post, including retries, because every retry comes
        // back through this method.
        AsyncHttpClientUtil.addAndroidTokenToHeader(this);
        AsyncHttpClientUtil.post(this, "https://img.app.example/AndroidApi/upload_file.php", params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoadingIndicator("图片开始上传");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                LogUtil.d(ImageSelectActivity.this, "onSuccess", "content=" + content);
                // A successful response resets the retry counter even when the server reports an
                // error code.
                imageUploadRetryTimes = 0;
                if (!TextUtils.isEmpty(content)) {
                    try {
                        JSONObject json = new JSONObject(content);
                        // Only an errorCode of "0" counts as success. In that case data.images
                        // becomes imageUrl, and the launching intent itself is returned with index
                        // and imageUrl added; any other code shows the server's errorMsg.
                        if (TextUtils.equals(json.getString("errorCode"), "0")) {
                            String imageUrl = json.getJSONObject("data").getString("images");
                            LogUtil.d(ImageSelectActivity.this, "uploadImage.onSuccess", "imageUrl=" + imageUrl);
                            showShortToast("图片上传成功");
                            Intent data = getIntent();
                            data.putExtra("index", index);
                            data.putExtra("imageUrl", imageUrl);
                            setResult(RESULT_OK, data);
                            finish();
                        } else {
                            String errorMsg = json.getString("errorMsg");
                            showShortToast(errorMsg);
                        }
                    } catch (JSONException e) {
                        showShortToast("该图片文件似乎被破坏了...换张图片吧~");
                    }
                } else {
                    // 没有得到内容
                    showShortToast("该图片文件似乎被破坏了...换张图片吧~");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Failures are counted in imageUploadRetryTimes, and each retry calls uploadImage
                // again from the start. With two failures the request is retried; on the third the
                // counter is reset to 0, a toast is shown, and the indicator is dismissed.
                imageUploadRetryTimes++;
                if (imageUploadRetryTimes >= 3) {
                    imageUploadRetryTimes = 0;
                    showShortToast("图片上传失败，请重新选择图片");
                    dismissLoadingIndicator();
                } else {
                    uploadImage(imagePath);
                }
            }

            @Override
            public void onFinish() {
                // The indicator is dismissed after every request ends, and the next retry's
                // onStart shows it again.
                dismissLoadingIndicator();
            }
        });
    }

    /**
     * 图片上传重试次数
     */
    private int imageUploadRetryTimes = 0;
}
