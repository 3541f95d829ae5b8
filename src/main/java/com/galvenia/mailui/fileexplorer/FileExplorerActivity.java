/*
 * Lets the user browse files on external storage and hand a picked set of them back to the caller.
 * The type extra picks the mode: TYPE_ALL starts at ROOT_PATH and walks through folders, with back
 * moving up to the parent, while TYPE_QQ and TYPE_WECHAT list plain files from the fixed folders
 * QQ_PATH, or WECHAT_PATH_1 and WECHAT_PATH_2. Each listing is built and sorted on a
 * CachedThreadPoolUtils worker, then copied into datas on the UI thread for FileExplorerAdapter.
 * Row clicks change each FileInfo's selected flag and the selected list together, and the add
 * button returns that list under KEY_RESULT with RESULT_OK.
 */
package com.galvenia.mailui.fileexplorer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.galvenia.maillibrary.utils.CachedThreadPoolUtils;
import com.galvenia.maillibrary.utils.FileUtils;
import com.galvenia.mailui.R;
import com.galvenia.mailui.base.BaseTopbarActivity;
import com.galvenia.mailui.fileexplorer.entity.FileInfo;
import com.galvenia.mailui.fileexplorer.utils.FileIconUtil;
import com.galvenia.mailui.util.DateUtil;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FileExplorerActivity extends BaseTopbarActivity {

    /**
     * Extra key for the browse mode; a missing extra is read as TYPE_ALL, while a value other than
     * the three types loads nothing in onCreate.
     */
    private static final String KEY_TYPE = "type";
    private static final int TYPE_ALL = 1;
    private static final int TYPE_QQ = 2;
    private static final int TYPE_WECHAT = 3;
    /**
     * Resolved once when the class loads; it is also the top folder at which back navigation
     * stops.
     */
    private static final String ROOT_PATH = Environment.getExternalStorageDirectory().getPath();
    private static final String QQ_PATH = ROOT_PATH + "/Tencent/QQfile_recv";
    private static final String WECHAT_PATH_1 = ROOT_PATH + "/Tencent/MicroMsg/Download";
    private static final String WECHAT_PATH_2 = ROOT_PATH + "/Tencent/MicroMsg/WeiXin";
    public static final String KEY_RESULT = "result";
    public static final int REQUEST_CODE = 2000;

    /**
     * Folder of the latest updateDatas call, set on the UI thread. It lets a late listing for a
     * folder already left be dropped, and it tells onBackPressed where to go up from. It stays
     * null in the TYPE_QQ and TYPE_WECHAT modes.
     */
    private String currentPath;

    private ListView listview;
    /**
     * Rows the adapter shows; it is changed only on the UI thread, with each worker result copied
     * in as a whole.
     */
    private List<FileInfo> datas = new ArrayList<FileInfo>();
    private FileExplorerAdapter adapter;
    private TextView tv_add_to_mail;
    private int type;
    /**
     * Picked files in tap order. The row click handler keeps this list in step with each
     * FileInfo's selected flag, and updateDatas empties it whenever a folder is opened.
     */
    private ArrayList<FileInfo> selected = new ArrayList<>();

    public static Intent getAllIntent(Context context) {
        Intent intent = new Intent(context, FileExplorerActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_ALL);
        return intent;
    }

    public static Intent getQQIntent(Context context) {
        Intent intent = new Intent(context, FileExplorerActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_QQ);
        return intent;
    }

    public static Intent getWechatIntent(Context context) {
        Intent intent = new Intent(context, FileExplorerActivity.class);
        intent.putExtra(KEY_TYPE, TYPE_WECHAT);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mailui_activity_file_explorer);
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        type = getIntent().getIntExtra(KEY_TYPE, TYPE_ALL);

        listview = (ListView) findViewById(R.id.listview);
        tv_add_to_mail = (TextView) findViewById(R.id.tv_add_to_mail);
        adapter = new FileExplorerAdapter();
        listview.setAdapter(adapter);

        // Disabled until a file is picked; the row click handler turns it on and off as selected
        // fills and empties.
        tv_add_to_mail.setEnabled(false);

        tv_add_to_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra(KEY_RESULT, selected);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        if (type == TYPE_ALL) {
            updateDatas(ROOT_PATH);
        } else if (type == TYPE_QQ) {
            getQQDatas();
        } else if (type == TYPE_WECHAT) {
            getWechatDatas();
        }
    }

    /**
     * Gathers plain files from both WECHAT_PATH folders into one list, so they are sorted together
     * by name rather than folder by folder; a missing folder simply adds nothing.
     */
    private void getWechatDatas() {
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<FileInfo> newDatas = new ArrayList<>();
                handleFile(newDatas, WECHAT_PATH_1);
                handleFile(newDatas, WECHAT_PATH_2);
                sortByName(newDatas);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        datas.clear();
                        datas.addAll(newDatas);
                        adapter.notifyDataSetChanged();

                    }
                });
            }
        });
    }

    /**
     * Works like getWechatDatas but for the single QQ_PATH folder; a missing or empty folder
     * leaves the list empty.
     */
    private void getQQDatas() {
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<FileInfo> newDatas = new ArrayList<>();
                handleFile(newDatas, QQ_PATH);
                sortByName(newDatas);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        datas.clear();
                        datas.addAll(newDatas);
                        adapter.notifyDataSetChanged();

                    }
                });
            }
        });
    }

    /**
     * Appends the plain files found directly inside path to newDatas. Subfolders and names
     * starting with a dot are skipped, and a missing or unreadable folder adds nothing, so these
     * modes show a flat list with no folder to open.
     */
    private void handleFile(List<FileInfo> newDatas, String path) {
        File folder = new File(path);
        if (!folder.exists()) {
            return;
        }
        File[] files = folder.listFiles();
        // listFiles() returns null for unreadable folders
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                continue;
            }
            FileInfo fileInfo = new FileInfo();
            String absolutePath = file.getAbsolutePath();
            String fileName = FileUtils.getFileName(absolutePath);
            if (fileName.startsWith(".")) {
                continue;
            }
            fileInfo.setFilepath(absolutePath);
            fileInfo.setFilename(fileName);
            fileInfo.setSelected(false);
            fileInfo.setDirectory(false);
            fileInfo.setTime(file.lastModified());
            fileInfo.setSize(file.length());
            newDatas.add(fileInfo);
        }
    }

    /**
     * Opens path in the TYPE_ALL browser: the UI side is reset at once, then the listing runs on a
     * worker and is applied only if path is still currentPath when it returns.
     */
    private void updateDatas(String path) {
        // The old folder is cleared at once, so its rows are not shown or clicked while the new
        // one loads. Its picks go with it: the new rows are new FileInfo objects.
        datas.clear();
        adapter.notifyDataSetChanged();
        selected.clear();
        tv_add_to_mail.setEnabled(false);
        // Set before the worker starts, so a listing begun for an earlier folder finds a different
        // currentPath when it returns; for example, opening /a and then pressing back before /a's
        // listing finishes causes /a's result to be dropped.
        currentPath = path;
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                File folder = new File(path);
                final List<FileInfo> newDatas = new ArrayList<FileInfo>();
                File[] files = folder.listFiles();
                // listFiles() returns null for unreadable folders
                if (files == null) {
                    // An unreadable folder is listed as empty instead of stopping the loop.
                    files = new File[0];
                }
                for (File file : files) {
                    FileInfo fileInfo = new FileInfo();
                    String absolutePath = file.getAbsolutePath();
                    String fileName = FileUtils.getFileName(absolutePath);
                    if (fileName.startsWith(".")) {
                        continue;
                    }
                    fileInfo.setFilepath(absolutePath);
                    fileInfo.setFilename(fileName);
                    fileInfo.setSelected(false);
                    // Folders get no time or size; initData hides those fields for them.
                    if (file.isDirectory()) {
                        fileInfo.setDirectory(true);
                    } else {
                        fileInfo.setDirectory(false);
                        fileInfo.setTime(file.lastModified());
                        fileInfo.setSize(file.length());
                    }
                    newDatas.add(fileInfo);
                }
                sortByName(newDatas);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // a listing of a folder left meanwhile is dropped
                        if (!path.equals(currentPath)) {
                            return;
                        }
                        datas.clear();
                        datas.addAll(newDatas);
                        adapter.notifyDataSetChanged();

                    }
                });
            }
        });
    }

    /**
     * Sorts in place with all folders first, then by filename using String.compareTo, which is
     * case-sensitive and compares UTF-16 code units; for example, "Zeta" sorts before "alpha"
     * because 'Z' (90) is lower than 'a' (97).
     */
    private void sortByName(List<FileInfo> list) {
        Collections.sort(list, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo o1, FileInfo o2) {
                if (o1.isDirectory() && !o2.isDirectory()) {
                    return -1;
                } else if (!o1.isDirectory() && o2.isDirectory()) {
                    return 1;
                } else {
                    return o1.getFilename().compareTo(o2.getFilename());
                }
            }

            @Override
            public boolean equals(Object obj) {
                return true;
            }
        });
    }

    /**
     * In TYPE_ALL mode back climbs one folder at a time and leaves the screen only when
     * currentPath equals ROOT_PATH; for example, from ROOT_PATH + "/Download" one press reloads
     * ROOT_PATH. The other modes leave at once.
     */
    @Override
    public void onBackPressed() {
        if (type == TYPE_ALL) {
            if (currentPath.equals(ROOT_PATH)) {
                super.onBackPressed();
            } else {
                File folder = new File(currentPath);
                // Going through updateDatas also clears any picks made in the folder being left.
                updateDatas(folder.getParent());
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reads the activity's datas directly, so every change to datas has to be followed by
     * notifyDataSetChanged on the UI thread.
     */
    private class FileExplorerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are inflated once and reused through the ViewHolder tag. initData therefore
            // rebinds every field, including visibilities and the click listener, because a reused
            // row may have shown a folder or a different file before.
            if (convertView == null) {
                convertView = LayoutInflater.from(FileExplorerActivity.this).inflate(R.layout.mailui_item_file_info, null);
                viewHolder = new ViewHolder();
                viewHolder.initView(convertView);
                AutoUtils.auto(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.initData(datas.get(position));
            return convertView;
        }

        private class ViewHolder {

            View ll_item;
            ImageView iv_selected;
            ImageView iv_folder;
            ImageView iv_icon;
            TextView tv_name;

            View ll_info;
            TextView tv_size;
            TextView tv_time;

            public void initView(View convertView) {
                ll_item = convertView.findViewById(R.id.ll_item);
                iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);
                iv_folder = (ImageView) convertView.findViewById(R.id.iv_folder);
                iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                ll_info = convertView.findViewById(R.id.ll_info);
                tv_size = (TextView) convertView.findViewById(R.id.tv_size);
                tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            }

            public void initData(final FileInfo fileInfo) {
                // Folders hide the pick mark and the size and time line and show the folder image;
                // files show all of these.
                if (fileInfo.isDirectory()) {
                    iv_selected.setVisibility(View.GONE);
                    ll_info.setVisibility(View.GONE);
                    iv_folder.setVisibility(View.VISIBLE);
                    iv_icon.setVisibility(View.GONE);
                } else {
                    iv_selected.setVisibility(View.VISIBLE);
                    ll_info.setVisibility(View.VISIBLE);
                    // Time is the lastModified milliseconds stored by the listing, and size is the
                    // byte length, both formatted for display.
                    tv_time.setText(DateUtil.getFullMailTime2(new Date(fileInfo.getTime())));
                    tv_size.setText(FileUtils.byte2FitMemorySize(fileInfo.getSize()));
                    iv_folder.setVisibility(View.GONE);
                    iv_icon.setVisibility(View.VISIBLE);
                    String path = fileInfo.getFilepath();
                    String suffix = FileIconUtil.getFileSuffix(path);
                    int fileType = FileIconUtil.getFileType(suffix);
                    // file types 3 and 4 are shown as image previews
                    if (fileType != FileIconUtil.TYPE_IMAGE && fileType != FileIconUtil.TYPE_VIDEO) {
                        Glide.with(FileExplorerActivity.this).load(FileIconUtil.getFileIconResId(path)).into(iv_icon);
                    } else {
                        Glide.with(FileExplorerActivity.this).load(path).into(iv_icon);
                    }
                }
                tv_name.setText(fileInfo.getFilename());

                // Set on every bind so that a reused view does not keep the mark of the file it
                // showed before.
                iv_selected.setSelected(fileInfo.isSelected());

                // A new listener is made on each bind and captures this fileInfo and this holder's
                // iv_selected, so a tap acts on the item the row shows now.
                ll_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (fileInfo.isDirectory()) {
                            // Opening a folder is ignored while any file is picked, because
                            // updateDatas would throw the picks away.
                            if (selected.isEmpty()) {
                                updateDatas(fileInfo.getFilepath());
                            }
                        } else {
                            // The mark is updated directly instead of through
                            // notifyDataSetChanged, and the FileInfo flag and the selected list
                            // always change together.
                            if (fileInfo.isSelected()) {
                                fileInfo.setSelected(false);
                                iv_selected.setSelected(false);
                                selected.remove(fileInfo);
                                // The add button is disabled only when the last pick is removed;
                                // for example, with two files picked, unpicking one leaves it
                                // enabled.
                                if (selected.isEmpty()) {
                                    tv_add_to_mail.setEnabled(false);
                                }
                            } else {
                                fileInfo.setSelected(true);
                                iv_selected.setSelected(true);
                                selected.add(fileInfo);
                                tv_add_to_mail.setEnabled(true);
                            }
                        }
                    }
                });
            }
        }

    }
}
