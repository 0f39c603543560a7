/*
 * Lists photos and videos in a grid, opens a tapped item in a full-screen image pager or video
 * player, and downloads remote items on tap, caching thumbnails as PNG files in the cache
 * directory. A background LoadFilesThread fills the list according to MyApp.browseMode and then
 * posts GetFillsOK, whose handler refreshes the grid and shows it. Modes 0 and 1 list every entry
 * under MyApp.rootPath or MyApp.dayPath, while modes 2 and 3 list photo or video items from local
 * folders or, when the device is online, from GetFiles events ended by a "---end" line. Download
 * threads report back through DownLoading, DownLoadOK and DownLoadFail events keyed by grid
 * position, and delete confirmation returns as Mydlg.OK or Mydlg.Cancel. gridItems is the one list
 * the grid adapter reads, so it is changed in place and never replaced.
 */
package com.obrerix.hj_new_wifi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.obrerix.hj_new_wifi_720P_new.R;
import com.obrerix.wifination.wifination;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class BrowFiles extends android.support.v7.app.AppCompatActivity {

    // MediaController是VideoView所需的控制器
    MediaController mediaController; // 视频播放控制器
    private VideoView  videoView;           // 视频播放器
    private ViewPager  imagePager;          // 图像播放器
    private GridView   fileGrid;            // 文件网格视图
    private TextView   titleView;           // 标题文字
    private WaitView   waitView;

    /**
     * The grid adapter holds this same instance, so every refresh clears and refills it instead of
     * assigning a new list.
     */
    private List<MediaItem> gridItems;
    PagerAdapter pagerAdapter;
    /**
     * Pages for the image pager: the gridItems list itself, or, after a tap on a downloaded remote
     * photo, a separate list holding only downloaded items.
     */
    private List<MediaItem> pagerItems;
    private FileGridAdapter gridAdapter;

    private LinearLayout dlgBackLayout;
    private MyDialog confirmDialog;
    /**
     * Set by onBackPressed and polled by the loader thread between thumbnails and before it posts
     * GetFillsOK; once true, a running load empties the grid and ends without that event.
     */
    private boolean stopped = false;

    /**
     * Path lists for browse modes 0 and 1; fileNames points at whichever one was just filled, and
     * stays null in modes 2 and 3.
     */
    private List<String> firstDirPaths,
                 secondDirPaths,
                 fileNames;

    /**
     * Item lists for browse modes 2 and 3; sourceItems points at photoItems or videoItems, and
     * refreshGridItems picks the thumbnail loader by comparing that reference.
     */
    private List<MediaItem> photoItems,
                    videoItems,
                    sourceItems;

    /**
     * 文件名称比较器，用于排序
     */
    class StringComparator implements Comparator {
        public int compareStrings(String path1, String path2) {
            // Plain lexicographic order, so "/a/10" sorts before "/a/9".
            return path1.compareTo(path2);
        }

        @Override
        public int compare(Object arg0, Object arg1) {
            return compareStrings((String) arg0, (String) arg1);
        }
    }

    /**
     * 媒体记录比较器，用于排序
     */
    class ItemPathComparator implements Comparator {
        public int compareItems(MediaItem item1, MediaItem item2) {
            // Orders by title, which for locally listed files is the full path, so items in one
            // folder end up ordered by file name.
            return item1.title.compareTo(item2.title);
        }

        @Override
        public int compare(Object arg0, Object arg1) {
            return compareItems((MediaItem) arg0, (MediaItem) arg1);
        }
    }

    // 读文件线程，可以避免文件较多时导致阻塞的线程
    private class LoadFilesThread extends Thread {
        public void run() {
            // Runs the whole load off the UI thread; every view change inside loadFiles is posted
            // through runOnUiThread.
            loadFiles();
        }
    }

    /**
     * 按高度约640像素缩放加载图片
     */
    private Bitmap loadScaledImage(String filename) {

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // The first decode reads only the dimensions; the second decodes pixels with a sample size
        // of height/640, e.g. a 1920-pixel-high image gives 3, while a 480-pixel-high one gives 0,
        // which is raised to 1.
        bitmapOptions.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(filename, bitmapOptions);
        bitmapOptions.inJustDecodeBounds = false;
        int sampleSize = (int)(bitmapOptions.outHeight / 640.0f);
        bitmapOptions.inSampleSize = sampleSize > 0 ? sampleSize : 1;
        bitmap = BitmapFactory.decodeFile(filename, bitmapOptions);
        return bitmap;
    }

    private void hideConfirm() {
        // Backdrop and dialog are always hidden together, matching showConfirm, which shows both.
        dlgBackLayout.setVisibility(View.INVISIBLE);
        confirmDialog.setVisibility(View.INVISIBLE);
    }

    /**
     * 读取文件列表并生成预览图
     */
    private void loadFiles () {

        // Cleared so that modes 2 and 3 leave fileNames null and the mode 0/1 branch below skips
        // its loop.
        sourceItems = null;
        fileNames = null;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 隐藏幻灯片
                imagePager.setAdapter(null);
                // 显示等待界面
                waitView.setVisibility(View.VISIBLE);
            }
        });

        // The mode is read once here to pick a loader, but the thumbnail loop below rereads
        // MyApp.browseMode for each path.
        int mode = MyApp.browseMode;
        if (mode == 0) {
            loadFirstDir();
        }
        if (mode == 1) {
            loadSecondDir();
        }
        // 读取
        if (mode == 2) {
            loadPhotoDir();
        }
        if (mode == 3) {
            loadVideoDir();
        }

        if(mode == 0 || mode == 1) {
            // Items are built off the UI thread in a local list and handed over in one step, so
            // the adapter's list is only touched on the UI thread.
            final List<MediaItem> items = new ArrayList<>();
            if (fileNames != null) {
                for (String path : fileNames) {
                    // Lets a back press stop a long thumbnail run early; the partial list is still
                    // handed to the grid.
                    if (stopped) {
                        break;
                    }
                    if (MyApp.browseMode == 0) {
                        Bitmap thumb = loadImageThumb(path);
                        MediaItem node = new MediaItem(0);
                        node.thumbnail = thumb;
                        node.title = path;
                        items.add(node);
                    }

                    if (MyApp.browseMode == 1) {
                        Bitmap thumb = loadVideoThumb(path);
                        MediaItem node = new MediaItem(0);
                        node.thumbnail = thumb;
                        node.title = path;
                        items.add(node);
                    }
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gridItems.clear();
                    gridItems.addAll(items);
                }
            });
            // 每一个图片赋值给 pagerItems;
            pagerItems = gridItems;
        }
        else {
            // Modes 2 and 3 rebuild the grid on the UI thread because refreshGridItems clears the
            // adapter's list; when the device was online, the source list was just cleared and got
            // no entries, so the grid empties here and is filled later by the GetFiles end marker.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshGridItems();
                }
            });
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gridItems.size() == 0) {
                    titleView.setText(R.string.NoFile);
                }else{
                    // Total_files is used as a format string with the item count, e.g. 12 files
                    // fills 12 into it.
                    titleView.setText(String.format(getString(R.string.Total_files), gridItems.size()));
                }
            }
        });

        // A stopped load empties the grid and returns, so GetFillsOK is not posted and the wait
        // view is not hidden by this load.
        if (stopped) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(gridItems!=null) {
                        gridItems.clear();
                    }
                }
            });
            return;
        }
        try {
            // The event is posted after a 50 ms pause; its handler refreshes the adapter, shows
            // the grid and hides the wait view.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // 通知列表已读取完成
        EventBus.getDefault().post("abc", "GetFillsOK");
    }

    // 刷新
    private void refreshGridItems () {
        // Must run on the UI thread because it clears and refills the adapter's list; loadFiles
        // posts it through runOnUiThread and the GetFiles handler calls it directly.
        gridItems.clear();
        if (sourceItems != null) {
            for (MediaItem item : sourceItems) {
                // Only downloaded items get a thumbnail read from disk; other items keep their
                // current thumbnail, and a null one shows the launcher icon in the grid.
                if (item.downloadState == 2) {  // 已下载
                    Bitmap thumb;
                    // Reference comparison, not content: it tells which of the two lists
                    // sourceItems currently aliases.
                    if (sourceItems == photoItems) {
                        // 图片
                        thumb = loadImageThumb(item.title);
                    } else {
                        // 影片
                        // 获取视频的剪辑图
                        thumb = loadVideoThumb(item.title);
                    }
                    if (thumb != null) {
                        item.thumbnail = thumb;
                    }
                }
                gridItems.add(item);
            }
        }

        // 将其的所有图片传递给 pagerItems;
        pagerItems = gridItems;
    }

    // 读取影片目录下的文件
    private void loadVideoDir() {

        String videoDir = MyApp.videoDir;
        String extName;

        // The list is cleared and aliased before anything is added, so a second load never doubles
        // the entries.
        videoItems.clear();
        sourceItems = videoItems;

        // Only the offline case with deviceType 3 lists the local folder; any other device type
        // leaves the list empty.
        if (!MyApp.bDeviceOnline) {
            // 建立一个file对象
            if (MyApp.deviceType == 3) {
                File mediaDir = new File(videoDir);
                // 得到当前目录下的所有文件，全保存在files阵列中
                File[] files = mediaDir.listFiles();
                for (int i = 0; files != null && i < files.length; i++) {
                    String fullPath = files[i].getPath();
                    // The test looks at the last three characters, case-insensitively, so
                    // "CLIP.MOV" is accepted and "clip.mp4" is skipped.
                    extName = fullPath.substring(fullPath.length() - 3);
                    if ((extName.compareToIgnoreCase("avi") == 0) ||  // 找视频文件
                        (extName.compareToIgnoreCase("mov") == 0)) {
                        MediaItem item = new MediaItem();
                        // defaultLevel makes the adapter show a progress bar; state 2 marks the
                        // file as already local, and path stays empty because there is no remote
                        // source.
                        item.id = MediaItem.defaultLevel;
                        item.subtitle = getFileName(fullPath);  // 获取文件名称
                        item.path = "";
                        item.downloadState = 2;                 // 文件已下载
                        item.title = fullPath;                  // 文件全路径
                        sourceItems.add(item);
                    }
                    // 按照文件路径，对结果进行排序
                    Collections.sort(sourceItems, new ItemPathComparator());
                }
            }
        } else {
            if (MyApp.deviceType == 3) {
                // Online, no entries are added here; this list gets its items only from GetFiles
                // events.
                wifination.naGetVideoDir();
            }
        }
    }

    // 读取图片目录下的文件
    private void loadPhotoDir() {
        String photoDir = MyApp.photoDir;
        String extName;

        photoItems.clear();
        sourceItems = photoItems;

        // 如果是断开联网模式，就读目录；
        if (!MyApp.bDeviceOnline) {
            // 建立一个file对象
            if (MyApp.deviceType == 3) {
                File mediaDir = new File(photoDir);
                // 得到当前目录下的所有文件，全保存在files阵列中
                File[] files = mediaDir.listFiles();
                for (int i = 0; files != null && i < files.length; i++) {
                    String fullPath = files[i].getPath();
                    // Same three-character test as for videos: "IMG.JPG" and "a.png" pass,
                    // "a.jpeg" does not.
                    extName = fullPath.substring(fullPath.length() - 3);
                    // 文件名后缀判断
                    if ((extName.compareToIgnoreCase("jpg") == 0) ||
                        (extName.compareToIgnoreCase("png") == 0)) {

                        MediaItem item = new MediaItem();
                        item.id = MediaItem.defaultLevel;
                        item.subtitle = getFileName(fullPath);
                        item.path = "";
                        item.downloadState = 2;
                        item.title = fullPath;
                        sourceItems.add(item);
                    }
                    // Resorted after every entry, leaving the list ordered by full path.
                    Collections.sort(sourceItems, new ItemPathComparator());
                }
            }
        } else {
            if (MyApp.deviceType == 3) {
                wifination.naGetPhotoDir();
            }
        }
    }

    // 读取第一级目录
    private void loadFirstDir() {
        String rootPath = MyApp.rootPath;

        // Every entry is kept, files and folders alike, with no extension filter; a null rootPath
        // or an unreadable folder gives an empty list.
        firstDirPaths.clear();
        // 如果路径不为空
        if (rootPath != null) {
            // 建立一个file对象
            File mediaRoot = new File(rootPath);
            // 得到当前目录下的所有文件，全保存在files阵列中
            File[] files = mediaRoot.listFiles();
            // 将当前目录的文件路径放入列表中
            for (int i = 0; files != null && i < files.length; i++) {
                File p = files[i];
                firstDirPaths.add(p.getPath());
            }
        }
        // fileNames becomes an alias of firstDirPaths, so the sort below orders that list in
        // place.
        fileNames = firstDirPaths; // 文件名里保存所有文件的路径

        Collections.sort(fileNames, new StringComparator());
    }

    // 读取第二级目录
    private void loadSecondDir() {
        String dayPath = MyApp.dayPath;

        // Same as loadFirstDir, but for MyApp.dayPath into secondDirPaths.
        secondDirPaths.clear();
        if (dayPath != null) {
            File mediaRoot = new File(dayPath);
            File[] files = mediaRoot.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                File p = files[i];
                secondDirPaths.add(p.getPath());
            }
        }
        fileNames = secondDirPaths;

        Collections.sort(fileNames, new StringComparator());
    }

    /**
     * 加载影片的预览图
     */
    private Bitmap loadVideoThumb(String filename) {
        // 读取影片文件原始名
        String origName = getFileName(filename);
        // Cache file name is the video's file name plus ".v_thb.png", e.g. "/x/clip.avi" becomes
        // "clip.avi.v_thb.png" in the cache directory; a hit returns without opening the video.
        String thumbName = getCacheDir() + "/" + origName + ".v_thb.png";
        Bitmap thumb  = BitmapFactory.decodeFile(thumbName);
        if (thumb != null) {
            return thumb;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filename);
            // Takes the frame near time 1 microsecond and crops and scales it to 100 by 100; any
            // failure is logged and thumb stays null, and saveThumb then writes nothing.
            thumb = retriever.getFrameAtTime(1);
            thumb = ThumbnailUtils.extractThumbnail(thumb, 100, 100);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                // Released in finally so a failed read still frees the retriever; the catch
                // includes IOException because newer platform versions declare it on release.
                retriever.release();
            } catch (IOException | RuntimeException ex) {
                ex.printStackTrace();
            }
        }
        saveThumb(thumb, thumbName);
        return thumb;
    }

    /**
     * 从路径名获取文件名
     */
    private String getFileName(String filePath) {
        // Returns the text after the last slash, but only when the path holds both a slash and a
        // dot anywhere: "/a/b.jpg" gives "b.jpg", "/a/readme" gives null.
        String fileName = null;
        // 文件夹的分割符
        int pos1 = filePath.lastIndexOf("/");
        // 后缀的分割符
        int pos2 = filePath.lastIndexOf(".");
        if (pos1 != -1 && pos2 != -1) {  // 如果都找到了，那么就截取最后一个分割符之后的字符串
            fileName = filePath.substring(pos1 + 1);
        }
        return fileName;
    }

    /**
     * 在缓冲目录中保存预览图片
     */
    private void saveThumb(Bitmap thumb, String thumbName) {
        Log.e("WIFI", "保存图片");
        // A null bitmap writes nothing, so a failed decode leaves no cache file and the next load
        // tries again.
        if (thumb == null) {  // 如果预览图为空
            return;
        }
        File f = new File(thumbName);
        // 如果文件已经存在，把文件删除
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            // PNG is lossless, so the quality argument 90 has no effect on the output.
            thumb.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
            Log.i("WIFI", "已经保存");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 加载文件的预览图
     */
    private Bitmap loadImageThumb(String filename) {
        // 读取图片的原始文件名
        String origName = getFileName(filename);
        // Image cache files end in ".thb.png", kept apart from the ".v_thb.png" names used for
        // video frames.
        String thumbName = getCacheDir() + "/" + origName + ".thb.png";
        Bitmap thumb = BitmapFactory.decodeFile(thumbName);

        if (thumb != null) {
            return thumb;
        }
        // 此处要解码bitmap对象
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, bitmapOptions);
        bitmapOptions.inJustDecodeBounds = false;
        // Samples by height/100, e.g. a 3000-pixel-high photo gives 30; a height under 100 gives
        // 0, which becomes 1.
        int sampleSize = (int) (bitmapOptions.outHeight / 100.0f);
        bitmapOptions.inSampleSize = sampleSize > 0 ? sampleSize : 1;
        thumb = BitmapFactory.decodeFile(filename, bitmapOptions);
        saveThumb(thumb, thumbName);  // 把预览图放到缓存目录，以便快速加载
        return thumb;
    }

    // 每个待下载的MediaItem都对应一个下载线程
    public class DownloadThread extends Thread {

        /**
         * Grid position captured at tap time; every event posted by this thread carries it so the
         * handlers can find the item again.
         */
        private Integer itemIndex = -1;        // 对应格项的序号
        public String   remoteUrl; // 远程地址
        public String   localPath; // 本地存放路径

        public DownloadThread(String remoteUrl, String localPath, int itemIndex) {
            this.remoteUrl = remoteUrl;
            this.localPath = localPath;
            this.itemIndex = itemIndex;
        }

        // 从路径中取出文件名
        private String extractFileName(String filePath) {
            String fileName = null;
            // 文件夹的分割符
            int pos1 = filePath.lastIndexOf("/");
            // 后缀的分割符
            int pos2 = filePath.lastIndexOf(".");
            if (pos1 != -1 && pos2 != -1) {  // 如果都找到了，那么就截取最后一个分割符之后的字符串
                fileName = filePath.substring(pos1 + 1);
            }
            return fileName;
        }

        public void run() {
            // In these two early returns nothing is downloaded and no event is posted, so the grid
            // item keeps the state set when it was tapped.
            if (remoteUrl == null) {
                return;
            }
            File f = new File(localPath);
            if (f.exists()) {
                return;
            }
            extractFileName(remoteUrl);

            // The client writes to localPath; its three callbacks turn progress, completion and
            // failure into EventBus posts.
            FileStreamClient client = new FileStreamClient();
            client.filePath = localPath;
            client.download(remoteUrl, new DownloadListener() {
                @Override
                public void onComplete() {
                    // 下载完成，发送下载成功事件
                    EventBus.getDefault().post(itemIndex, "DownLoadOK");
                }

                @Override
                public void onProgress(float progress) {
                    // 更新进度，发送正在下载事件
                    int eventTag = itemIndex * 256 + (int)(progress * 100.0f);
                    // eventTag 里保存着编号与进度，最低的8位是进度，其余为编号
                    EventBus.getDefault().post(eventTag, "DownLoading");
                }

                @Override
                public void onError() {
                    // 下载失败，发送下载失败事件
                    EventBus.getDefault().post(itemIndex, "DownLoadFail");
                }
            });
        }
    }

    private List<DownloadThread> downloadTasks; // 下载线程列表

    @Subscriber(tag = "DownLoadFail")
    private void DownLoadFail(Integer itemIndex) {
    }

    // 对应的事件 DownLoading 事件
    @Subscriber(tag = "DownLoading")
    private void DownLoading(Integer eventTag) {
        // Unpacks the tag built in onProgress: 810 / 256 = 3 and 810 & 0xff = 42; multiplying by
        // 10 gives 420 on the 0 to 1000 scale of the grid's progress bars.
        int itemIndex = eventTag / 256;     // 编号
        int progress = (eventTag & 0x0ff);  // 进度
        int overallProgress = progress * 10;
        // The index can exceed the current list size, e.g. after Mydlg.OK removed an item; such
        // events are dropped.
        if (itemIndex >= gridItems.size()) { // 编号越界
            return;
        }
        MediaItem item = gridItems.get(itemIndex);
        item.progress = overallProgress;
        item.downloadState = 1;
        // Grid children are counted from the first visible cell, e.g. position 12 with first
        // visible 8 is child 4; when the cell is off-screen, getView draws it from item.progress
        // once it scrolls in.
        View itemView = fileGrid.getChildAt(itemIndex- fileGrid.getFirstVisiblePosition());  // 该格子不在屏幕上时为null
        if (itemView != null) {
            FileGridAdapter.ViewHolder viewHolder = (FileGridAdapter.ViewHolder)itemView.getTag();
            viewHolder.progressBar.setProgress((int)item.progress);  // 设置进度
            viewHolder.label.setVisibility(View.VISIBLE);
            // item.progress / 10 turns the 0 to 1000 scale back into percent, e.g. 420 shows
            // "Loading42%".
            viewHolder.label.setText("Loading" + (item.progress / 10) + "%");
        }
    }

    @Subscriber(tag = "Mydlg.Cancel")
    private void Mydlg_Cancel(String showString) {
        MyApp.playClickSound();
        hideConfirm();
    }

    @Subscriber(tag = "Mydlg.OK")
    private void Mydlg_OK(Integer eventTag) {
        MyApp.playClickSound();
        // The position is taken from the bits above the low eight of the tag, e.g. 1280 / 256 = 5.
        int itemIndex = eventTag / 256;   // 选中的格作为索引
        if (itemIndex >= gridItems.size()) {  // 编号越界
            return;
        }
        String filePath = gridItems.get(itemIndex).title;
        File f = new File(filePath);        // 要删除的文件
        // Only a regular file is deleted, but the item leaves the grid in any case, including a
        // folder entry in mode 0 or a failed delete.
        if (f.isFile() && f.exists()) {  // 如果是存在的文件
            f.delete();                     // 删除文件
        }
        gridItems.remove(itemIndex);        // 从列表中移除该项
        hideConfirm();
        gridAdapter.notifyDataSetChanged();
    }

    // 每个线程下载完成之后，都会调用此函数
    @Subscriber(tag = "DownLoadOK")
    private void _DownLoadOK(Integer itemIndex) {
        // Same bounds rule as for DownLoading: an index past the end of the list is ignored.
        if (itemIndex >= gridItems.size()) {
            return;
        }
        MediaItem item = gridItems.get(itemIndex);
        // 1000 is the full value of the cell's progress bar, and state 2 lets the item open in the
        // pager or player on the next tap.
        item.progress = 1000;
        item.downloadState = 2;
        Bitmap thumb;
        // Mode 2 builds an image thumbnail; any other mode treats the file as a video. item.title
        // already holds the local path, set when the download was started.
        if (MyApp.browseMode == 2) {
            // 图片
            thumb = loadImageThumb(item.title);
        } else {
            // 影片
            // 获取视频的剪辑图
            thumb = loadVideoThumb(item.title);
        }
        if (thumb != null) {
            item.thumbnail = thumb;
        }
        gridAdapter.notifyDataSetChanged();
    }

    // 接收远程文件列表，在这准备建立文件列表；
    @Subscriber(tag = "GetFiles")
    private void _GetFiles(String s_Info) {
        Log.e("GetFiles", "" + s_Info);
        // 如果文件已经传完
        if (s_Info.startsWith("---end")) {
            if (MyApp.browseMode == 2) {
                sourceItems = photoItems;
            } else {
                sourceItems = videoItems;
            }
            refreshGridItems();
            pagerItems = gridItems;                // 对显示的列表进行赋值
            EventBus.getDefault().post("abc", "GetFillsOK");
            return;
        }
        // 列表开始标记
        if (s_Info.startsWith("---start")) {
            return;
        }
        // Each other line is one remote file; e.g. "/DCIM/a.jpg " trims to "/DCIM/a.jpg" with
        // short name "a.jpg", while item.path keeps the untrimmed line as the download source.
        String srcName = s_Info.trim();
        String shortName = srcName.substring(srcName.lastIndexOf("/")+1);
        MediaItem item = new MediaItem();
        item.id = MediaItem.defaultLevel;
        item.subtitle = shortName;       // 短文件名
        item.path = s_Info;              // 保存这个文件的原始路径
        String localPath;

        if (MyApp.browseMode == 2) {
            // Local names get the file prefix, e.g. prefix "P" and "a.jpg" give photoDir +
            // "/P_a.jpg"; the tap handler builds the same path, so an earlier download is
            // recognised here.
            localPath = MyApp.photoDir + "/" + MyApp.filePrefix + "_" + shortName;
        } else {
            localPath = MyApp.videoDir + "/" + MyApp.filePrefix + "_" + shortName;
        }
        File f = new File(localPath);
        // A file already on disk is marked downloaded with its local path as title; otherwise
        // title stays unset until a tap starts the download.
        if (f.exists()) {
            item.downloadState = 2;  // 已下载
            item.title = localPath;  // 文件已经存在，那么就保存本地路径
        } else {
            item.downloadState = 0;  // 没下载
        }
        // 把item加入对应的列表中
        if (MyApp.browseMode == 2) {
            photoItems.add(item);
        } else {
            videoItems.add(item);
        }
    }

    @Subscriber(tag = "GetFillsOK")
    private void _GetFillsOK(String str) {
        // Shows the grid and hides the pager and wait view; it serves both the loader thread and
        // the GetFiles end marker.
        gridAdapter.notifyDataSetChanged();
        fileGrid.setVisibility(View.VISIBLE);    // 显示GridView
        imagePager.setVisibility(View.INVISIBLE);  // 隐藏Pager
        waitView.setVisibility(View.INVISIBLE);  // waitView引导条消失
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gridItems.size() == 0) {
                    titleView.setText(R.string.NoFile);
                } else {
                    titleView.setText(String.format(getString(R.string.Total_files), gridItems.size()));
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lists below must exist before the adapter is built and before LoadFilesThread
        // starts, because both use them.
        setContentView(R.layout.activity_brow_files);

        // 下载任务
        downloadTasks = new ArrayList<>();

        titleView = (TextView)findViewById(R.id.Brow_File_Title);
        videoView = (VideoView)findViewById(R.id.Brow_videoView2);
        // 使用系统自带的控制器访问VideoView
        mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);

        RelativeLayout.LayoutParams para;  // RelativeLayout为上下和左右设置
        // FILL_PARENT表示与父视图大小一致
        para = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        para.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        para.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        para.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        para.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        videoView.setLayoutParams(para);

        waitView = (WaitView)findViewById(R.id.WaitView);
        waitView.setVisibility(View.INVISIBLE);

        confirmDialog = (MyDialog)findViewById(R.id.Mydlg);
        dlgBackLayout = (LinearLayout)findViewById(R.id.myDlg_back);
        dlgBackLayout.setVisibility(View.INVISIBLE);
        confirmDialog.setVisibility(View.INVISIBLE);

        // The back button goes through onBackPressed, so it closes the pager or player first, just
        // like the hardware back key.
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        gridItems = new ArrayList<>();
        firstDirPaths = new ArrayList<>();
        secondDirPaths = new ArrayList<>();
        photoItems = new ArrayList<>();
        videoItems = new ArrayList<>();

        // 加载图片
        imagePager = (ViewPager)findViewById(R.id.viewpager1);
        // Pages are drawn from pagerItems, which may be gridItems itself or a filtered list of
        // downloaded photos.
        pagerAdapter = new PagerAdapter() {

            @Override
            public int getCount() {
                if (pagerItems != null) {
                    return pagerItems.size();
                } else {
                    return 0;
                }
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView img = new ImageView(BrowFiles.this);
                img.setScaleType(ImageView.ScaleType.FIT_XY);
                MediaItem item = pagerItems.get(position);
                // Each page decodes its image when the pager creates it, scaled by loadScaledImage
                // from the item's local path.
                Bitmap bitmap = loadScaledImage(item.title);
                img.setImageBitmap(bitmap);
                container.addView(img);
                return img;
            }

            @Override
            // 删除pagerAdapter中一个所给定的项目
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View)object);
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // instantiateItem returns the ImageView itself, so a page matches its key by
                // identity.
                return arg0 == arg1;
            }};
        imagePager.setAdapter(pagerAdapter);  // 存放图片的pager设置适配器
        imagePager.setVisibility(View.INVISIBLE);

        fileGrid = (GridView)findViewById(R.id.gridView1);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        // Columns are the screen width over the pixel size of 100 dp, minus one, e.g. 1920 pixels
        // over 300 gives 6, so 5 columns.
        fileGrid.setNumColumns(screenWidth / DisplayUtils.dpToPx(this, 100.0F) - 1); // 设置列数
        // 长按格子时，弹出删除确认框
        fileGrid.setOnItemLongClickListener(new GridView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                boolean canDelete = true;
                String sTitle = getString(R.string.Prompt);
                String sMsg = getString(R.string.DeleteFile);

                MediaItem item = gridItems.get(position);
                // In the remote modes only downloaded items can be deleted; in modes 0 and 1 every
                // item can.
                if ((MyApp.browseMode == 2) || (MyApp.browseMode == 3)) {
                    // 视频，图片类都可以下载
                    // 如果已经下载完成
                    if (item.downloadState == 2) {
                        canDelete = true;
                    } else {
                        canDelete = false;
                    }
                }

                if (canDelete) {
                    // Passes the grid position to the dialog; the answer comes back as a Mydlg.OK
                    // or Mydlg.Cancel event.
                    showConfirm(sTitle, sMsg, 0, position);
                }
                return true;
            }
        });
        // GridView的点击事件
        fileGrid.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                MediaItem item = gridItems.get(position);
                MyApp.playClickSound();

                // 显示图片的时候
                if (MyApp.browseMode == 0) {
                    videoView.setVisibility(View.INVISIBLE);
                    fileGrid.setVisibility(View.INVISIBLE);
                    imagePager.setVisibility(View.VISIBLE);    // 显示图片
                    imagePager.setAdapter(pagerAdapter);
                    imagePager.setCurrentItem(position);
                }

                if (MyApp.browseMode == 1) {
                    fileGrid.setVisibility(View.INVISIBLE);
                    imagePager.setVisibility(View.INVISIBLE);
                    // The controller is detached while the new path starts, then reattached and
                    // hidden, so playback begins with no controls showing.
                    videoView.setMediaController(null); // 复位控制器
                    videoView.setVideoPath(item.title);
                    videoView.start();
                    videoView.requestFocus();
                    videoView.setVisibility(View.VISIBLE);
                    videoView.setMediaController(mediaController);
                    mediaController.hide();
                }

                // 远程图片
                if (MyApp.browseMode == 2) {
                    // A file not yet downloaded gets its own download thread; title is set to the
                    // local path first because DownLoadOK builds the thumbnail from item.title.
                    if (item.downloadState != 2) {
                        // 文件尚未下载，启动下载线程
                        String remoteUrl = item.path;
                        String localPath = MyApp.photoDir + "/" + MyApp.filePrefix + "_" + item.subtitle;
                        // 创建一个下载线程，路径一起传入
                        DownloadThread task = new DownloadThread(remoteUrl, localPath, position);
                        item.title = localPath;
                        downloadTasks.add(task); // 添加一个任务
                        task.start();
                        // State 1 shows the cell's progress label until DownLoadOK sets state 2.
                        item.downloadState = 1;
                    } else {  // 如果文件已经下载完成
                        String selectPath = item.title;
                        // The pager gets only downloaded photos, so the page index is counted
                        // within that list, e.g. states [2, 0, 2] and a tap at position 2 open
                        // page 1.
                        pagerItems = new ArrayList<>();
                        int j=0;
                        int i =0;
                        for (MediaItem item2 : gridItems) {
                            if (item2.downloadState == 2) {  // 已下载的图片
                                pagerItems.add(item2);
                                if (selectPath.equalsIgnoreCase(item2.title) ) {
                                    j = i;
                                }
                                i++;
                            }
                        }
                        titleView.setVisibility(View.INVISIBLE);
                        videoView.setVisibility(View.INVISIBLE);
                        fileGrid.setVisibility(View.INVISIBLE);
                        imagePager.setVisibility(View.VISIBLE);
                        imagePager.setAdapter(pagerAdapter);
                        imagePager.setCurrentItem(j);
                    }
                }

                // 远程影片
                if (MyApp.browseMode == 3) {
                    // Same download rule as remote photos, using the video folder; a downloaded
                    // video plays directly.
                    if (item.downloadState != 2) {
                        String remoteUrl = item.path;
                        String localPath = MyApp.videoDir + "/" + MyApp.filePrefix + "_" + item.subtitle;
                        // 创建一个下载线程，路径一起传入
                        DownloadThread task = new DownloadThread(remoteUrl, localPath, position);
                        item.title = localPath;
                        downloadTasks.add(task);
                        task.start();
                        item.downloadState = 1;
                    } else {  // 下载完成，直接播放
                        titleView.setVisibility(View.INVISIBLE);
                        fileGrid.setVisibility(View.INVISIBLE);
                        imagePager.setVisibility(View.INVISIBLE);
                        videoView.setMediaController(null); // 复位控制器
                        videoView.setVideoPath(item.title);
                        videoView.start();
                        videoView.requestFocus();
                        videoView.setVisibility(View.VISIBLE);
                        videoView.setMediaController(mediaController);
                        mediaController.hide();
                    }
                }

            }
        });
        // The adapter keeps gridItems itself; the grid stays hidden until GetFillsOK shows it.
        gridAdapter = new FileGridAdapter(this, R.layout.my_grid_node, gridItems);
        fileGrid.setAdapter(gridAdapter);   // 设置网格视图的适配器
        fileGrid.setVisibility(View.INVISIBLE);
        // Loading starts before the EventBus registration below, so the events it posts rely on
        // registration having happened by then.
        new LoadFilesThread().start();  // 开启读文件线程
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the subscribers above so events posted after the activity is gone do not
        // reach it.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 网格视图的数据适配器
     */
    class FileGridAdapter extends BaseAdapter {

        private int layoutId;                   // 单元格的布局id
        private Context context;                // 显示图片列表的容器
        private LayoutInflater inflater;        // 布局加载器
        private List<MediaItem> items;          // 格项的列表

        // 构造函数，传入上下文、布局编号和格项列表
        FileGridAdapter(Context context, int layoutId, List<MediaItem> items) {
            this.context = context;
            this.layoutId = layoutId;
            this.items = items;
            // Besides storing its arguments, the constructor sets the screen orientation:
            // landscape that follows the sensor when MyApp.autoRotate is on, fixed landscape
            // otherwise.
            this.inflater = LayoutInflater.from(context);
            // 根据设置决定界面的横屏方式
            BrowFiles.this.setRequestedOrientation(MyApp.autoRotate ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // 缓存单元格中的控件
        public class ViewHolder {
            public String path;
            public ProgressBar progressBar;
            public ImageView thumb;
            public TextView label;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the MediaItem; callers in this class read gridItems
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * 子Item就是每个GridView的格子，重写此函数时，应该给 convertView 赋值
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            MediaItem item = items.get(position); // 在适配器中，获得Item
            ViewHolder viewHolder;

            // 如果没有可复用的视图，就创建一个
            if (convertView == null) {
                // New cells are built once and their child views kept in a ViewHolder tag, so
                // recycled cells skip the lookups.
                convertView = inflater.inflate(layoutId, null);
                // 创建控制视图的容器对象
                viewHolder = new ViewHolder();
                // 单元格的进度条
                viewHolder.progressBar = (ProgressBar)convertView.findViewById(R.id.Grid_progressBar1);
                viewHolder.progressBar.setProgress(0);
                // The bar runs 0 to 1000, the same scale as item.progress, where 1000 means done.
                viewHolder.progressBar.setMax(1000);
                // 单元格的预览图
                viewHolder.thumb = (ImageView)convertView.findViewById(R.id.Grid_imageView1);
                // 单元格的文字
                viewHolder.label = (TextView)convertView.findViewById(R.id.Grid_textView1);
                viewHolder.path = "";   // 文件路径
                convertView.setTag(viewHolder);  // 设置标签
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            if (item != null) {
                if (item.thumbnail != null) {
                    viewHolder.thumb.setImageBitmap(item.thumbnail);
                } else {
                    // Items without a thumbnail show the launcher icon, decoded again for each
                    // such cell.
                    Bitmap defThumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
                    viewHolder.thumb.setImageBitmap(defThumb);
                }

                // 该类型的项目显示下载进度条
                if (item.id == MediaItem.defaultLevel) {

                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                    // 如果图片已经下载
                    if (item.downloadState == 2) {
                        viewHolder.progressBar.setProgress(1000);
                    // 如果图片正在下载
                    } else if (item.downloadState == 1) {
                        viewHolder.progressBar.setProgress((int)item.progress);

                        viewHolder.label.setTextColor(Color.BLUE);
                        viewHolder.label.setVisibility(View.VISIBLE);
                        // Progress below 10 is raised to 10 and written back to the item, so a
                        // running download always shows at least 1%.
                        if (item.progress < 10) {
                            item.progress = 10;
                        }
                        viewHolder.label.setText(getString(R.string.downloading) + " " + item.progress / 10 + "%");
                        // Returns early so the label stays visible; the other branches fall
                        // through and hide it.
                        return convertView;
                    } else {
                    // 如果图片尚未下载
                        viewHolder.progressBar.setProgress(0);
                    }
                } else {
                    viewHolder.progressBar.setVisibility(View.INVISIBLE);
                }
                viewHolder.label.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    }



    private void showConfirm(String title, String message, int id, int item) {
        // Hands the position on as the dialog's item, then shows the backdrop and dialog together.
        confirmDialog.setContent(title, message, id, item);
        dlgBackLayout.setVisibility(View.VISIBLE);
        confirmDialog.setVisibility(View.VISIBLE);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the locale from MyApp before any resources are loaded, so
        // strings follow the app's language.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase, MyApp.getInstance().getLocale()));
    }

    @Override
    public void onBackPressed() {
        // 终止读文件线程
        stopped = true;
        MyApp.playClickSound();
        MyApp.setContext(this);
        // Back first closes the image pager, then the video player, and only when neither is
        // showing leaves the screen.
        if (imagePager.getVisibility() == View.VISIBLE) {
            imagePager.setVisibility(View.INVISIBLE);
            imagePager.setAdapter(null);
            fileGrid.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            return ;
        }
        if (videoView.getVisibility() == View.VISIBLE) {
            videoView.stopPlayback();
            videoView.setVisibility(View.INVISIBLE);
            fileGrid.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            return ;
        }
        // Leaving sets the page index to 1, opens BrowSelect, finishes this activity and turns off
        // the transition animation.
        MyApp.currentPage = 1;
        startActivity(new Intent(this, BrowSelect.class));
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity with MyApp each time it comes to the front, as onBackPressed
        // does.
        MyApp.setContext(this);
    }


}
