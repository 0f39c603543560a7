/*
 * Walks the file browser from the launcher, through BrowSelect, to BrowFiles, each screen opened
 * from the intent the one before it started. The phone cases list files written into MyApp's photo
 * and video folders, open them full screen, play a video and delete after a confirm. The drone
 * cases list the SD card folder given to the drone, download a photo on a tap and keep the list
 * offline. One case drives FileStreamClient directly, against the drone and against a local socket
 * that ends the transfer early.
 */
package com.obrerix.hj_new_wifi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obrerix.hj_new_wifi_720P_new.R;

import org.junit.Test;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;

// Browsing the phone's and the drone's files from StartActivity's folder button
public class BrowseTest extends AppRun {

    /**
     * Seeds Random with the size, so files of equal size get the same bytes and files of different
     * sizes differ, which lets the download check compare contents.
     */
    private static File write(String dir, String name, int size) throws Exception {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        return Files.write(new File(dir, name).toPath(), data).toFile();
    }

    /**
     * From StartActivity the folder button opens BrowSelect; from BrowFiles the back button does.
     * The files load off the main thread, so this waits for the expected title and a visible grid.
     */
    private BrowFiles browse(android.app.Activity from, int choice, String title) {
        click(from, from instanceof StartActivity ? R.id.button05 : R.id.back_btn);
        BrowSelect select = follow(from, BrowSelect.class);
        click(select, choice);
        BrowFiles files = follow(select, BrowFiles.class);
        waitFor(() -> text(files, R.id.Brow_File_Title).equals(title)
                && grid(files).getVisibility() == View.VISIBLE);
        return files;
    }

    private static GridView grid(BrowFiles files) {
        return (GridView) files.findViewById(R.id.gridView1);
    }

    private static View cell(BrowFiles files, int position) {
        // Builds a fresh cell view from the adapter on each call, so a check repeated in a loop
        // sees the cell's current state.
        return grid(files).getAdapter().getView(position, null, grid(files));
    }

    /**
     * Clicks the first view whose text contains the label and throws IndexOutOfBoundsException if
     * none matches.
     */
    private static void clickButton(View dialog, String label) {
        ArrayList<View> found = new ArrayList<>();
        dialog.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void thePhonesPhotosShowWithThumbnailsAndOpenFullScreen() throws Exception {
        StartActivity start = start(null);
        write(MyApp.photoDir, "a.jpg", 100);
        write(MyApp.photoDir, "b.jpg", 100);
        BrowFiles files = browse(start, R.id.Sel_PhonePhotos, "Files: 2");
        ImageView thumb = (ImageView) cell(files, 0).findViewById(R.id.Grid_imageView1);
        assertNotNull(((BitmapDrawable) thumb.getDrawable()).getBitmap());

        // The item at position 1 must open the pager on page 1. The first back returns to the
        // grid; the second leaves for BrowSelect.
        grid(files).performItemClick(null, 1, 1);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) files.findViewById(R.id.viewpager1);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(1, pager.getCurrentItem());
        files.onBackPressed();
        assertEquals(View.VISIBLE, grid(files).getVisibility());
        assertEquals(View.INVISIBLE, pager.getVisibility());
        files.onBackPressed();
        follow(files, BrowSelect.class);
    }

    @Test
    public void anEmptyFolderSaysSoAndATapOnAPhoneVideoPlaysIt() throws Exception {
        StartActivity start = start(null);
        // Lists the empty folder first; the video written afterwards shows only after going back
        // and browsing again.
        BrowFiles files = browse(start, R.id.Sel_PhoneVideos, "No file");
        File video = write(MyApp.videoDir, "v.avi", 100);
        files.onBackPressed();
        files = browse(files, R.id.Sel_PhoneVideos, "Files: 1");

        grid(files).performItemClick(null, 0, 0);
        View player = files.findViewById(R.id.Brow_videoView2);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(video.getPath(), shadowOf((android.widget.VideoView) player).getVideoPath());
    }

    @Test
    public void aMissingFolderListsNoFile() throws Exception {
        StartActivity start = start(null);
        // File.delete removes only empty folders, so this also proves nothing was left in them
        // before the listing.
        assertTrue(new File(MyApp.photoDir).delete() && new File(MyApp.videoDir).delete());
        BrowFiles files = browse(start, R.id.Sel_PhonePhotos, "No file");
        // With no drone started, its video list is empty too.
        browse(files, R.id.Sel_DroneVideos, "No file");
    }

    // What a download through one client reports: "complete" or "error" for each call
    private static String download(FileStreamClient client, String name, File to) {
        // The result is read as soon as download returns, so this relies on the listener having
        // been called by then; trim drops the trailing space.
        StringBuilder said = new StringBuilder();
        client.filePath = to.getPath();
        client.download(name, new DownloadListener() {
            @Override
            public void onComplete() {
                said.append("complete ");
            }

            @Override
            public void onProgress(float progress) {
            }

            @Override
            public void onError() {
                said.append("error ");
            }
        });
        return said.toString().trim();
    }

    @Test
    public void aClientDownloadsAgainAndAConnectionThatEndsEarlyFails() throws Exception {
        File sdCard = folder.newFolder("sd");
        write(sdCard.getPath(), "a.jpg", 100);
        write(sdCard.getPath(), "b.jpg", 200);
        start(sdCard);
        // One client serves both downloads, and the second must still complete with all 200 bytes.
        FileStreamClient client = new FileStreamClient();
        assertEquals("complete", download(client, "/a.jpg", folder.newFile()));
        File second = folder.newFile();
        assertEquals("complete", download(client, "/b.jpg", second));
        assertEquals(200, second.length());

        // The device announces 1000 bytes, sends 100 and hangs up
        try (ServerSocket device = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket s = device.accept()) {
                    // A single read takes up to 272 bytes of the request, which is then ignored.
                    s.getInputStream().read(new byte[272]);
                    OutputStream out = s.getOutputStream();
                    out.write(new byte[8]);
                    // Eight zero bytes, then a 288-byte little-endian block holding the int 100 at
                    // offset 256 and the long 1000 at offset 272.
                    out.write(ByteBuffer.allocate(288).order(ByteOrder.LITTLE_ENDIAN).putInt(256, 100).putLong(272, 1000).array());
                    out.write(new byte[100]);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }).start();
            String[] said = new String[1];
            Thread transfer = new Thread(() -> said[0] = download(
                    new FileStreamClient("127.0.0.1", device.getLocalPort()), "/c.jpg", new File(folder.getRoot(), "c.jpg")));
            // A daemon thread with a 5 s join keeps a hung download from holding the run; said[0]
            // is then still null and the assertion fails.
            transfer.setDaemon(true);
            transfer.start();
            transfer.join(5000);
            assertEquals("error", said[0]);
        }
    }

    @Test
    public void theDronesPhotosDownloadOnATapAndAreListedOffline() throws Exception {
        File sdCard = folder.newFolder("sd");
        File onDrone = write(sdCard.getPath(), "a.jpg", 150000);
        write(sdCard.getPath(), "b.jpg", 100);
        write(sdCard.getPath(), "c.avi", 100);
        StartActivity start = start(sdCard);
        write(MyApp.photoDir, "p.png", 100);
        // Only a.jpg and b.jpg count: c.avi is a video, and p.png sits in the phone folder, not on
        // the drone.
        BrowFiles files = browse(start, R.id.Sel_DronePhotos, "Files: 2");

        grid(files).performItemClick(null, 0, 0);
        // Progress reaches 1000 when the download ends; cell is rebuilt on each poll so that the
        // current value is read.
        waitFor(() -> ((ProgressBar) cell(files, 0).findViewById(R.id.Grid_progressBar1)).getProgress() == 1000);
        // The download lands in the phone's photo folder as filePrefix, an underscore and the
        // drone's name.
        File downloaded = new File(MyApp.photoDir, MyApp.filePrefix + "_a.jpg");
        assertArrayEquals(Files.readAllBytes(onDrone.toPath()), Files.readAllBytes(downloaded.toPath()));
        // A second tap on a photo that is already downloaded opens the viewer instead of
        // downloading again.
        grid(files).performItemClick(null, 0, 0);
        assertEquals(View.VISIBLE, files.findViewById(R.id.viewpager1).getVisibility());

        drone.stop();
        grid(files).performItemClick(null, 1, 1);
        idle(200);
        // With the drone stopped, the tap on b.jpg creates no file.
        assertFalse(new File(MyApp.photoDir, MyApp.filePrefix + "_b.jpg").exists());

        MyApp.bDeviceOnline = false;
        files.onBackPressed();
        // Even with the device marked offline, the drone list still shows both photos.
        browse(files, R.id.Sel_DronePhotos, "Files: 2");
    }

    @Test
    public void aLongPressAsksThenOkDeletesTheFileAndCancelKeepsIt() throws Exception {
        StartActivity start = start(null);
        File photo = write(MyApp.photoDir, "a.jpg", 100);
        write(MyApp.photoDir, "b.jpg", 100);
        BrowFiles files = browse(start, R.id.Sel_PhonePhotos, "Files: 2");
        View dialog = files.findViewById(R.id.Mydlg);

        // Calls the long-press listener directly with no view; the listener uses only the
        // position.
        grid(files).getOnItemLongClickListener().onItemLongClick(grid(files), null, 0, 0);
        assertEquals(View.VISIBLE, dialog.getVisibility());
        clickButton(dialog, "Cancel");
        assertEquals(View.INVISIBLE, dialog.getVisibility());
        assertTrue(photo.exists());

        grid(files).getOnItemLongClickListener().onItemLongClick(grid(files), null, 0, 0);
        clickButton(dialog, "OK");
        assertFalse(photo.exists());
        // The grid drops the deleted file, leaving one item.
        assertEquals(1, grid(files).getCount());
    }
}
