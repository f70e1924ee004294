/*
 * Offers an app update when a server-supplied Version has a higher version code than the one
 * bundled in resources. checkVersion builds a dialog from the version's introduction text and
 * offers to install an APK already in the download folder. The positive button either downloads
 * inside the open dialog with progress shown, for forced updates, or dismisses it and downloads in
 * the background. Both download paths check the shared isDownloading flag and pass the finished
 * file to the system installer through getInstallIntent. Declining a forced update finishes every
 * activity.
 */
package com.vallenia.project.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenia.project.R;
import com.vallenia.project.bean.Version;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.FileUtil;
import com.vallenia.project.util.LogUtil;
import com.vallenia.project.widget.MaterialDialog;

import java.io.File;

/**
 * 版本更新
 */
public class VersionUpdateManager {
    /**
     * Must be an Activity for checkVersion to show anything. It is also used to resolve strings
     * and to start the installer.
     */
    private Context context;
    private Version version;
    /**
     * Recorded when the in-dialog download succeeds.
     */
    private File newFile;
    private boolean isSuccess;
    /**
     * Set by a download's start callback and cleared by its finish callback. Both download methods
     * return early while it is true.
     */
    private boolean isDownloading = false;

    public VersionUpdateManager(Context context, Version version) {
        this.context = context;
        this.version = version;
    }

    /**
     * handClick true means the user asked for the check, so an up-to-date result shows a toast;
     * automatic checks stay silent. Both codes are parsed as integers, so a non-numeric value
     * throws NumberFormatException. For example, server "12" against bundled "11" opens the
     * dialog, while "11" against "11" returns.
     */
    public void checkVersion(boolean handClick) {
        if (version == null) {
            return;
        }

        //显示对话框需要Activity
        if (!(context instanceof Activity)) {
            return;
        }

        if (Integer.parseInt(version.getVersioncode()) <= Integer.parseInt(context.getResources().getString(R.string.version_code))) {
            if (handClick) {
                Toast.makeText(context, context.getResources().getString(R.string.latest_version_toast), Toast.LENGTH_SHORT).show();
            }
            return;
        }

        final MaterialDialog dialog = new MaterialDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_versionupdate, null);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        tvContent.setMovementMethod(new ScrollingMovementMethod());
        final TextView tv_size_and_download = (TextView) view.findViewById(R.id.tv_size_and_download);

        tvContent.setText(version.getIntroduce());

        // The file name comes from the version name, so a name of 2.1.0 looks for 2.1.0.apk in the
        // download folder. Only the file's existence is checked before it is offered for install.
        final String apkPath = VersionUpdateManager.getApkDownLoadPath() + version.getVersionname() + ".apk";
        final File file = new File(apkPath);
        final boolean exists = file.exists();
        if (exists) {
            tv_size_and_download.setVisibility(View.VISIBLE);
            tv_size_and_download.setText(context.getResources().getString(R.string.already_download_text));
            tv_size_and_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    installApk(file);
                }
            });
        }

        dialog.setView(view);
        // The label reads "re-download" when the file already exists. isforce equal to "1" keeps
        // the dialog open and reports progress in the size label; any other value dismisses the
        // dialog first and downloads without progress UI.
        dialog.setPositiveButton(exists ? context.getResources().getString(R.string.re_download) : context.getResources().getString(R.string.update_immediately), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.equals(version.getIsforce(), "1")) {
                    downLoadApk(tv_size_and_download);
                } else {
                    dialog.dismiss();
                    Toast.makeText(context, context.getResources().getString(R.string.downloading_toast), Toast.LENGTH_SHORT).show();
                    downLoadBackground();
                }
            }
        });
        // For an optional update this only closes the dialog. For a forced one it also ends every
        // activity, so the app cannot carry on with the old version.
        dialog.setNegativeButton(context.getResources().getString(R.string.update_later), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (TextUtils.equals(version.getIsforce(), "1")) {
                    /*退出应用*/
                    ActivityManager.getInstance().finishAllActivity();
                }
            }
        });

        dialog.show();
        dialog.setTopAlpha();
    }

    /**
     * Background variant: progress and failure are ignored, and the installer opens as soon as the
     * file arrives.
     */
    private void downLoadBackground() {
        if (isDownloading)
            return;

        AsyncHttpClientUtil.downLoadApk(context, version.getDownloadurl(), version.getVersionname(),
                new AsyncHttpClientUtil.ApkDownLoadListener() {
                    @Override
                    public void start() {
                        isDownloading = true;
                    }

                    @Override
                    public void progress(float progress) {

                    }

                    @Override
                    public void success(File file) {
                        installApk(file);
                    }

                    @Override
                    public void failure() {

                    }

                    @Override
                    public void finish() {
                        isDownloading = false;
                    }
                });
    }

    private void downLoadApk(final TextView tv_download) {

        if (isDownloading)
            return;

        AsyncHttpClientUtil.downLoadApk(context, version.getDownloadurl(), version.getVersionname(),
                new AsyncHttpClientUtil.ApkDownLoadListener() {
                    @Override
                    public void start() {
                        isDownloading = true;
                        tv_download.setText(context.getResources().getString(R.string.downloading));
                    }

                    @Override
                    public void progress(float progress) {
                        // The text is the downloading string, two spaces, the raw float and a
                        // percent sign, so a progress of 42.5 shows as "... 42.5%" with no
                        // rounding.
                        tv_download.setText(TextUtils.concat(context.getResources().getString(R.string.downloading)
                                , "  "
                                , String.valueOf(progress)
                                , "%"));
                    }

                    @Override
                    public void success(final File file) {

                        LogUtil.d(context, "downLoadApk", "file=" + file.getAbsolutePath());
                        // The label switches to the already-downloaded text and then becomes a
                        // button that opens the installer again. A user who backs out of the
                        // install can retry without downloading again.
                        tv_download.setText(context.getResources().getString(R.string.already_download_text));
                        newFile = file;
                        isSuccess = true;
                        if (file != null) {
                            installApk(file);
                        }
                        tv_download.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                installApk(file);
                            }
                        });
                    }

                    @Override
                    public void failure() {

                    }

                    @Override
                    public void finish() {
                        isDownloading = false;
                    }
                });
    }

    /**
     * Only the side effect of starting the installer is needed here, so the returned Intent is
     * dropped.
     */
    private void installApk(File file) {
        getInstallIntent(file);
    }

    private Intent getInstallIntent(File file) {
        String filePath = file.getAbsolutePath();
        Intent i = new Intent(Intent.ACTION_VIEW);
        try {

            Uri apkUri;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                apkUri = FileProvider.getUriForFile(context, "com.vallenia.project.fileprovider", file);
                i.setAction("android.intent.action.INSTALL_PACKAGE");
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                apkUri = Uri.fromFile(new File(filePath));
                i.setAction("android.intent.action.VIEW");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            i.setDataAndType(apkUri, "application/vnd.android.package-archive");
            context.startActivity(i);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }

    /**
     * 获取apk存储路径
     */
    public static String getApkDownLoadPath() {
        // The trailing slash lets callers append a file name directly, as checkVersion does.
        return FileUtil.getSDPath() + "/mtx/download/apk/";
    }
}
